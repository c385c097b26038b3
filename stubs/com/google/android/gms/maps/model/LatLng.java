// Stand-in for Google Play services' maps LatLng (real name; latitude/longitude also under the
// obfuscated field names a/b): a value type, latitude clamped to [-90, 90], longitude wrapped to
// [-180, 180).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double a;
    public final double b;
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        double lng = (-180.0 <= longitude && longitude < 180.0) ? longitude
                : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        this.latitude = this.a = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = this.b = lng;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).a == a && ((LatLng) o).b == b;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(a) * 31 + Double.hashCode(b);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + a + "," + b + ")";
    }
}
