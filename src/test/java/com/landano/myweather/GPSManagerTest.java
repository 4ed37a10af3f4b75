package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * GPSManager.revealBestPossibleLocation's order, driven through the main screen's own GPSManager:
 * a GPS fix, then the refresh button's alert, the startup location, the last displayed place, the
 * last correct GPS position, and the alert when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSManagerTest {

    private static final float PARIS_LAT = 48.8566f, PARIS_LNG = 2.3522f;
    private static final float LYON_LAT = 45.7485f, LYON_LNG = 4.8467f;
    private static final float MARSEILLE_LAT = 43.2970f, MARSEILLE_LNG = 5.3811f;
    private static final float TOULOUSE_LAT = 43.6043f, TOULOUSE_LNG = 1.4437f;

    private SharedPreferences prefs;

    @Test
    public void storedPositionsWithoutFixThenGpsFixFirst() throws Exception {
        store("lastCorrectGPS", TOULOUSE_LAT, TOULOUSE_LNG);
        store("lastDisplayed", MARSEILLE_LAT, MARSEILLE_LNG);
        MyWeatherActivity activity = launchWithoutFix();
        assertShown(activity, MARSEILLE_LAT, MARSEILLE_LNG); // last displayed before last correct GPS

        store("lastDisplayed", -999, -999);
        locate(activity);
        assertShown(activity, TOULOUSE_LAT, TOULOUSE_LNG); // last correct GPS as the last resort

        store("startup", LYON_LAT, LYON_LNG);
        store("lastDisplayed", MARSEILLE_LAT, MARSEILLE_LNG);
        locate(activity);
        assertShown(activity, LYON_LAT, LYON_LNG); // startup before both

        TestApp.givePosition(PARIS_LAT, PARIS_LNG);
        locate(activity);
        assertShown(activity, PARIS_LAT, PARIS_LNG); // a fix before all of them, and it is kept
        assertEquals(PARIS_LAT, prefs.getFloat("lastCorrectGPSLat", 0), 1e-4);
        assertEquals(PARIS_LNG, prefs.getFloat("lastCorrectGPSLon", 0), 1e-4);
    }

    @Test
    public void noFixAlertsOnRefreshButtonOrWhenNothingIsStored() throws Exception {
        store("lastCorrectGPS", TOULOUSE_LAT, TOULOUSE_LNG);
        store("lastDisplayed", MARSEILLE_LAT, MARSEILLE_LNG);
        MyWeatherActivity activity = launchWithoutFix();
        assertShown(activity, MARSEILLE_LAT, MARSEILLE_LNG);

        // the refresh button wants a fix: stored positions are not used
        shadowOf(activity).clickMenuItem(R.id.action_refresh_gps);
        TestApp.idle(6000);
        AlertDialog refreshAlert = noLocationAlert(activity);
        assertShown(activity, MARSEILLE_LAT, MARSEILLE_LNG);
        refreshAlert.dismiss();

        // the next locate uses the stored position again: the refresh request was consumed
        store("lastDisplayed", -999, -999);
        locate(activity);
        assertShown(activity, TOULOUSE_LAT, TOULOUSE_LNG);

        store("lastDisplayed", -999, -999);
        store("lastCorrectGPS", -999, -999);
        locate(activity);
        assertNotSame(refreshAlert, noLocationAlert(activity));
        assertShown(activity, TOULOUSE_LAT, TOULOUSE_LNG);
    }

    private MyWeatherActivity launchWithoutFix() throws Exception {
        helpers.AppFlags.hasPaid = false;
        TestApp.startServer();
        TestApp.grantLocation();
        MyWeatherActivity activity = Robolectric.buildActivity(MyWeatherActivity.class).setup().get();
        TestApp.idle(6000); // the GPSManager's polling ladder ends after 5.5 s
        TestApp.waitUntil(() -> activity.defaultViewHidden);
        return activity;
    }

    /** Starts the activity's GPSManager and lets it choose, then waits until a chosen place has its weather. */
    private static void locate(MyWeatherActivity activity) throws InterruptedException {
        LocationObject before = activity.favoriteLayout.loc;
        activity.gpsManager.goLocate();
        TestApp.idle(6000);
        if (activity.favoriteLayout.loc != before)
            TestApp.waitUntil(() -> activity.favoriteLayout.loc.wdWeatherArrayList != null);
    }

    private void store(String key, float lat, float lng) {
        if (prefs == null) prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MyApp.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putFloat(key + "Lat", lat).putFloat(key + "Lon", lng).commit();
    }

    private static void assertShown(MyWeatherActivity activity, float lat, float lng) {
        assertEquals(lat, activity.displayedLatitude, 1e-4);
        assertEquals(lng, activity.displayedLongitude, 1e-4);
        assertEquals(lat, activity.favoriteLayout.loc.latitude, 1e-4);
    }

    private static AlertDialog noLocationAlert(MyWeatherActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.no_loc_found_title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
