/*
 * Wraps the system LocationManager to register and remove a listener for GPS fixes.
 */
package ru.garsalin.parkpatriot.utils;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * GPS fixes for a listener, at most one per given interval.
 */
public class GpsLocation {
    private final LocationManager mLocationManager;

    public GpsLocation(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start(long minTime, LocationListener listener) {
        // A minimum distance of 0 leaves time as the only limit; the caller needs location
        // permission, and the listener is called on the calling thread's looper.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, listener);
    }

    public void stop(LocationListener listener) {
        mLocationManager.removeUpdates(listener);
    }
}
