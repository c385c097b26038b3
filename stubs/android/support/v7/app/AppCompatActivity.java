// Stand-in for the support library's AppCompatActivity under its plain name (the same class as c).
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends c {
    public AppCompatActivity() {
    }

    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return h();
    }
}
