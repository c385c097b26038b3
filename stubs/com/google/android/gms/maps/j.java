// Stand-in for Google Play services' maps Projection (obfuscated name j): a snapshot of the camera and
// the map view's size, turning positions into screen points and back on the Web Mercator plane
// (256 dp per tile, 2^zoom tiles across the world), and giving the visible bounds.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class j {
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    j(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.b);
    }

    /** toScreenLocation */
    public Point a(LatLng latLng) {
        double x = toX(latLng.b) - toX(camera.a.b) + width / 2.0;
        double y = toY(latLng.a) - toY(camera.a.a) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** fromScreenLocation */
    public LatLng a(Point point) {
        double x = toX(camera.a.b) + point.x - width / 2.0;
        double y = toY(camera.a.a) + point.y - height / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360.0 - 180.0);
    }

    /** getVisibleRegion: south-west and north-east corners of the view */
    public LatLngBounds a() {
        return new LatLngBounds(a(new Point(0, height)), a(new Point(width, 0)));
    }

    private double toX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double toY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
    }
}
