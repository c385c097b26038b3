// Stand-in for the multidex library's MultiDexApplication (obfuscated name android.support.c.b_2): a plain
// platform Application (nothing to split here).
package android.support.c;

import android.app.Application;

public class b_2 extends Application {
    public b_2() {
    }
}
