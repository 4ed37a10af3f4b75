/*
 * Robolectric tests follow MyWeatherActivity from first launch: the permission view and its
 * request, refusals leading either to dialogs or to SearchViewActivity, the startup switch writing
 * startupLat, startupLon and startupTitle that the next launch reads, and the two refresh menu
 * items. Permission answers are delivered by calling onRequestPermissionsResult directly with
 * request code 99. TestApp.idle and waitUntil let delayed dialogs and weather loads finish before
 * each assertion. Dialogs are compared by identity with ShadowAlertDialog.getLatestAlertDialog to
 * tell whether a new one appeared.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import helpers.LocationPermissionView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch, a refused permission, the startup location and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Permission array passed back with every simulated answer.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void launchAsksPermissionThenShowsWeatherOfGpsPosition() throws Exception {
        MyWeatherActivity activity = launchWithoutPermission();
        // Code 99 asks for fine location only, and the shown view is recorded in the
        // gpsPermissionLayoutDisplayed preference.
        ShadowActivity.PermissionsRequest request = clickPermissionView(activity);
        assertEquals(99, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, String.join(",", request.requestedPermissions));
        assertTrue(MyApp.preferences.getBoolean("gpsPermissionLayoutDisplayed", false));

        TestApp.grantLocation();
        TestApp.givePosition(48.8566, 2.3522);
        // Permission and a Paris fix are given before the grant is answered, so the activity finds
        // a position straight away.
        activity.onRequestPermissionsResult(99, FINE, new int[] {PackageManager.PERMISSION_GRANTED});
        TestApp.waitUntil(() -> activity.defaultViewHidden);

        DataLayout data = activity.favoriteLayout;
        assertEquals(48.8566, data.loc.latitude, 1e-6);
        assertEquals("Paris, France", data.currentConditionsView.locationNameTextView.getText().toString());
        String temp = ((TextView) data.currentConditionsView.v.findViewById(R.id.currentTempTextView)).getText().toString();
        // One or more digits with an optional minus and "°C", e.g. "-3°C" or "21°C".
        assertTrue(temp, temp.matches("-?\\d+°C"));
        DailyWeatherRow days = (DailyWeatherRow) ((HorizontalScrollView) data.findViewById(R.id.dailyWeatherHorizontalScrollView)).getChildAt(0);
        assertEquals(5, days.getChildCount());
        // Index 1 is the second day in wdWeatherArrayList, and the hourly row has one child per
        // hour of it.
        assertEquals(data.loc.wdWeatherArrayList.get(1).whWeatherArrayList.size(), data.hourlyWeatherRow.getChildCount()); // day 1's hours
        assertEquals(data.hourlyWeatherRow, ((HorizontalScrollView) data.findViewById(R.id.hourlyWeatherHorizontalScrollView)).getChildAt(0));
        assertEquals("Paris, France", refreshActualTitle(activity));
    }

    @Test
    public void refusedPermissionAsksAgainOrLeadsToSearch() throws Exception {
        MyWeatherActivity activity = launchWithoutPermission();
        ShadowActivity.PermissionsRequest first = clickPermissionView(activity);

        // "never ask again" (no rationale): straight to search, no dialog
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // By default no rationale is to be shown, so a refusal opens no dialog; the unchanged
        // latest dialog shows that.
        activity.onRequestPermissionsResult(99, FINE, new int[] {PackageManager.PERMISSION_DENIED});
        TestApp.idle(500);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(SearchViewActivity.class.getName(), lastStarted(activity));

        // With a rationale allowed, each refusal brings the "changed your mind" dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE[0], true);
        // Its negative button requests the permission again as a new request, still with code 99.
        refuse(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(99, again.requestCode);

        // Its positive button shows a second dialog built from two strings joined by a space, and
        // search starts only after that dialog's button.
        refuse(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.refused_gps_message) + " " + activity.getString(R.string.refused_gps_message2),
                shadowOf(refused).getMessage().toString());
        // lastStarted drained the earlier search intent, so only starts since then are seen here.
        assertNotEquals(SearchViewActivity.class.getName(), lastStarted(activity));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals(SearchViewActivity.class.getName(), lastStarted(activity));
    }

    @Test
    public void startupSwitchDefinesAndDeletesStartupLocationUsedAtNextLaunch() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        // Waiting 5 s lets the launch's own alerts appear first, so the startup alert is the
        // latest one afterward.
        TestApp.idle(5000); // the launch's own alerts come first
        startupSwitch(activity).performClick();
        TestApp.idle(100);
        SharedPreferences prefs = MyApp.preferences;
        assertEquals(48.8566f, prefs.getFloat("startupLat", 0), 1e-6);
        assertEquals(2.3522f, prefs.getFloat("startupLon", 0), 1e-6);
        assertEquals("Paris, France", prefs.getString("startupTitle", null));
        assertEquals(activity.getString(R.string.startuploc_defined), alertTitle());

        // the next launch shows the startup location, not the GPS position
        TestApp.givePosition(45.7485, 4.8467);
        MyWeatherActivity next = Robolectric.buildActivity(MyWeatherActivity.class).setup().get();
        TestApp.waitUntil(() -> next.defaultViewHidden);
        TestApp.idle(5000);
        assertEquals(48.8566, next.favoriteLayout.loc.latitude, 1e-4);
        assertEquals("Paris, France", next.favoriteLayout.currentConditionsView.locationNameTextView.getText().toString());
        assertTrue(startupSwitch(next).isChecked());

        startupSwitch(next).performClick();
        TestApp.idle(100);
        // Deleting writes -999 for both coordinates, the same value GPSManagerTest stores to clear
        // a position.
        assertEquals(-999f, prefs.getFloat("startupLat", 0), 0);
        assertEquals(-999f, prefs.getFloat("startupLon", 0), 0);
        assertEquals(next.getString(R.string.startuploc_deleted), alertTitle());
        assertFalse(startupSwitch(next).isChecked());
    }

    @Test
    public void refreshReloadsShownPlaceOrNewGpsPosition() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        TestApp.givePosition(45.7485, 4.8467);
        // The shown LocationObject is replaced, not updated, so the wait compares identity with
        // before.
        LocationObject before = activity.favoriteLayout.loc;
        shadowOf(activity).clickMenuItem(R.id.action_refresh_actual);
        TestApp.waitUntil(() -> activity.favoriteLayout.loc != before && activity.favoriteLayout.loc.wdWeatherArrayList != null);
        assertEquals(before.latitude, activity.favoriteLayout.loc.latitude, 0); // the shown place, not the GPS
        assertEquals("Paris, France", refreshActualTitle(activity));

        // This item uses a fresh fix, so it reaches the moved Lyon position, and the refresh
        // item's title follows it.
        shadowOf(activity).clickMenuItem(R.id.action_refresh_gps);
        TestApp.waitUntil(() -> "Lyon, France".equals(refreshActualTitle(activity)));
        assertEquals(45.7485, activity.favoriteLayout.loc.latitude, 1e-6);
        assertEquals("Lyon, France", activity.favoriteLayout.currentConditionsView.locationNameTextView.getText().toString());
    }

    private static MyWeatherActivity launchWithoutPermission() throws Exception {
        // Location is never granted here, so the permission view is shown, and 1 s lets it appear.
        helpers.AppFlags.hasPaid = false;
        TestApp.startServer();
        MyWeatherActivity activity = Robolectric.buildActivity(MyWeatherActivity.class).setup().get();
        TestApp.idle(1000);
        return activity;
    }

    /** Finds the permission view on the main screen, clicks its button and returns the request it made. */
    private static ShadowActivity.PermissionsRequest clickPermissionView(MyWeatherActivity activity) {
        ViewGroup main = activity.findViewById(R.id.mainRelativeLayout);
        LocationPermissionView view = null;
        // Every child is scanned, and the last LocationPermissionView found is kept.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof LocationPermissionView) view = (LocationPermissionView) main.getChildAt(i);
        }
        assertNotNull("permission view shown", view);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        // Every Button inside the view is clicked. The view must then have left the layout.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof Button) view.getChildAt(i).performClick();
        }
        assertEquals(null, view.getParent());
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The class (or action) of the activity started last; drops the others (permission requests count too). */
    private static String lastStarted(MyWeatherActivity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity(); // the newest comes first
        // Drains the rest of the queue, so the next call sees only activities started later.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        // Intents without a component (such as permission requests) are reported by their action.
        return last == null ? null : last.getComponent() == null ? last.getAction() : last.getComponent().getClassName();
    }

    /** Answers the permission request with a refusal and returns the dialog shown 500 ms later. */
    private static AlertDialog refuse(MyWeatherActivity activity) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.onRequestPermissionsResult(99, FINE, new int[] {PackageManager.PERMISSION_DENIED});
        TestApp.idle(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog must have appeared, titled with the changed_your_mind string.
        assertNotSame(before, dialog);
        assertEquals(activity.getString(R.string.changed_your_mind), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static CompoundButton startupSwitch(MyWeatherActivity activity) {
        // The switch lives in the current-conditions view of the main screen's data layout.
        return (CompoundButton) activity.favoriteLayout.currentConditionsView.v.findViewById(R.id.startupSwitchButton);
    }

    private static String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String refreshActualTitle(MyWeatherActivity activity) {
        // The refresh item's title carries the shown place's name, e.g. "Paris, France".
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.mainToolbar);
        return String.valueOf(toolbar.getMenu().findItem(R.id.action_refresh_actual).getTitle());
    }
}
