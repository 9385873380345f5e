/*
 * Resolves the category and action strings from resource ids in a shared builder and sends the
 * built event through ParkApplication.getTracker(), optionally with a numeric value.
 */
package ru.garsalin.parkpatriot.utils;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

import ru.garsalin.parkpatriot.ParkApplication;

/**
 * Sends analytics events named by string resources through the application's tracker.
 */
public class AnalyticsManager {

    public static void sendEvent(Context context, int categoryId, int actionId) {
        ParkApplication.getTracker().send(event(context, categoryId, actionId).build());
    }

    public static void sendEvent(Context context, int categoryId, int actionId, long value) {
        ParkApplication.getTracker().send(event(context, categoryId, actionId).setValue(value).build());
    }

    /**
     * Both sendEvent variants start here, so category and action always come from the same
     * resolution; the context is used only to look up strings.
     */
    private static HitBuilders.EventBuilder event(Context context, int categoryId, int actionId) {
        return new HitBuilders.EventBuilder()
                .setCategory(context.getString(categoryId))
                .setAction(context.getString(actionId));
    }
}
