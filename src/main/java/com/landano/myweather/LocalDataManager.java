package com.landano.myweather;

import android.content.SharedPreferences;

/**
 * Keeps the last displayed place in the preferences, where GPSManager reads it as its fallback.
 */
public class LocalDataManager {

    public static void saveLastDisplayedLocation(double lat, double lng) {
        if (MyApp.preferences == null) {
            AGTools.logd("MyApp", "LocalDataManager saveLastDisplayedLocation: no preferences yet");
            return;
        }
        SharedPreferences.Editor editor = MyApp.preferences.edit();
        editor.putFloat("lastDisplayedLat", (float) lat);
        editor.putFloat("lastDisplayedLon", (float) lng);
        editor.commit();
    }
}
