/*
 * Decides, on each call, which single prompt to queue on the main activity, and records how the
 * user answered it. checkAppVersion is the entry point: it compares the installed version code
 * with the remote store version, then either queues the update prompt or falls through to
 * showNextAlert. showNextAlert throttles by a stored timestamp and clears answers on every
 * thirtieth launch. It then tries the rating prompt and the promotional prompts in a fixed order.
 * Every prompt is built by showAlertDialog and handed to the main activity with a delay, and
 * answering any non-notification prompt chains into showNotifAlert.
 */
package com.landano.myweather;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import helpers.AppFlags;

/**
 * Chooses which one-off prompt to show: update, rating, promotion or notification. It uses prefs
 * flags, timestamps kept by AGTools and remote config values.
 */
public class AlertsManager {

    public static void checkAppVersion(Context context) {
        // Without remote config there is no store version to compare, so the regular chain runs at
        // once.
        if (MyApp.mFirebaseRemoteConfig == null) { showNextAlert(context); return; }
        try {
            int localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int distantVersion = Integer.parseInt(MyApp.mFirebaseRemoteConfig.getString("store_version_code"));
            int minSdk = Integer.parseInt(MyApp.mFirebaseRemoteConfig.getString("store_min_sdk"));
            int sdkVersion = Build.VERSION.SDK_INT;
            // Example: installed versionCode 40, store_version_code 42 and store_min_sdk 21 on a
            // device at SDK 28 take the update path; the same numbers on SDK 19 fall back to
            // showNextAlert. When the update path is taken, showNextAlert is not called on this
            // pass, so if the 23-hour gate holds the update prompt back, no prompt at all is
            // queued.
            if((localVersion < distantVersion) && (sdkVersion >= minSdk))
            {
                showAppUpdateAlert();
            }
            else {
                showNextAlert(context);
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            // If the package lookup fails or a remote config value is not a number (an empty one,
            // say), the update check is skipped and the regular chain still runs.
            e.printStackTrace();
            showNextAlert(context);
        }
    }

    /**
     * Returns true when it queued a promotional prompt or took the rating path. Returns false when
     * throttled, when preferences or remote config are missing, when promotional prompts are
     * disabled, or when all three promotional keys are already set.
     */
    public static boolean showNextAlert(Context context) {
        AGTools.logd("MyApp", "MyApp manageAlerts()");
        // Without remote config the minimum gap between passes falls back to 30.
        int alertDelay = MyApp.mFirebaseRemoteConfig != null ? (int) MyApp.mFirebaseRemoteConfig.getLong("min_alert_delta") : 30;
        boolean alertDelayOK = AGTools.isKeyModifiedSinceMoreThanXSeconds("lastAlertDate", alertDelay);
        if (alertDelayOK) {
            AGTools.logd("MyApp", "MyApp manageAlerts() isLastAlertOlderThanXSeconds OK");
            String resource;
            String message;
            String button1;
            String button2;
            String button3;
            String url;
            String key;
            SharedPreferences.Editor editor;

            if(MyApp.preferences == null) return false;

            // The lastAlertDate timestamp is recorded as soon as the gate passes and preferences
            // exist, even if later checks queue nothing, so the next pass always waits the full
            // gap again.
            editor = MyApp.preferences.edit();

            // Update the time of the last alert displayed
            AGTools.recordModificationDateForKey("lastAlertDate");

            // counter is stored as a string; a missing value reads as "0".
            int alertNumber = Integer.parseInt(MyApp.preferences.getString("counter", "0"));

            // With counter 0 (missing) or 60, the answers below are cleared so those prompts can
            // return; with 61 nothing changes. Keys outside this list, radioAlertAccepted,
            // weAlertAccepted and applicationRated among them, keep their values.
            if (alertNumber % 30 == 0) { // Every 30 launches
                // Reset all alerts acceptances
                editor.putBoolean("catalogAlertAccepted", false);
                editor.putBoolean("meteoAlertAccepted", false);
                editor.putBoolean("jsAlertAccepted", false);
                editor.putBoolean("hbAlertAccepted", false);
                editor.putBoolean("facebookAlertAccepted", false);
                editor.putBoolean("notifAlertAccepted2", false);
                editor.putBoolean("updateAlertAccepted", false);
                // Committed before the checks below, so they read the cleared values on this same
                // pass.
                editor.commit();
            }

            // The delays below come only from remote config; without it the pass ends after the
            // timestamp and the reset.
            if(MyApp.mFirebaseRemoteConfig == null) return false;
            // This is the delay handed to showDelayedAlert for each of the three promotional
            // prompts.
            int normalAlertDelay = (int) MyApp.mFirebaseRemoteConfig.getLong("normal_alert_delay");
            int ratingAlertDelay = (int) MyApp.mFirebaseRemoteConfig.getLong("rating_alert_delay");
            int alertDelay2 = ratingAlertDelay;
            // On the first launch (counter 1), the rating delay is read from a separate remote
            // value.
            if (alertNumber == 1) {
                alertDelay2 = (int) MyApp.mFirebaseRemoteConfig.getLong("first_launch_rating_alert_delay");
            }
            AGTools.logd("AlertsManager alertDelay normalAlertDelay "+normalAlertDelay);
            AGTools.logd("AlertsManager alertDelay ratingAlertDelay  "+alertDelay2);

            // The rating prompt takes precedence whenever the app is not marked rated and the main
            // activity asks for it; without a main activity nothing is shown.
            if(!MyApp.preferences.getBoolean("applicationRated", false) && (MyApp.mainActivity == null || MyApp.mainActivity.shouldAskForRating())) {
                if(MyApp.mainActivity != null) MyApp.mainActivity.displayGoogleRatingAlert();
                return true;
            } else if (!AppFlags.promoAlertsDisabled) {

                if (!MyApp.preferences.getBoolean("catalogAlertAccepted", false)) {
                    AGTools.trackAction("manageAlerts", "displayCatalogAlert", "", 0);
                    // Any platform other than the exact string "Amazon App-Shop" gets the market
                    // link form.
                    String link = MyApp.platform.equals("Amazon App-Shop") ?
                            "http://www.amazon.com/gp/mas/dl/android?p=com.landano.worldexplorer&showAll=1" :
                            "market://search?q=pub:Example%20Publisher";
                    resource = context.getResources().getString(R.string.catalog_alert_title);
                    message = context.getResources().getString(R.string.catalog_alert_message);
                    button1 = "OK !";
                    button2 = context.getResources().getString(R.string.dont_ask_again);
                    button3 = context.getResources().getString(R.string.later);
                    url = link;
                    key = "catalogAlertAccepted";
                    // Whichever of the positive or negative answer the user picks sets this key to
                    // true, which moves the chain on to the next prompt.
                    showAlertDialog(resource, message, button1, button2, button3, url, key, normalAlertDelay);
                    return true;
                }

                // If catalog accepted, show radio alert
                if (!MyApp.preferences.getBoolean("radioAlertAccepted", false)) {
                    AGTools.trackAction("manageAlerts", "displayRadioAlert", "", 0);
                    String link = MyApp.platform.equals("Amazon App-Shop") ?
                            "amzn://apps/android?p=com.tasmanic.radio.fm" :
                            "market://details?id=com.tasmanic.radio.fm";
                    resource = context.getResources().getString(R.string.radio_alert_title);
                    message = context.getResources().getString(R.string.radio_alert_message);
                    button1 = "OK !";
                    button2 = context.getResources().getString(R.string.dont_ask_again);
                    button3 = context.getResources().getString(R.string.later);
                    url = link;
                    key = "radioAlertAccepted";
                    showAlertDialog(resource, message, button1, button2, button3, url, key, normalAlertDelay);
                    return true;
                }

                // If catalog and radio accepted, show WE free alert
                if (!MyApp.preferences.getBoolean("weAlertAccepted", false)) {
                    AGTools.trackAction("manageAlerts", "displayWEfreeAlert", "", 0);
                    String link = MyApp.platform.equals("Amazon App-Shop") ? (
                                    "amzn://apps/android?p=com.landano.worldexplorer"
                            ) :
                            "market://details?id=com.landano.worldexplorer";
                    resource = context.getResources().getString(R.string.we_free_alert_title);
                    message = context.getResources().getString(R.string.we_free_alert_message);
                    button1 = "OK !";
                    button2 = context.getResources().getString(R.string.dont_ask_again);
                    button3 = context.getResources().getString(R.string.later);
                    url = link;
                    key = "weAlertAccepted";
                    showAlertDialog(resource, message, button1, button2, button3, url, key, normalAlertDelay);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses MyApp.theContext, not a caller's context. The gate is 23 × 60 × 60 = 82800 seconds. The
     * timestamp is recorded before the dialog is built, so a second call within that window queues
     * nothing.
     */
    public static void showAppUpdateAlert()
    {
        Context context = MyApp.theContext;
        if(AGTools.isKeyModifiedSinceMoreThanXSeconds("updateAlertDate", 23 * 60 * 60))
        {
            AGTools.trackAction("manageAlerts", "displayAppUpdateAlert", "0", 0);
            AGTools.recordModificationDateForKey("updateAlertDate");
            String resource = context.getResources().getString(R.string.update_alert_title);
            String message = context.getResources().getString(R.string.update_alert_message);
            String button1 = context.getResources().getString(R.string.update);
            String button2 = "";
            String button3 = context.getResources().getString(R.string.later);
            // The link is MyApp.appStoreRootURL followed by the package name. Unless it contains
            // facebook or twitter, showAlertDialog opens it with a view intent.
            String url = MyApp.appStoreRootURL+context.getPackageName();
            String key = "updateAlertAccepted";
            showAlertDialog(resource, message, button1, button2, button3, url, key, 0);
        }
    }

    /**
     * Thanks a paid user once: the flag is saved so the dialog is not shown again.
     */
    public static void showGoldAlert(Context context) {
        AGTools.trackAction("manageAlerts", "displayGoldAlert", "", 0);
        new AlertDialog.Builder(context)
                .setTitle(R.string.gold_alert_title)
                .setMessage(R.string.gold_alert_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Both the in-memory flag and the stored preference are set, so the current session and
        // later launches both see the dialog as already shown.
        MyApp.goldAlertDisplayed = true;
        MyApp.preferences.edit().putBoolean("goldAlertDisplayed", true).commit();
    }

    public static void showNotifAlert() {
        // The gate is 15 × 60 × 60 = 54000 seconds. The timestamp is recorded only when the prompt
        // is actually queued, so a call that shows nothing does not restart the wait.
        if(AGTools.isKeyModifiedSinceLessThanXSeconds("notifAlertDate", 15 * 60 * 60)) return;
        Context context = MyApp.theContext;
        boolean didAcceptBefore = MyApp.preferences.getBoolean("notifAlertAccepted2", false);
        boolean isNotifDisabled = !AGTools.areNotificationsSystemEnabled(context);
        int alertDelay = MyApp.mFirebaseRemoteConfig != null ? (int) MyApp.mFirebaseRemoteConfig.getLong("notif_alert_delay") : 0;
        // Queued only when the user has never pressed the negative button here and AGTools reports
        // notifications as disabled at the system level.
        if(!didAcceptBefore && isNotifDisabled) {
            AGTools.trackAction("manageAlerts", "displayNotifAlert", "", 0);
            AGTools.recordModificationDateForKey("notifAlertDate");
            String link = "notif url";
            // The key contains "notif", so in showAlertDialog the positive button opens the device
            // app settings instead of the link, and no answer to this dialog chains back into
            // showNotifAlert.
            showAlertDialog(context.getResources().getString(R.string.notifs_alert_title),
                    context.getResources().getString(R.string.notifs_alert_message),
                    context.getResources().getString(R.string.enable),
                    context.getResources().getString(R.string.no),
                    context.getResources().getString(R.string.later),
                    link,
                    "notifAlertAccepted2",
                    alertDelay);
        }
    }

    // Display an alert dialog with a title, a message, 3 buttons and store the required acceptance
    private static void showAlertDialog(final String resource, String message, final String button1, final String button2,  final String button3, final String url, final String key, int alertDelay) {
        AGTools.logd("MyApp", "MyApp showAlertWithTitleMessageButton1Button2Button3andUrlForKey");
        // Every dialog is built on MyApp.theContext. One editor is taken per dialog and committed
        // from whichever button handler runs.
        final Context context = MyApp.theContext;
        final SharedPreferences.Editor editor = MyApp.preferences.edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(resource)
                .setMessage(message)
                .setPositiveButton(button1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AGTools.logd("MyApp", "Positive");
                        // Routing goes by substring. A URL containing facebook or twitter opens
                        // that app through AGTools, a key containing notif opens the device
                        // settings, and anything else is sent as a view intent.
                        if (url.contains("facebook")) {
                            AGTools.openFacebook(MyApp.mainActivity);
                        } else if (url.contains("twitter")) {
                            AGTools.openTwitter(MyApp.mainActivity);
                        } else if (key.contains("notif")) {
                            AGTools.openDeviceAppSettings(MyApp.mainActivity);
                        } else {
                            Intent goToarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                context.startActivity(goToarket);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(context, R.string.cannot_connect_message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The positive answer marks only non-notification keys, so a notification
                        // prompt accepted while notifications stay off can be queued again once
                        // its 15-hour gate passes. Other prompts then chain into showNotifAlert,
                        // which applies its own checks.
                        if(!key.contains("notif")) {
                            editor.putBoolean(key, true);
                            editor.commit();
                            showNotifAlert();
                        }
                    }
                })
                .setNegativeButton(button2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AGTools.logd("MyApp", "Negative");
                        // The negative answer marks every key, the notification one included. The
                        // notification prompt then stays hidden until the thirtieth-launch reset
                        // in showNextAlert clears notifAlertAccepted2.
                        editor.putBoolean(key, true);
                        editor.commit();

                        if(!key.contains("notif")) {
                            showNotifAlert();
                        }
                    }
                })
                .setNeutralButton(button3, new DialogInterface.OnClickListener() {
                    // The neutral answer stores nothing, so the same prompt can come back on a
                    // later pass.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AGTools.logd("MyApp", "Neutral");

                        if(!key.contains("notif")) {
                            showNotifAlert();
                        }
                    }
                });
        
        // Nothing is shown by this method itself; the builder, the delay and the key are passed to
        // MyApp.mainActivity.showDelayedAlert.
        MyApp.mainActivity.showDelayedAlert(builder, alertDelay, key);
    }

}
