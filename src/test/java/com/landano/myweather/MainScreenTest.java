/*
 * Exercises the main activity after a launch with weather: taps on daily and hourly columns change
 * the current conditions view, the sun row fits a narrow screen in both time formats, and the
 * search and map screens return a place that the main screen then loads. The search and map tests
 * follow the result path by hand. The menu starts an activity for a result, and the test builds
 * that activity from the captured intent and acts in it. It then reads the result code and extras
 * and feeds them back through receiveResult. Places travel as a HashMap of strings holding degrees
 * times one million.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import weatherstub.StubServer;

/** The main screen: day and hour selection, the current conditions' sun row, search, map. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after every test, whether it passed or failed, so no local weather server from one test
     * keeps running into the next.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static String text(CurrentConditionsView view, int id) {
        // The current conditions view keeps its layout root in v, so its text views are looked up
        // there rather than in the activity.
        return ((TextView) view.v.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOnDayShowsItsHoursAndTapOnHourShowsThatHour() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(40.4, TestApp.afternoonLongitude());
        DataLayout data = activity.favoriteLayout;
        CurrentConditionsView current = data.currentConditionsView;
        // The scroll view holds one LinearLayout whose children are the daily columns; five are
        // expected.
        LinearLayout dailyRow = (LinearLayout) ((HorizontalScrollView) activity.findViewById(R.id.dailyWeatherHorizontalScrollView)).getChildAt(0);
        assertEquals(5, dailyRow.getChildCount());

        Weather day3 = data.loc.wdWeatherArrayList.get(3);
        // Column i shows daily entry i + 1: the third column, index 2, is list entry 3, and
        // further down the first column is entry 1, today.
        LinearLayout column3 = (LinearLayout) dailyRow.getChildAt(2);
        column3.performClick();

        // its hourly row, its noon in the current conditions, its date
        assertEquals(day3.whWeatherArrayList.size(), data.hourlyWeatherRow.linearsArrayList.size());
        // Choosing a full day selects its hourly entry 6, so the current conditions show that
        // hour's temperature and only column 6 gets a border.
        Weather noon = day3.whWeatherArrayList.get(6);
        assertEquals(noon.getTemp(), text(current, R.id.currentTempTextView));
        assertEquals(day3.sentenceDate, text(current, R.id.currentDateTextView));
        // The time text is the hour followed by its GMT offset in brackets, so only its start is
        // compared.
        assertTrue(text(current, R.id.currentTimeTextView).startsWith(noon.timeString + " (GMT"));
        // the arrow and the white background move to day 3
        for (int i = 0; i < 5; i++) {
            LinearLayout column = (LinearLayout) dailyRow.getChildAt(i);
            // Each column's child 3 wraps the selection arrow, and its child 0 carries the day
            // background.
            View arrow = ((LinearLayout) column.getChildAt(3)).getChildAt(0);
            int dayBackground = ((ColorDrawable) column.getChildAt(0).getBackground()).getColor();
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, arrow.getVisibility());
            // OR-ing 0xFF000000 sets full alpha, so the check compares only the RGB part with
            // white, while a zero alpha fails it.
            assertEquals(i == 2, Color.alpha(dayBackground) > 0 && (dayBackground | 0xFF000000) == Color.WHITE);
        }
        assertEquals("6", bordered(data));

        Weather hour2 = day3.whWeatherArrayList.get(2);
        // A tap on hourly column 2 moves both the shown hour and the border to it without changing
        // the day.
        data.hourlyWeatherRow.linearsArrayList.get(2).performClick();
        assertEquals(hour2.getTemp(), text(current, R.id.currentTempTextView));
        assertTrue(text(current, R.id.currentTimeTextView).startsWith(hour2.timeString + " (GMT"));
        assertEquals("2", bordered(data));

        // today, in the afternoon: its remaining hours, however few, and the first of them
        Weather today = data.loc.wdWeatherArrayList.get(1);
        // With fewer than seven hours left today there is no entry 6, so selecting today falls
        // back to its first remaining hour, index 0.
        assertTrue(today.whWeatherArrayList.size() < 7);
        dailyRow.getChildAt(0).performClick();
        assertEquals(today.whWeatherArrayList.size(), data.hourlyWeatherRow.linearsArrayList.size());
        Weather first = today.whWeatherArrayList.get(0);
        assertEquals(first.getTemp(), text(current, R.id.currentTempTextView));
        assertEquals(today.sentenceDate, text(current, R.id.currentDateTextView));
        assertTrue(text(current, R.id.currentTimeTextView).startsWith(first.timeString + " (GMT"));
        assertEquals("0", bordered(data));
    }

    /** On a 360dp-wide screen each label and value of the sunrise and sunset row shows whole on one line; both time formats give the same minute. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sunRowFitsANarrowScreenInBothTimeFormats() throws Exception {
        // The preference is written with commit before the launch, so the app starts in the AM/PM
        // format.
        RuntimeEnvironment.getApplication().getSharedPreferences(MyApp.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("timeFormat", "AM/PM").commit();
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        CurrentConditionsView current = activity.favoriteLayout.currentConditionsView;
        assertSunRowFits(current);
        String sunriseAmPm = text(current, R.id.currentSunriseTextView), sunsetAmPm = text(current, R.id.currentSunsetTextView);

        // Setting the static format and calling updateViewWithLocData redraws the same location in
        // 24-hour format without a relaunch.
        MyApp.timeFormat = "24 h";
        current.updateViewWithLocData(activity.favoriteLayout.loc);
        TestApp.idle(100);
        assertSunRowFits(current);
        // Each AM/PM text is parsed and reformatted as HH:mm, e.g. "07:45 PM" becomes "19:45",
        // which must equal the 24-hour text shown for the same sun time.
        SimpleDateFormat amPm = new SimpleDateFormat("hh:mm a", Locale.US), h24 = new SimpleDateFormat("HH:mm", Locale.US);
        assertEquals(h24.format(amPm.parse(sunriseAmPm)), text(current, R.id.currentSunriseTextView));
        assertEquals(h24.format(amPm.parse(sunsetAmPm)), text(current, R.id.currentSunsetTextView));
    }

    /**
     * Runs under native graphics mode, so line counts and text widths come from real text layout.
     * Each label, the sizer text views included, and each value must take exactly one line, and
     * its measured text width must fit in the room it has.
     */
    private static void assertSunRowFits(CurrentConditionsView current) {
        int[] ids = {R.id.altSizerTextView, R.id.currentAltTextView, R.id.sunriseSizerTextView, R.id.currentSunriseTextView,
            R.id.sunsetSizerTextView, R.id.currentSunsetTextView};
        for (int id : ids) {
            TextView view = current.v.findViewById(id);
            String shown = view.getText().toString();
            assertEquals(shown, 1, view.getLineCount());
            // The room is the view width less the padding on both sides, e.g. a 300 px view with 8
            // px on each side leaves 284 px.
            float room = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
            assertTrue(shown + " needs " + view.getPaint().measureText(shown) + " px, has " + room,
                    view.getPaint().measureText(shown) <= room);
        }
    }

    /** The indexes of the hourly columns that have a border. */
    private static String bordered(DataLayout data) {
        // Indexes are joined without separators, e.g. a border on column 6 alone gives "6"; with
        // one bordered column expected, a single index below 10 stays unambiguous.
        String indexes = "";
        for (int i = 0; i < data.hourlyWeatherRow.linearsArrayList.size(); i++)
            if (data.hourlyWeatherRow.linearsArrayList.get(i).getBackground() != null) indexes += i;
        return indexes;
    }

    @Test
    public void searchPicksAPlaceThatTheMainScreenShows() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        // The search item starts SearchViewActivity for a result, which the shadow records so its
        // intent can build that activity here.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchViewActivity.class.getName(), started.intent.getComponent().getClassName());

        SearchViewActivity search = Robolectric.buildActivity(SearchViewActivity.class, started.intent).setup().get();
        EditText query = search.findViewById(R.id.searchEditText);
        TextView status = search.findViewById(R.id.searchStatusTextView);
        ListView list = search.findViewById(R.id.searchListView);

        // A query of blanks counts as empty: the status shows the empty-query message and the list
        // stays empty.
        query.setText("  ");
        search.findViewById(R.id.searchButton).performClick();
        TestApp.idle(500);
        assertEquals(search.getString(R.string.search_view_empty_query), status.getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        query.setText("Lond");
        search.findViewById(R.id.searchButton).performClick();
        // Results come from the local server, so the test polls until the adapter has rows instead
        // of reading it at once.
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("London, England, United Kingdom", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);

        assertTrue(search.isFinishing());
        // Picking a row finishes the search with result code 2 and the chosen place.
        assertEquals(2, shadowOf(search).getResultCode());
        Intent answer = shadowOf(search).getResultIntent();
        @SuppressWarnings("unchecked")
        HashMap<String, String> place = (HashMap<String, String>) answer.getSerializableExtra("locationHashMapArrayListKey");
        // Coordinates are strings in millionths of a degree: "51508530" is 51.508530 and "-125740"
        // is -0.125740.
        assertEquals("51508530", place.get("lat"));
        assertEquals("-125740", place.get("lng"));

        // Handing the same request intent and the result back runs the main activity's result
        // handling, which loads the weather for the place.
        shadowOf(activity).receiveResult(started.intent, 2, answer);
        CurrentConditionsView current = activity.favoriteLayout.currentConditionsView;
        // The name shown comes with the loaded weather, not from the search row, so it differs:
        // "London, United Kingdom" against "London, England, United Kingdom".
        TestApp.waitUntil(() -> "London, United Kingdom".equals(current.locationNameTextView.getText().toString()));
        assertEquals(51.50853, activity.displayedLatitude, 1e-6);
        // The new place's daily list has six entries, one more than the five columns shown.
        assertEquals(6, activity.favoriteLayout.loc.wdWeatherArrayList.size());
    }

    @Test
    public void mapOpensAtTheShownPlaceAndATapShowsTheTappedPlace() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        LocationObject before = activity.favoriteLayout.loc;
        shadowOf(activity).clickMenuItem(R.id.action_map);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The map gets the shown coordinates as double extras; a missing extra would give the
        // default 0 and fail the check.
        assertEquals(48.8566, started.intent.getDoubleExtra("displayedLat", 0), 1e-9);
        assertEquals(2.3522, started.intent.getDoubleExtra("displayedLong", 0), 1e-9);

        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, started.intent).setup().get();
        TestApp.idle(100);
        View mapView = map.findViewById(R.id.mapView);
        // The tap lands 40 px right of the map view's centre and 30 px below it.
        float x = mapView.getWidth() / 2f + 40, y = mapView.getHeight() / 2f + 30;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertTrue(map.isFinishing());
        assertEquals(2, shadowOf(map).getResultCode());
        Intent answer = shadowOf(map).getResultIntent();
        @SuppressWarnings("unchecked")
        HashMap<String, String> place = (HashMap<String, String>) answer.getSerializableExtra("locationHashMapArrayListKey");
        // The millionths strings are parsed as int and divided by 1E6, e.g. "48800000" gives 48.8.
        double lat = Integer.parseInt(place.get("lat")) / 1E6, lng = Integer.parseInt(place.get("lng")) / 1E6;
        // a tap right of and below the centre: east and south of the shown place
        assertTrue(lat < 48.8566 && lng > 2.3522);

        shadowOf(activity).receiveResult(started.intent, 2, answer);
        // The main screen replaces loc with a new object once the tapped place loads, so the wait
        // checks both that loc is a different object and that its daily list is filled.
        TestApp.waitUntil(() -> activity.favoriteLayout.loc != before && activity.favoriteLayout.loc.wdWeatherArrayList != null);
        assertEquals(lat, activity.displayedLatitude, 1e-9);
        assertEquals(lng, activity.displayedLongitude, 1e-9);
    }
}
