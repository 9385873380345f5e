/*
 * Stand-in for Google Analytics' GoogleAnalytics (an analytics service, not served): hands out
 * trackers that log their hits, and logs activity starts and stops.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        // Only logs here; the library uses these calls to drive automatic activity tracking.
        Log.i("Analytics", "start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i("Analytics", "stop " + activity.getClass().getName());
    }
}
