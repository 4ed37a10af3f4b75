/*
 * Runs the push message service and the widget update service against the local weather server
 * with a granted location and a given position. Each test then reads what the service posts by
 * inflating the remote views of the notification or the widget. The tests steer the service
 * through the device's default time zone and locale: clockAt and Locale.setDefault change them,
 * and restore puts back the values the test started with. push clears earlier notifications,
 * delivers one message and waits for a new notification.
 */
package com.landano.myweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push notification and the widget, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushWidgetTest {

    private static final double PARIS_LAT = 48.8566, PARIS_LNG = 2.3522;
    /**
     * Captured when JUnit creates the instance, which it does for each test, so restore puts back
     * the defaults that this test found.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Moves the device's zone so that its clock reads hour:30 now (the push service reads the hour there). */
    private static void clockAt(int hour) {
        // now is the minutes since midnight UTC, taken from the epoch millis, e.g. 10:00 UTC gives
        // 600.
        long day = 24 * 60, now = System.currentTimeMillis() / 60000 % day;
        // floorMod keeps the difference in 0..1439 even when the target minute is earlier than
        // now.
        long offset = Math.floorMod(hour * 60 + 30 - now, day);
        // Differences of twelve hours or more are made negative, so the offset stays from -12:00
        // to +11:59; e.g. 02:00 UTC and a target of 15:30 give 810, then -630, that is GMT-10:30.
        if (offset >= day / 2) offset -= day;
        // The zone id is GMT, a sign and hh:mm, e.g. GMT+05:30 when now is 10:00 UTC and the hour
        // is 15. Aiming at half past leaves half an hour either side before the hour the service
        // reads changes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private static MyFirebaseMessagingService deliver() {
        // The service is created through Robolectric so it has a context, and the message is
        // handed straight to onMessageReceived as a topic message.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("/topics/weather"));
        return service;
    }

    /** Delivers a message and waits for the notification it posts. */
    private Notification push() throws InterruptedException {
        // Cancelling first empties the shadow's list, so the wait ends on the notification this
        // delivery posts, and get(0) returns it.
        manager.cancelAll();
        deliver();
        TestApp.waitUntil(() -> !notifications.getAllNotifications().isEmpty());
        return notifications.getAllNotifications().get(0);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View shown(Notification notification) {
        // Applying the remote views to a new FrameLayout parent gives real views whose text can be
        // read.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void pushPostsPlainWeatherNotification() throws Exception {
        MyApp.mainActivity = null; // the push arrives with no screen running
        clockAt(15);
        TestApp.startServer();
        TestApp.grantLocation();
        TestApp.givePosition(PARIS_LAT, PARIS_LNG);

        Notification notification = push();

        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        View view = shown(notification);
        assertEquals("Paris, France", text(view, R.id.notifWeatherLocationTextView));
        // The description must look like "12°C - Cloudy. ". That is an optional minus, digits and
        // °C, then a dash between spaces, then text starting with a non-space, and last a full
        // stop and a space.
        assertTrue(text(view, R.id.notifWeatherDescrTextView), text(view, R.id.notifWeatherDescrTextView).matches("-?\\d+°C - \\S.*\\. "));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The posted location name is also stored in the app's preferences as
        // lastNotifLocationName.
        assertEquals("Paris, France", app.getSharedPreferences(MyApp.PREFS_NAME, Context.MODE_PRIVATE).getString("lastNotifLocationName", ""));
    }

    /** Gold needs both a country of gold_notif_countries (remote config, stored by a launch) and a notification hour. */
    @Test
    public void goldNotificationOnlyForListedCountryAtItsHour() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        clockAt(8);
        TestApp.launchWithWeather(PARIS_LAT, PARIS_LNG);

        // France's locale and 8:30 on the clock meet both conditions, so the gold layout is
        // posted.
        Notification gold = push();
        assertEquals(R.layout.gold_notif, gold.contentView.getLayoutId());
        View view = shown(gold);
        assertEquals(app.getString(R.string.today) + " - Paris, France", text(view, R.id.notifTimeTextView));
        assertTrue(text(view, R.id.widgetTempHour1TextView).endsWith("°C"));
        assertTrue((gold.flags & Notification.FLAG_AUTO_CANCEL) == 0); // the morning one stays

        Locale.setDefault(Locale.US); // not a listed country, same hour
        // Only the locale changed since the last push, so the plain layout shows that the country
        // decides.
        assertEquals(R.layout.custom_notification, push().contentView.getLayoutId());

        Locale.setDefault(Locale.FRANCE);
        clockAt(15); // no notification hour: only a move of more than 30 km posts, and plain
        // Lyon is about 390 km from Paris, well beyond 30 km.
        TestApp.givePosition(45.7640, 4.8357);
        Notification moved = push();
        assertEquals(R.layout.custom_notification, moved.contentView.getLayoutId());
        assertEquals("Lyon, France", text(shown(moved), R.id.notifWeatherLocationTextView));
    }

    /** Off in the app (menu toggle) or in the system: no lookup starts and nothing is posted. */
    @Test
    public void noNotificationWhileNotificationsOff() throws Exception {
        TestApp.startServer();
        TestApp.grantLocation();
        TestApp.givePosition(PARIS_LAT, PARIS_LNG);
        // The preference is committed before delivery, so the service reads the app setting as
        // off.
        app.getSharedPreferences(MyApp.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("notificationsAllowed", false).commit();
        deliver();
        TestApp.idle(1000);
        // An absent key is how the test sees that no position was looked up.
        assertFalse(MyApp.preferences.contains("lastCorrectGPSLat"));

        MyApp.preferences.edit().putBoolean("notificationsAllowed", true).commit();
        // The app setting is back on and the system switch is turned off through the shadow, so
        // this second delivery checks the system switch alone.
        notifications.setNotificationsEnabled(false);
        deliver();
        TestApp.idle(1000);
        assertFalse(MyApp.preferences.contains("lastCorrectGPSLat"));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void widgetUpdateFillsHourlyCells() throws Exception {
        MyApp.geonamesRootURL = null; // the app is not running: the widget initialises its state
        TestApp.startServer();
        TestApp.grantLocation();
        TestApp.givePosition(PARIS_LAT, PARIS_LNG);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, which starts UpdateWidgetService with
        // the widget's id; the test reads that start and runs the service itself.
        int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(new int[] {widgetId}, started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // startCommand(0, 1) passes no flags and start id 1, as for the service's first start.
        Robolectric.buildService(UpdateWidgetService.class, started).create().startCommand(0, 1);
        // The cells are not filled at once, so the test polls until the last temperature cell
        // holds a °C value.
        TestApp.waitUntil(() -> text(widgets.getViewFor(widgetId), R.id.widgetTempHour22TextView).endsWith("°C"));

        // eight cells, each every third 2-hourly entry from now: 6 hours apart
        View widget = widgets.getViewFor(widgetId);
        int[] hours = {R.id.widgetHour1TextView, R.id.widgetHour4TextView, R.id.widgetHour7TextView, R.id.widgetHour10TextView,
                R.id.widgetHour13TextView, R.id.widgetHour16TextView, R.id.widgetHour19TextView, R.id.widgetHour22TextView};
        int[] temps = {R.id.widgetTempHour1TextView, R.id.widgetTempHour4TextView, R.id.widgetTempHour7TextView, R.id.widgetTempHour10TextView,
                R.id.widgetTempHour13TextView, R.id.widgetTempHour16TextView, R.id.widgetTempHour19TextView, R.id.widgetTempHour22TextView};
        for (int i = 0; i < 8; i++) {
            assertTrue(text(widget, temps[i]).matches("-?\\d+°C"));
            if (i > 0) {
                int before = Integer.parseInt(text(widget, hours[i - 1]).split(":")[0]);
                // Hours wrap at midnight, e.g. a cell at 21 is followed by one at 3.
                assertEquals((before + 6) % 24, Integer.parseInt(text(widget, hours[i]).split(":")[0]));
            }
        }
    }
}
