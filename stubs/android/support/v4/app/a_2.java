// Stand-in for the support library's ActivityCompat under its obfuscated name android.support.v4.app.a_2:
// hands on to the platform's permission calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class a_2 extends ActivityCompat {
    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    /** requestPermissions: the answer comes to the activity's onRequestPermissionsResult */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
