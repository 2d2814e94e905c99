// Stand-in for the Play services location request: priority and intervals of the updates.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval;
    long fastestInterval;

    /** Creates a request. */
    public static LocationRequest c() {
        return new LocationRequest();
    }

    /** Sets the priority. */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** Sets the interval in milliseconds. */
    public LocationRequest b(long millis) {
        this.interval = millis;
        return this;
    }

    /** Sets the fastest interval in milliseconds. */
    public LocationRequest a(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
