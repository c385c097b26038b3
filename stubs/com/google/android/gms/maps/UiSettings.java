// Stand-in for Google Play services' maps UiSettings (what the obfuscated GoogleMap.d() returns): the
// six on/off settings the app sets (gestures, controls), kept and not acted on: the stand-in map
// draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private final boolean[] settings = new boolean[6];

    public void a(boolean enabled) {
        settings[0] = enabled;
    }

    public void b(boolean enabled) {
        settings[1] = enabled;
    }

    public void c(boolean enabled) {
        settings[2] = enabled;
    }

    public void d(boolean enabled) {
        settings[3] = enabled;
    }

    public void e(boolean enabled) {
        settings[4] = enabled;
    }

    public void f(boolean enabled) {
        settings[5] = enabled;
    }
}
