// Stand-in for Google Play services' LocationRequest (real name, obfuscated setters): interval,
// fastest interval, priority and smallest displacement of a location request.
package com.google.android.gms.location;

public final class LocationRequest {
    long interval = 3600000L;
    long fastestInterval = -1L;
    int priority = 102;
    float smallestDisplacement;

    /** setInterval */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** setFastestInterval */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** setPriority (100 high accuracy, 102 balanced power) */
    public LocationRequest a(int value) {
        priority = value;
        return this;
    }

    /** setSmallestDisplacement */
    public LocationRequest a(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    long minTime() {
        return fastestInterval >= 0 ? Math.min(fastestInterval, interval) : interval;
    }
}
