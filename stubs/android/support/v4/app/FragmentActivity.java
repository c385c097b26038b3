// Stand-in for the support library's FragmentActivity (never named by the code; base of the activity
// stand-ins): the platform Activity, with getSupportFragmentManager (f()) and getSupportLoaderManager
// (g()) handing on to the activity's platform FragmentManager and LoaderManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentActivity() {
    }

    /** getSupportFragmentManager */
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }

    /** getSupportLoaderManager */
    public ae g() {
        return new ae(getLoaderManager());
    }
}
