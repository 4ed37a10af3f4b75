/*
 * Holds process-wide static fields that other classes read directly: preferences, service root
 * URLs, screen width and font scale, typefaces, unit settings and a few flags. Both init paths
 * first run initCommon, which reloads preferences, URLs, language, units and typefaces. Each path
 * then sets screen size and scale in its own way and sets up remote config. Until one of them
 * runs, preferences and the URLs are null, so any caller that uses them must come after an init.
 * The class also has helpers that persist units and favorites, resize text by scale and log
 * exceptions to analytics.
 */
package com.landano.myweather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide state shared by the screens, the widget and the push service. init(Activity) runs at
 * each launch of the main activity; initForWidget(Context) fills the same state from a service or
 * a widget provider, without an activity.
 */
public class MyApp {

    /**
     * Name of the single preferences file that every read and write here goes through.
     */
    public static final String PREFS_NAME = "WeatherPrefsFile";

    public static boolean debugMode = false;
    public static boolean remoteConfigEnabled = true;
    public static String platform = "Google Play";
    public static String appStoreRootURL = "market://details?id=";
    public static String upgradeButtonText = "Upgrade";

    public static Context theContext;
    public static MyWeatherActivity mainActivity;
    public static SharedPreferences preferences;
    /**
     * Created by initCommon and shared; init writes the launch counter through it, while saveUnits
     * and the favorites writer open their own editors.
     */
    public static SharedPreferences.Editor preferencesEditor;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static Tracker mTracker;

    /**
     * Loaded from string resources in initCommon; null until an init has run.
     */
    public static String weatherRootURL;
    public static String geonamesRootURL;

    public static int screenW;
    /**
     * Multiplier for font sizes; it stays 1.0 until an init sets it.
     */
    public static float scale = 1.0f;
    public static Typeface tf;
    public static Typeface awesomeFont;
    public static String userLanguage = "en";

    // Unit values are the labels of the setup screen's radio buttons.
    public static String tempUnit = "°C";
    public static String windSpeedUnit = "km/h";
    public static String altitudeUnit = "m";
    public static String precipUnit = "mm";
    public static String visibilityUnit = "m";
    public static String timeFormat = "24 h";
    public static String dateFormat = "yyyy-mm-dd";

    public static boolean notificationsAllowed = true;
    public static boolean goldAlertDisplayed = false;
    public static boolean settingsChanged = false;
    public static boolean startupLocationHasBeenChangedFromFavoritesActivityAndStartupFavoriteLinearLayoutShouldBeRefreshed = false;
    /**
     * Number of main-activity launches so far, counting the current one.
     */
    public static int launchCount = 0;

    /**
     * Called at each launch of the main activity: the launch counter "counter" is incremented and
     * stored back as a string, the form AlertsManager reads.
     */
    public static void init(Activity activity) {
        AGTools.logd("MyApp", "MyApp init()");
        theContext = activity;
        if (activity instanceof MyWeatherActivity) {
            mainActivity = (MyWeatherActivity) activity;
        }
        // initCommon must come before the counter read below, because it is what assigns
        // preferences and preferencesEditor.
        initCommon(activity);
        screenW = AGTools.getScreenW(activity);
        scale = Resizer.getScale(activity);

        // Integer.parseInt throws NumberFormatException if the stored value is not a number. For
        // example, a stored "4" becomes 5.
        launchCount = Integer.parseInt(preferences.getString("counter", "0")) + 1;
        preferencesEditor.putString("counter", "" + launchCount);
        preferencesEditor.commit();

        // Runs on every launch and replaces any earlier reference with the shared remote config
        // instance.
        initFirebaseRemoteConfig();
    }

    /**
     * The same state without an activity (widget, widget service, push service). The launch
     * counter is left alone, and the screen size comes from the display metrics.
     */
    public static void initForWidget(Context context) {
        AGTools.logd("MyApp", "MyApp initForWidget()");
        // Keeps the activity context that init set while the main activity is known; otherwise the
        // given context becomes theContext, so initFirebaseRemoteConfig below has one to use.
        if (theContext == null || mainActivity == null) {
            theContext = context;
        }
        initCommon(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        // Scale is the shorter side divided by 480 pixels, so 1080x1920 gives 2.25. The activity
        // path asks Resizer instead.
        scale = Math.min(dm.widthPixels, dm.heightPixels) / 480.0f;
        // On this path remote config is set up only once, while init redoes it on every launch.
        if (mFirebaseRemoteConfig == null) {
            initFirebaseRemoteConfig();
        }
    }

    private static void initCommon(Context context) {
        // Private mode limits the file to this app.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        weatherRootURL = context.getString(R.string.weather_root_url);
        geonamesRootURL = context.getString(R.string.geonames_root_url);

        // Language code of the device's default locale, for example "en".
        userLanguage = Locale.getDefault().getLanguage();

        // These defaults match the field initialisers, so a fresh install reads the same units
        // before and after init.
        tempUnit = preferences.getString("tempUnit", "°C");
        windSpeedUnit = preferences.getString("windSpeedUnit", "km/h");
        altitudeUnit = preferences.getString("altitudeUnit", "m");
        precipUnit = preferences.getString("precipUnit", "mm");
        visibilityUnit = preferences.getString("visibilityUnit", "m");
        timeFormat = preferences.getString("timeFormat", "24 h");
        dateFormat = preferences.getString("dateFormat", "yyyy-mm-dd");

        notificationsAllowed = preferences.getBoolean("notificationsAllowed", true);
        goldAlertDisplayed = preferences.getBoolean("goldAlertDisplayed", false);

        // Both fonts are loaded from the app's assets on every init; createFromAsset throws if a
        // file is missing.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        awesomeFont = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
    }


    /**
     * Writes the unit fields back under the keys init reads.
     */
    public static void saveUnits() {
        // Uses a fresh editor and commit, so the write happens synchronously on the calling
        // thread.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tempUnit", tempUnit);
        editor.putString("windSpeedUnit", windSpeedUnit);
        editor.putString("altitudeUnit", altitudeUnit);
        editor.putString("precipUnit", precipUnit);
        editor.putString("visibilityUnit", visibilityUnit);
        editor.putString("timeFormat", timeFormat);
        editor.putString("dateFormat", dateFormat);
        editor.commit();
    }

    public static void initFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Needs theContext, so an init must have set it first.
        mFirebaseRemoteConfig.setDefaults(theContext, R.xml.remote_config_defaults);
    }

    public static void trackException(Context context, Exception e) {
        // A null context is logged as "-".
        String where = (context != null) ? context.getClass().getSimpleName() : "-";
        Log.w("MyApp", "trackException in " + where + ": " + e, e);
        AGTools.trackAction("Exception", where, String.valueOf(e), 0);
    }

    public static float getScale() {
        return scale;
    }

    public static void resizeFontOfTextView(TextView textView) {
        if (textView != null) {
            // Multiplies the view's current pixel size, so two calls on one view scale it twice:
            // 20 px at scale 1.5 becomes 30, then 45.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
    }

    /**
     * Buttons are TextViews, so the same rule applies.
     */
    public static void resizeFontOfButton(Button button) {
        resizeFontOfTextView(button);
    }

    /**
     * A GET on a background thread; its answer and any failure are ignored.
     */
    public static void launchCounterWithURLstring(final String urlString) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(urlString).openConnection();
                    // Only the response code is read, which is enough to send the request. The
                    // body is never read, and connecting or reading gives up after 10 seconds.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.getResponseCode();
                } catch (Exception e) {
                    AGTools.logd("MyApp", "launchCounterWithURLstring failed: " + e);
                } finally {
                    // Disconnects whether or not the request succeeded.
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    public static String convertPalestineIfNecessary(String countryName) {
        if (countryName == null) return null;
        String trimmed = countryName.trim();
        // The match is done on the trimmed name, but a name that does not match is returned
        // untrimmed.
        if (trimmed.equals("Palestinian Territory") || trimmed.equals("Occupied Palestinian Territory") || trimmed.equals("PS")) {
            return "Palestine";
        }
        return countryName;
    }

    /**
     * "lat,lon,title#lat,lon,title#" gives ["lat,lon,title", "lat,lon,title"].
     */
    public static ArrayList<String> getFavoritesStringsArrayListForFavoritesString(String favoritesString) {
        ArrayList<String> favoritesStrings = new ArrayList<String>();
        // Empty pieces are dropped, so a trailing '#' or "##" adds no entry and an empty string
        // gives an empty list; a null string throws.
        for (String entry : favoritesString.split("#")) {
            if (entry.length() > 0) favoritesStrings.add(entry);
        }
        return favoritesStrings;
    }

    /**
     * Stores the entries in preference "favoritesString", each followed by '#'.
     */
    public static void updatePreferencesWithFavoritesStringsArrayList(ArrayList<String> favoritesStrings) {
        StringBuilder favoritesString = new StringBuilder();
        for (String entry : favoritesStrings) {
            // Each entry gets its own '#' to match the reader above, so an entry that contains '#'
            // would be split in two when read back.
            favoritesString.append(entry).append("#");
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("favoritesString", favoritesString.toString());
        editor.commit();
    }
}
