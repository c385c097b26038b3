// Stand-in for Google Play services' ConnectionResult under the obfuscated name a_2: the result
// ConnectionResult, which it extends.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class a_2 extends ConnectionResult {
    public a_2(int errorCode, PendingIntent resolution) {
        super(errorCode, resolution);
    }
}
