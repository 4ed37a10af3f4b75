/*
 * Robolectric tests drive FavoritesActivity and MyWeatherActivity through menu clicks, returned
 * result intents and taps on row views, then check the shared "favoritesString" preference and the
 * views after each step. Rows in favoritesScrollLinearLayout are followed by a divider, so the
 * helpers button and text reach row n at child 2n. Search and pick results are handed back with
 * receiveResult, because Robolectric records started activities without running them. Asynchronous
 * weather loads are awaited with TestApp.waitUntil before their text is read.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The favorites screen and the favorites string "lat,lon,title#" shared by the main screen and FavoritesActivity. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * The static flag is set back to false after every test, so a value left by one test cannot
     * reach the next test run in the same class loader.
     */
    @After
    public void resetFlags() {
        MyApp.startupLocationHasBeenChangedFromFavoritesActivityAndStartupFavoriteLinearLayoutShouldBeRefreshed = false;
    }

    /** Add the shown place, list with weather, add from search, move, set startup, remove, pick one back. */
    @Test
    public void favoritesAddListReorderRemoveAndPickBack() throws Exception {
        MyWeatherActivity main = TestApp.launchWithWeather(48.8566, 2.3522);
        // The title the main screen shows for Paris is kept so that the expected favorites entry
        // can be built from it later.
        String paris = main.favoriteLayout.currentConditionsView.locationNameTextView.getText().toString();
        shadowOf(main).clickMenuItem(R.id.action_addfavorite);
        assertEquals(main.getString(R.string.new_loc_added_to_favorites), ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // The started intent is kept in open: the test builds FavoritesActivity from it and later
        // answers main with it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), open.getComponent().getClassName());
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, open).setup().get();
        LinearLayout rows = favorites.findViewById(R.id.favoritesScrollLinearLayout);
        assertEquals(paris, text(rows, 0, R.id.locationNameTextView));
        // The temperature text is filled in after the weather arrives, so the test waits for its
        // "°C" ending.
        TestApp.waitUntil(() -> text(rows, 0, R.id.currentTempTextView).endsWith("°C"));

        shadowOf(favorites).clickMenuItem(R.id.addItem);
        Intent search = shadowOf(favorites).getNextStartedActivity();
        assertEquals(SearchViewActivity.class.getName(), search.getComponent().getClassName());
        // Returning londonPicked under request code 2 stands for the search screen's answer, and
        // FavoritesActivity appends London as a new row.
        shadowOf(favorites).receiveResult(search, 2, londonPicked());
        assertEquals(4, rows.getChildCount()); // two rows, each followed by a divider
        assertEquals("London", text(rows, 1, R.id.locationNameTextView));
        TestApp.waitUntil(() -> text(rows, 1, R.id.currentTempTextView).endsWith("°C"));
        // Entries are "lat,lon,title#". London's microdegree strings 51508530 and -125740 are
        // expected to come back as 51.50853 and -0.12574.
        String parisEntry = "48.8566,2.3522," + paris + "#";
        assertEquals(parisEntry + "51.50853,-0.12574,London#", favoritesString());

        shadowOf(favorites).clickMenuItem(R.id.manageItem);
        // In manage mode the first row has no move-up arrow and the last row has no move-down
        // arrow, so neither can move past an end.
        assertEquals(View.GONE, button(rows, 0, R.id.moveUpImageView).getVisibility());
        assertEquals(View.GONE, button(rows, 1, R.id.moveDownImageView).getVisibility());
        // Moving Paris down swaps the two rows, and the stored string is rewritten in the new
        // order.
        button(rows, 0, R.id.moveDownImageView).performClick();
        assertEquals("London", text(rows, 0, R.id.locationNameTextView));
        assertEquals("51.50853,-0.12574,London#" + parisEntry, favoritesString());
        // Moving London (now row 1) up restores the original order and the original string.
        button(rows, 1, R.id.moveUpImageView).performClick();
        assertEquals(parisEntry + "51.50853,-0.12574,London#", favoritesString());

        // The startup icon on row 1 stores London's title and float coordinates. The compare uses
        // delta 0 because the same float literal is read back.
        button(rows, 1, R.id.startupImageView).performClick();
        assertEquals("London", MyApp.preferences.getString("startupTitle", null));
        assertEquals(51.50853f, MyApp.preferences.getFloat("startupLat", 0), 0);
        assertEquals(-0.12574f, MyApp.preferences.getFloat("startupLon", 0), 0);
        assertEquals("New 'startup location' defined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        button(rows, 0, R.id.removeImageView).performClick();
        // Removing Paris leaves London and its divider, so two children.
        assertEquals(2, rows.getChildCount());
        assertEquals("51.50853,-0.12574,London#", favoritesString());

        // Tapping a title picks that favorite: the activity finishes with result code 4 and a
        // result intent.
        button(rows, 0, R.id.locationNameTextView).performClick();
        assertTrue(favorites.isFinishing());
        assertEquals(4, shadowOf(favorites).getResultCode());
        shadowOf(main).receiveResult(open, 4, shadowOf(favorites).getResultIntent());
        // Main must both switch to London's latitude and hold its weather list before its title is
        // checked.
        TestApp.waitUntil(() -> main.favoriteLayout.loc.latitude == 51.50853 && main.favoriteLayout.loc.wdWeatherArrayList != null);
        assertTrue(main.favoriteLayout.currentConditionsView.locationNameTextView.getText().toString().startsWith("London"));
    }

    /** Taps in the rows: each day column shows that day's hours (today's remaining ones in the afternoon), the switch throws nothing, "Edit favorites" toggles every row alike. */
    @Test
    public void rowsShowEachDaysHoursAndEditTogglesEveryRow() throws Exception {
        TestApp.startServer();
        MyApp.initForWidget(RuntimeEnvironment.getApplication());
        // Row 1's longitude comes from TestApp.afternoonLongitude(), so day 0 of that row is
        // expected to list fewer than 7 hours, while Vienna's day 0 only has to be non-empty.
        MyApp.preferences.edit().putString("favoritesString", "48.2082,16.3738,Vienna#40.4," + TestApp.afternoonLongitude() + ",Afternoon#").commit();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        LinearLayout rows = favorites.findViewById(R.id.favoritesScrollLinearLayout);
        for (int row = 0; row < 2; row++) {
            // Copy of row for the lambda, which can capture only effectively final locals.
            int r = row;
            TestApp.waitUntil(() -> text(rows, r, R.id.currentTempTextView).endsWith("°C"));
            // The day columns sit in the first child of dailyWeatherLinearLayout, one per day,
            // five in all.
            LinearLayout days = (LinearLayout) ((LinearLayout) button(rows, row, R.id.dailyWeatherLinearLayout)).getChildAt(0);
            LinearLayout detail = (LinearLayout) button(rows, row, R.id.xmlDetailedDailyWeatherLinearLayout);
            assertEquals(5, days.getChildCount());
            for (int day = 0; day < 5; day++) {
                days.getChildAt(day).performClick();
                // A click on a day fills the detail layout, and its hour cells sit two levels down
                // inside it.
                LinearLayout hours = (LinearLayout) ((LinearLayout) detail.getChildAt(0)).getChildAt(0);
                int shown = hours.getChildCount();
                // today shows the hours still to come: fewer than 7 in the afternoon; later days all 12
                assertTrue(day > 0 ? shown == 12 : shown > 0 && (row == 0 || shown < 7));
            }
            // Each row's switch is clicked once. The check after the loop only requires that no
            // non-empty startupTitle remains.
            button(rows, row, R.id.startupSwitchButton).performClick();
        }
        assertTrue(MyApp.preferences.getString("startupTitle", "").isEmpty());

        // One word per row: whether its setup buttons are shown.
        assertEquals("GONE GONE", editButtons(rows));
        shadowOf(favorites).clickMenuItem(R.id.manageItem);
        assertEquals("VISIBLE VISIBLE", editButtons(rows));
        shadowOf(favorites).clickMenuItem(R.id.manageItem);
        assertEquals("GONE GONE", editButtons(rows));

        // A row added while manage mode is off shows its buttons hidden like the others, and the
        // next toggle reaches it too.
        shadowOf(favorites).clickMenuItem(R.id.addItem);
        shadowOf(favorites).receiveResult(shadowOf(favorites).getNextStartedActivity(), 2, londonPicked());
        assertEquals("GONE GONE GONE", editButtons(rows));
        shadowOf(favorites).clickMenuItem(R.id.manageItem);
        assertEquals("VISIBLE VISIBLE VISIBLE", editButtons(rows));
    }

    /** The search's answer for London, as SearchViewActivity gives it. */
    private static Intent londonPicked() {
        // lat and lng are strings in millionths of a degree, e.g. "51508530" is 51.50853.
        HashMap<String, String> london = new HashMap<>();
        london.put("lat", "51508530");
        london.put("lng", "-125740");
        london.put("displayedTitle", "London");
        return new Intent().putExtra("locationHashMapArrayListKey", london);
    }

    /**
     * Joins one word per row with single spaces. Because each row has a divider after it, 2 * row
     * < childCount visits rows only: 6 children give rows 0 to 2, "GONE GONE GONE".
     */
    private static String editButtons(LinearLayout rows) {
        String shown = "";
        for (int row = 0; 2 * row < rows.getChildCount(); row++)
            shown += (row > 0 ? " " : "") + (button(rows, row, R.id.setupButtonsLinearLayout).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        return shown;
    }

    /** Without favorites the alert offers the search or goes back. */
    @Test
    public void noFavoritesAlertOffersSearchOrGoesBack() {
        // No favoritesString has been stored, so FavoritesActivity opens with the "No favorites
        // saved" alert.
        MyApp.initForWidget(RuntimeEnvironment.getApplication());
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No favorites saved", shadowOf(alert).getTitle());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button run before the started intent is read.
        TestApp.idle(100);
        Intent search = shadowOf(favorites).getNextStartedActivity();
        assertEquals(SearchViewActivity.class.getName(), search.getComponent().getClassName());

        // A second activity is built to test the negative button on its own fresh alert.
        favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        assertTrue(favorites.isFinishing());
    }

    /** The pair writes each entry followed by '#' and reads it back whole (titles keep their commas); none stores "". */
    @Test
    public void favoritesStringKeepsEachEntryWhole() {
        MyApp.initForWidget(RuntimeEnvironment.getApplication());
        // "Paris, France" has a comma of its own, so the round trip shows that '#' alone separates
        // entries.
        ArrayList<String> entries = new ArrayList<>(Arrays.asList("48.8566,2.3522,Paris, France", "-33.86785,151.20732,Sydney"));
        MyApp.updatePreferencesWithFavoritesStringsArrayList(entries);
        assertEquals("48.8566,2.3522,Paris, France#-33.86785,151.20732,Sydney#", favoritesString());
        assertEquals(entries, MyApp.getFavoritesStringsArrayListForFavoritesString(favoritesString()));

        // An empty list stores "", and parsing "" gives an empty list rather than one empty entry.
        MyApp.updatePreferencesWithFavoritesStringsArrayList(new ArrayList<String>());
        assertEquals("", favoritesString()); // what FavoritesActivity reads as "no favorites"
        assertTrue(MyApp.getFavoritesStringsArrayListForFavoritesString("").isEmpty());
    }

    /** Rows split each entry at its first two commas: the title keeps its commas, whatever text the coordinates share. */
    @Test
    public void favoriteRowsReadLatLonAndTitleWithCommas() {
        MyApp.initForWidget(RuntimeEnvironment.getApplication());
        MyApp.preferences.edit().putString("favoritesString",
                "48.85341,2.3488,Paris, Île-de-France, France#-33.86785,151.20732,Sydney#3.1,103.1,3.1000, 103.1000#").commit();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        LinearLayout rows = favorites.findViewById(R.id.favoritesScrollLinearLayout);
        // Degrees become millionths as strings: 48.85341 → "48853410", 2.3488 → "2348800",
        // -33.86785 → "-33867850".
        String[][] expected = {
            {"48853410", "2348800", "Paris, Île-de-France, France"},
            {"-33867850", "151207320", "Sydney"},
            {"3100000", "103100000", "3.1000, 103.1000"}};
        assertEquals(2 * expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][2], text(rows, i, R.id.locationNameTextView));
            button(rows, i, R.id.locationNameTextView).performClick();
            // Each tap replaces the result intent, so the map read here belongs to row i.
            HashMap<?, ?> picked = (HashMap<?, ?>) shadowOf(favorites).getResultIntent().getSerializableExtra("locationHashMapArrayListKey");
            assertEquals(expected[i][0], picked.get("lat"));
            assertEquals(expected[i][1], picked.get("lng"));
            assertEquals(expected[i][2], picked.get("displayedTitle"));
        }
    }

    private static String favoritesString() {
        // null when nothing has been stored under the key.
        return MyApp.preferences.getString("favoritesString", null);
    }

    private static View button(LinearLayout rows, int row, int id) {
        // Row n is child 2n because a divider follows each row. It finds any view by id, not only
        // buttons.
        return rows.getChildAt(2 * row).findViewById(id);
    }

    private static String text(LinearLayout rows, int row, int id) {
        // The view found for id must be a TextView, or the cast throws.
        return ((TextView) button(rows, row, id)).getText().toString();
    }
}
