// Stand-in for Google Play services' analytics Tracker under the obfuscated name g: the tracker
// Tracker, which it extends; c(boolean) switches an optional collection (kept, nothing is collected).
package com.google.android.gms.analytics;

public class g extends Tracker {
    private boolean optionEnabled;

    g() {
    }

    public void c(boolean enabled) {
        optionEnabled = enabled;
    }
}
