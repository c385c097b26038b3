// Stand-in for the support library's AppCompatActivity under its obfuscated name android.support.v7.app.c:
// a platform Activity whose toolbar becomes the action bar through the platform's setActionBar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class c extends FragmentActivity {
    public c() {
    }

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar */
    public ActionBar h() {
        return new ActionBar(getActionBar());
    }
}
