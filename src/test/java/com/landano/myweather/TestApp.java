package com.landano.myweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import weatherstub.StubServer;

/** Runs the app as the README's start does: service stand-in, a position, the permission, the launch. */
final class TestApp {

    private TestApp() {
    }

    static void startServer() throws IOException {
        try {
            StubServer.start(8765);
        } catch (BindException alreadyServed) {
            // a copy of the stand-in loaded by another Robolectric sandbox answers on that port
        }
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void givePosition(double lat, double lng) {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(lat);
        position.setLongitude(lng);
        position.setAccuracy(10);
        position.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
    }

    /**
     * A longitude where the service stand-in's clock (UTC offset lng / 15 h, rounded) reads 15:xx now: today has
     * fewer than 7 hours left. One degree east of the zone's middle, as the app reads longitude 0 as no position.
     */
    static double afternoonLongitude() {
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        return 15 * (Math.floorMod(15 - utcHour + 12, 24) - 12) + 1;
    }

    /** Runs the main looper for ms of its clock. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the looper and the background fetches run until the condition holds (at most about 15 s). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(200);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Launches the main screen at (lat, lng) with the permission granted and waits until the weather shows. */
    static ActivityController<MyWeatherActivity> launch(double lat, double lng) throws Exception {
        helpers.AppFlags.hasPaid = false;
        startServer();
        grantLocation();
        givePosition(lat, lng);
        ActivityController<MyWeatherActivity> controller = Robolectric.buildActivity(MyWeatherActivity.class).setup();
        waitUntil(() -> controller.get().defaultViewHidden);
        return controller;
    }

    static MyWeatherActivity launchWithWeather(double lat, double lng) throws Exception {
        return launch(lat, lng).get();
    }
}
