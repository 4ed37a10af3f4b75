/*
 * Static helpers shared across the app's screens: toasts, alerts and logging, screen metrics,
 * icon-font drawables, links that open social pages or legal pages, analytics events, and a
 * shared-preferences timestamp check that throttles interstitials. Most methods read static state
 * on MyApp (debugMode, mTracker, preferences, mainActivity, awesomeFont, tf,
 * mFirebaseRemoteConfig) and fall back to defaults or do nothing when it is null. The interstitial
 * throttle works as a pair: shouldDisplayIntersticial only reads the stored time, and
 * recordModificationDateForKey must be called with the same key to restart the wait.
 */
package com.landano.myweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AGTools {

    /**
     * The context must be an Activity or the cast throws; posting through runOnUiThread lets
     * background threads call this, and the message is copied to a final local so the Runnable can
     * capture it.
     */
    public static void showToastWithMessage(Context context, String message) {
        final Activity parentActivity = (Activity) context;
        final String finalMessage = message;
        parentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(parentActivity, finalMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void openFacebook(Context aContext) {
        String FACEBOOK_URL = "https://www.facebook.com/ExampleWeather-100000000000";
        int versionCode;
        // Every exit is tagged with a label from #1 to #4 in analytics, so the path taken can be
        // counted.
        try {
            PackageManager pm = aContext.getPackageManager();
            versionCode = pm.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean activated = pm.getApplicationInfo("com.facebook.katana", 0).enabled;

            if (activated) {
                // The installed version code decides which deep-link form is sent to the app.
                if (versionCode >= 3002850) { //newer versions of the app
                    AGTools.trackAction("AGTools", "openFacebook", "#1", 0);
                    Uri uri = Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL);
                    aContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else { //older versions of the app
                    AGTools.trackAction("AGTools", "openFacebook", "#2", 0);
                    // If the app cannot handle the page link, the exception is caught and the web
                    // URL is opened in the browser.
                    try {
                        aContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000")));
                    } catch (Exception e) {
                        AGTools.trackAction("AGTools", "openFacebook", "#2a", 0);
                        e.printStackTrace();
                        aContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
                    }

                }
            } else {//Facebook app is disabled. Open the browser
                AGTools.trackAction("AGTools", "openFacebook", "#3", 0);
                aContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
            }

        } catch (PackageManager.NameNotFoundException e) { //Facebook app doesn't seem to be installed
            AGTools.trackAction("AGTools", "openFacebook", "#4", 0);
            aContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
        }

    }

    public static void openTwitter(Context aContext) {
        AGTools.logd("MyApp", "AGTools", "openTwitter()", "0", 0);
        Intent intent;
        // Any exception from the package lookup, not just a missing package, falls back to the web
        // profile; startActivity is outside the try, so its own failure still propagates.
        try {
            aContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=100000000001"));
            // The new-task flag is set only on the app deep link, not on the web fallback.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleWeather"));
        }
        aContext.startActivity(intent);
    }

    public static int getScreenW(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Without a context, 600 pixels is returned; with one, it must be an Activity.
        int aScreenW = 600;
        if (context != null) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            aScreenW = dm.widthPixels;
        }
        return aScreenW;
    }

    public static int getScreenH(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Without a context, 800 pixels is returned; with one, it must be an Activity.
        int aScreenH = 800;
        if (context != null) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            aScreenH = dm.heightPixels;
        }
        return aScreenH;
    }

    /**
     * Height divided by width in pixels, e.g. 1920 / 1080 = 1.777...; unlike the width and height
     * helpers, there is no null fallback.
     */
    public static double getScreenRatio(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        double screenW = dm.widthPixels;
        double screenH = dm.heightPixels;
        double screenRatio = screenH / screenW;

        return screenRatio;

    }

    public static void setNiceTypeface(TextView aTextView) {
        // The custom typeface is applied only on screens at least 1000 pixels wide and only once
        // MyApp.tf has been loaded.
        if ((MyApp.screenW >= 1000) && (MyApp.tf != null)) {
            aTextView.setTypeface(MyApp.tf);
        }
    }

    /**
     * Output appears only while MyApp.debugMode is true.
     */
    public static void logd(String tag, String message) {
        if (MyApp.debugMode == true) {
            Log.d(tag, message);
        }
    }

    public static void logd(String message) {

        logd("MyApp", message);
    }

    /**
     * Joins the four analytics-style fields with single spaces, e.g. "AGTools openTwitter() 0 0",
     * so debug logs mirror trackAction calls.
     */
    public static void logd(String tag, String eventCategory, String eventAction, String eventLabel, int eventValue) {

        if (MyApp.debugMode == true) {
            Log.d(tag, eventCategory + " " + eventAction + " " + eventLabel + " " + eventValue);
        }
    }

    public static void displayAlertWithTitleAndMessage(Activity anActivity, String title, String message) {
        // Any exception from building or showing the dialog is printed and reported through
        // MyApp.trackException rather than thrown.
        try {
            new AlertDialog.Builder(anActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            MyApp.trackException(anActivity, e);
        }
    }

    /**
     * aButtonID must name an item in this menu, otherwise findItem returns null and setIcon fails.
     */
    public static void initActionBarButton(Context context, Menu menu, int aButtonID, String fontString) {
        TextDrawable faIcon = drawableFromAwesomeString(context, fontString);
        final MenuItem menuItem = menu.findItem(aButtonID);
        menuItem.setIcon(faIcon);
    }

    /**
     * fontString is parsed as HTML, so character entities become glyphs of the icon font; the
     * glyph is drawn at 20 dip, centered, in a fixed blue.
     */
    public static TextDrawable drawableFromAwesomeString(Context context, String fontString) {
        TextDrawable faIcon = new TextDrawable(context);
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        faIcon.setTypeface(MyApp.awesomeFont);
        faIcon.setText(Html.fromHtml(fontString));
        ColorStateList colors = ColorStateList.valueOf(Color.parseColor("#426AC0"));
        faIcon.setTextColor(colors);
        return faIcon;
    }

    public static void trackAction(String category, String action, String label, int value) {
        // When the tracker has not been created, the event is dropped silently.
        if (MyApp.mTracker != null) {
            MyApp.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }


    public static void openTerms(Context aContext) {
        String catalogURL = "http://terms.example/weatherTerms.html";
        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(catalogURL));
        aContext.startActivity(browserIntent);
    }

    public static void openPrivacyPolicy(Context aContext) {
        String privacyURL = "http://terms.example/weatherPrivacy.html";
        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(privacyURL));
        aContext.startActivity(browserIntent);
    }

    public static boolean isTestDevice(Context context) {
        // Comparing from the literal keeps a missing setting (null) from throwing and makes it
        // return false.
        return "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    /**
     * One tenth of the screen height in dp, never below 80: 1920 px at density 3.0 is 640 dp,
     * giving 64, so 80 is used; 2560 px at density 2.0 is 1280 dp, giving 128.
     */
    public static int getScreenHeightForNativeAd(Context context) {
        int nativeAdHeight = 80;
        if (context != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
            nativeAdHeight = Math.max(80, (int) (dpHeight/10) );
        }
        return nativeAdHeight;
    }

    public static boolean isNetworkAvailable() {

        // Starts as true, so without a main activity the network is assumed available; it turns
        // false only when no active network exists.
        boolean available = true;

        if (MyApp.mainActivity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)  MyApp.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo == null) { // not connected to the internet
                available = false;
            }
        }

        return available;
    }

    public static void setTextViewWithFontAwesome(TextView textView, String fontName) {
        textView.setTypeface(MyApp.awesomeFont);
        textView.setText(Html.fromHtml(fontName));
    }

    public static boolean areNotificationsSystemEnabled(Context context) {
        return NotificationsUtils.isNotificationEnabled(context);
    }

    public static void openDeviceAppSettings(Context context) {
        AGTools.trackAction("AGTools", "openDeviceAppSettings", "0", 0);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static boolean shouldDisplayIntersticial() {
        // The default wait is 20 seconds; a remote value replaces it and is truncated to whole
        // seconds, e.g. 30.9 becomes 30.
        int interstitialDelta = 20;

        if (MyApp.mFirebaseRemoteConfig != null) {
            interstitialDelta = (int) MyApp.mFirebaseRemoteConfig.getDouble("interstitial_delta");
        }

        AGTools.logd("interstitialDelta " + interstitialDelta);

        // True once the last recorded interstitial time is older than the wait, or when none was
        // ever recorded.
        boolean shouldDisplayIntersticial = isKeyModifiedSinceMoreThanXSeconds("lastIntersticialDate", interstitialDelta);

        return  shouldDisplayIntersticial;
    }

    public static boolean isKeyModifiedSinceMoreThanXSeconds(String key, int seconds) {
        return !isKeyModifiedSinceLessThanXSeconds(key, seconds);
    }

    public static boolean isKeyModifiedSinceLessThanXSeconds(String key, int seconds) {
        // Stays false when preferences are missing or the key was never recorded (stored as 0).
        boolean isModified = false;
        if (MyApp.preferences != null) {

            long lastUpdateTime = MyApp.preferences.getLong(key, 0);

            if (lastUpdateTime != 0) {
                Date currentDate = new Date(System.currentTimeMillis());
                long diffInMilliSec = currentDate.getTime() - lastUpdateTime;
                // Conversion truncates, so 20.9 seconds counts as 20 and still lies within a
                // 20-second window.
                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMilliSec);
                // The absolute value treats a stored time that is ahead of the clock by up to the
                // window as recent too, e.g. stored 15 s ago or 15 s ahead with seconds = 20 gives
                // true.
                if (Math.abs(diffInSec) <= seconds) {
                    isModified = true;
                }
            }
        }

        return isModified;
    }

    public static void recordModificationDateForKey(String key) {
        Date now = new Date(System.currentTimeMillis());
        // MyApp.preferences must already be set; commit writes synchronously so a check straight
        // afterwards sees the new time.
        SharedPreferences.Editor editor = MyApp.preferences.edit();
        editor.putLong(key, now.getTime());
        editor.commit();
    }

    public static String getCountryCode() {
        // Locales without a region give an empty string here.
        String countryCode = Locale.getDefault().getCountry();
        return countryCode;
    }

    public static void logGooglePlayServicesVersion(Context context) {
        try {
            // The version code is sent as the event label; when the package is absent, only a
            // stack trace is printed.
            int gplayVersion = context.getPackageManager().getPackageInfo("com.google.android.gms", 0 ).versionCode;
            AGTools.trackAction("GPlay Services", "Version", gplayVersion+"", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
