// Stand-in for the support library's checkSelfPermission holder under the obfuscated name
// android.support.v4.a.c (ContextCompat/PermissionChecker).
package android.support.v4.a;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class c extends ContextCompat {
    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
