// Stand-in for the multidex library's MultiDexApplication: a plain platform Application (nothing to split
// here).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
    public MultiDexApplication() {
    }
}
