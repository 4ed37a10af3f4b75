// Stand-in for Google Analytics' tracker; the real SDK cannot be had here. Hits are written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", trackingId + " " + hit);
    }
}
