// Stand-in for Google Play services' maps UiSettings: the six on/off settings the app sets (gestures,
// controls), kept and not acted on: the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private final boolean[] settings = new boolean[6];

    public void setZoomControlsEnabled(boolean enabled) {
        settings[0] = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        settings[1] = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        settings[2] = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        settings[3] = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        settings[4] = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        settings[5] = enabled;
    }
}
