// Stand-in for the support library's FragmentActivity (never named by the code; base of the activity
// stand-ins): the platform Activity, with getSupportFragmentManager and getSupportLoaderManager handing on
// to the activity's platform FragmentManager and LoaderManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentActivity() {
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public LoaderManager getSupportLoaderManager() {
        return new LoaderManager(getLoaderManager());
    }
}
