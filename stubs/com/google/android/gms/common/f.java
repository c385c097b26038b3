// Stand-in for Google Play services' GooglePlayServicesUtil under the obfuscated name f: the util
// GooglePlayServicesUtil, which it extends, with a = isGooglePlayServicesAvailable / getErrorDialog and
// b = isUserRecoverableError.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class f extends GooglePlayServicesUtil {
    public static int a(Context context) {
        return isGooglePlayServicesAvailable(context);
    }

    public static boolean b(int errorCode) {
        return isUserRecoverableError(errorCode);
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode);
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode,
                           DialogInterface.OnCancelListener cancelListener) {
        return getErrorDialog(errorCode, activity, requestCode, cancelListener);
    }
}
