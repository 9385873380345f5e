/*
 * Sets up app-wide services when the process starts. ACRA crash reporting starts in
 * attachBaseContext, which runs before onCreate. onCreate then picks the image cache directory,
 * registers the lifecycle callbacks and creates the analytics tracker. The static analytics and
 * tracker getters return null until onCreate has run. The callbacks count the live activities,
 * readable through getActivityLevel, and report each activity start and stop to analytics.
 */
package ru.garsalin.parkpatriot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import ru.garsalin.parkpatriot.utils.Images;
import ru.garsalin.parkpatriot.utils.SharedData;

/**
 * Crash reports are sent as JSON by HTTP PUT with basic authentication; the target URI set here is
 * replaced in attachBaseContext.
 */
@ReportsCrashes(
		formKey = "",
		formUri = "http://203.0.113.10:8192/acra-reports/_design/acra-storage/_update/report",
		formUriBasicAuthLogin = "REPORT_LOGIN",
		formUriBasicAuthPassword = "REPORT_PASSWORD",
		httpMethod = HttpSender.Method.PUT,
		reportType = HttpSender.Type.JSON
)
public class ParkApplication extends Application {

    private static GoogleAnalytics mAnalytics;
    private static Tracker mTracker;

    public static GoogleAnalytics getAnalytics() {
        return mAnalytics;
    }
    public static Tracker getTracker() {
        return mTracker;
    }

    /**
     * Number of activities created and not yet destroyed: two stacked screens give 2, and 0 means
     * none exist.
     */
    private static int mActivityLevel;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = getExternalCacheDir();
        // The external cache directory is null when external storage is unavailable, so the cache
        // falls back to a folder under the shared external directory; both paths end with "/".
        Images.setCachePath(dir != null
                ? dir.getAbsolutePath() + "/images/"
                : SharedData.EXTERNAL_DIR + "cache/");
        registerActivityLifecycleCallbacks(new ParkActivityLifecycleCallbacks());
        // The count is static, and it is reset here before any activity of the process can be
        // created.
        mActivityLevel = 0;

        mAnalytics = GoogleAnalytics.getInstance(this);
        mTracker = mAnalytics.newTracker("UA-XXXXXXXX-X");
        mTracker.enableExceptionReporting(true);
        mTracker.enableAutoActivityTracking(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA is set up here rather than in onCreate so that crashes during onCreate are reported
        // too. The config built from the class annotation is adjusted right after.
        ACRA.init(this);
        // Reports go to the collector named by the string resource, not to the annotation's host.
        ACRA.getConfig().setFormUri(getString(R.string.acra_form_uri));
    }

    public static int getActivityLevel() {
        return mActivityLevel;
    }

    private class ParkActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivityLevel++;
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivityLevel--;
        }
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // Paired with the stop report in onActivityStopped, so analytics sees each visible
            // period of the activity.
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        }
        @Override
        public void onActivityStopped(Activity activity) {
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }
    }
}
