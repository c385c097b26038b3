// Stand-in for Google Play services' location LocationListener under its obfuscated name f:
// a(Location) is onLocationChanged.
package com.google.android.gms.location;

import android.location.Location;

public interface f {
    void a(Location location);
}
