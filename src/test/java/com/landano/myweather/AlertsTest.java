package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The one-off prompts of AlertsManager: promotion, notification, update and rating, in their order. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /** The launch's promotion comes after its delay; "Later" chains into the notification prompt, shown only while notifications are off. */
    @Test
    public void launchShowsPromotionThenNotificationPrompt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MyWeatherActivity activity = launch().get();
        TestApp.idle(3000);
        AlertDialog promotion = latestAlert();
        assertEquals(app.getString(R.string.catalog_alert_title), titleOf(promotion));
        assertEquals(0, alertsTitled(app.getString(R.string.notifs_alert_title)).size());

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        promotion.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestApp.idle(2000);
        AlertDialog notif = latestAlert();
        assertEquals(app.getString(R.string.notifs_alert_title), titleOf(notif));
        notif.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** A newer store version replaces the launch's alert chain with the update prompt, at most once in 23 h. */
    @Test
    public void newerStoreVersionGivesTheUpdatePromptInsteadOfTheChain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the test makes the installed build older than the one the shipped remote config names.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MyWeatherActivity activity = launch().get();
        TestApp.idle(4000);
        assertEquals(0, alertsTitled(app.getString(R.string.catalog_alert_title)).size());
        AlertDialog update = alertsTitled(app.getString(R.string.update_alert_title)).get(0);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        AlertsManager.checkAppVersion(activity);
        TestApp.idle(1000);
        assertEquals(1, alertsTitled(app.getString(R.string.update_alert_title)).size());
    }

    /** A remote config store version that is not a number skips the update check: the chain runs instead. */
    @Test
    public void nonNumericStoreVersionSkipsTheUpdateCheck() throws Exception {
        MyWeatherActivity activity = launch().get();
        TestApp.idle(4000);
        MyApp.preferences.edit().putBoolean("applicationRated", true)
                .putLong("lastAlertDate", System.currentTimeMillis() - 31_000).commit();
        Field field = MyApp.mFirebaseRemoteConfig.getClass().getDeclaredField("values");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> values = (Map<String, String>) field.get(MyApp.mFirebaseRemoteConfig);
        String shipped = values.put("store_version_code", "");
        try {
            int shown = ShadowDialog.getShownDialogs().size();
            AlertsManager.checkAppVersion(activity);
            TestApp.idle(4000);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(activity.getString(R.string.catalog_alert_title), titleOf(latestAlert()));
        } finally {
            values.put("store_version_code", shipped);
        }
    }

    /** Rating first, then catalog, radio and the free app, each until accepted; every 30th launch resets the acceptances but radio's and the free app's. */
    @Test
    public void alertOrderAndCounterReset() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MyWeatherActivity activity = launch().get();
        TestApp.idle(4000);
        ShadowLog.clear();

        // The review flow is ready once launched: it comes before any promotion and shows no dialog of ours.
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(nextAlertAfterGap(activity));
        TestApp.idle(4000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(analyticsHas("AlertsManager_displayAlert"));
        // Within min_alert_delta nothing is shown.
        assertFalse(AlertsManager.showNextAlert(activity));

        SharedPreferences prefs = MyApp.preferences;
        prefs.edit().putBoolean("applicationRated", true).commit();
        assertEquals(app.getString(R.string.catalog_alert_title), nextAlertTitle(activity, AlertDialog.BUTTON_NEUTRAL));
        assertEquals(app.getString(R.string.catalog_alert_title), nextAlertTitle(activity, AlertDialog.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.radio_alert_title), nextAlertTitle(activity, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(app.getString(R.string.we_free_alert_title), nextAlertTitle(activity, AlertDialog.BUTTON_POSITIVE));
        assertFalse(nextAlertAfterGap(activity));

        prefs.edit().putString("counter", "31").commit();
        assertFalse(nextAlertAfterGap(activity));
        prefs.edit().putString("counter", "60").commit();
        assertEquals(app.getString(R.string.catalog_alert_title), nextAlertTitle(activity, AlertDialog.BUTTON_POSITIVE));
        assertTrue(prefs.getBoolean("radioAlertAccepted", false));
        assertTrue(prefs.getBoolean("weAlertAccepted", false));
    }

    /** showDelayedAlert: the alert waits for its delay and is dropped when the screen is stopped meanwhile. */
    @Test
    public void delayedAlertShowsOnlyWhileTheScreenIsVisible() throws Exception {
        ActivityController<MyWeatherActivity> controller = launch();
        MyWeatherActivity activity = controller.get();
        TestApp.idle(4000);
        MyApp.preferences.edit().putBoolean("applicationRated", true).commit();
        String catalog = RuntimeEnvironment.getApplication().getString(R.string.catalog_alert_title);
        int shown = alertsTitled(catalog).size();

        assertTrue(nextAlertAfterGap(activity));
        TestApp.idle(2900);
        assertEquals(shown, alertsTitled(catalog).size());
        TestApp.idle(100);
        assertEquals(shown + 1, alertsTitled(catalog).size());

        assertTrue(nextAlertAfterGap(activity));
        controller.pause().stop();
        TestApp.idle(4000);
        controller.start().resume();
        TestApp.idle(1000);
        assertEquals(shown + 1, alertsTitled(catalog).size());
    }

    private static ActivityController<MyWeatherActivity> launch() throws Exception {
        return TestApp.launch(48.8566, 2.3522);
    }

    /** Calls the chain as if the last alert were 31 s old. */
    private static boolean nextAlertAfterGap(MyWeatherActivity activity) {
        MyApp.preferences.edit().putLong("lastAlertDate", System.currentTimeMillis() - 31_000).commit();
        return AlertsManager.showNextAlert(activity);
    }

    /** The title of the alert the chain shows next, answered with the given button. */
    private static String nextAlertTitle(MyWeatherActivity activity, int button) {
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(nextAlertAfterGap(activity));
        TestApp.idle(4000);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog alert = latestAlert();
        alert.getButton(button).performClick();
        TestApp.idle(0);
        return titleOf(alert);
    }

    private static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    private static List<AlertDialog> alertsTitled(String title) {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(titleOf((AlertDialog) dialog))) alerts.add((AlertDialog) dialog);
        }
        return alerts;
    }

    private static String titleOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static boolean analyticsHas(String action) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.type == Log.DEBUG && item.msg.contains("action=" + action)) return true;
        }
        return false;
    }
}
