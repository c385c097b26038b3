// Stand-in for Google Play services' ResultCallback under the obfuscated name g (h extends it):
// a(R) is onResult.
package com.google.android.gms.common.api;

public interface g<R> {
    void a(R result);
}
