/*
 * Creates the app's analytics tracker on first request and returns that same instance on every
 * later call.
 */
package com.landano.myweather;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The manifest's Application: holds the one analytics tracker of the app.
 */
public class AnalyticsApplication extends Application {

    private static final String TRACKING_ID = "UA-00000000-0";

    private Tracker mTracker;

    /**
     * Synchronized so concurrent first calls cannot create two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
