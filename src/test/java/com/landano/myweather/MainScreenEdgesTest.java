/*
 * Drives the main activity under Robolectric through edge cases: the Back key, a launch with no
 * active network, the two help dialogs opened by id, and the static rule that picks the current
 * conditions' background colour from a weather code, an hour and the sun times. Each test builds
 * its own activity. The tests that read started intents first empty the shadow's queue of started
 * activities, so they check only the intent the action under test produces.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Back, no network, the help dialogs and the rule of the current conditions' background colour. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenEdgesTest {

    @Test
    public void backKeySendsHomeAndKeepsTheActivity() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        // getNextStartedActivity removes the intent it returns, so looping until null empties the
        // queue and the read after Back sees only the home intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the launch started
        }
        // A true return means the activity consumed Back. With the checks below, this shows it
        // goes to the home screen through a new-task intent and stays alive instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsAlertWhoseButtonQuits() {
        TestApp.grantLocation();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection when the
        // activity is set up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyWeatherActivity activity = Robolectric.buildActivity(MyWeatherActivity.class).setup().get();
        TestApp.idle(1000);

        AlertDialog alert = null;
        // Every dialog shown so far is scanned, because other dialogs may be up as well; the alert
        // is found by its title, and the last match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "No internet connection".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                alert = (AlertDialog) dialog;
        }
        assertNotNull(alert);
        assertFalse(activity.isFinishing());
        // The positive button is the only action taken, so the finishing state checked after it
        // comes from that click.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertTrue(activity.isFinishing());
    }

    /** Dialogs 1 and 2: their titles, and "learn more" opens help_url for the locale (fr_CA gives fr-ca). */
    @Test
    @Config(qualifiers = "fr-rCA")
    public void helpDialogsOpenHelpForTheLocale() {
        MyWeatherActivity activity = Robolectric.buildActivity(MyWeatherActivity.class).setup().get();
        // The placeholders %lang% and %region% take the language and the region of the fr-rCA
        // qualifier, both lower-cased.
        String help = activity.getString(R.string.help_url).replace("%lang%", "fr").replace("%region%", "ca");
        // Each pair holds a dialog id, passed to the framework's showDialog, and the resource of
        // the title that dialog must show.
        int[][] dialogs = {{1, R.string.cannot_connect_title}, {2, R.string.billing_not_supported_title}};
        for (int[] dialog : dialogs) {
            activity.showDialog(dialog[0]);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(dialog[1]), String.valueOf(shadowOf(shown).getTitle()));
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // drop earlier starts
            }
            // The negative button is clicked only after the queue has been emptied, so the next
            // started intent is the one it opens.
            shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestApp.idle(100);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(help, opened.getDataString());
        }
    }

    /** Day, sunrise and sunset, night, and the grey of cloudy codes by day only (sunrise 6, sunset 18 unless said). */
    @Test
    public void backgroundColourFollowsTheSunAndTheClouds() {
        String day = "#279cdf", night = "#00356d", sunrise = "#36abc8", sunset = "#544467", sunset2 = "#31325e";
        String gray1 = "#849cab", gray2 = "#647e91";
        assertEquals(day, CurrentConditionsView.getBackgroundBasecolor("113d", 12, 6, 18));
        // 7.2 is 1.2 hours after a sunrise of 6 and still gets the sunrise colour, and 5, an hour
        // before it, gets it too; 17, an hour before a sunset of 18, gets the sunset colour, and
        // 19, an hour after, gets the second sunset colour.
        assertEquals(sunrise, CurrentConditionsView.getBackgroundBasecolor("113d", 7.2, 6, 18));
        assertEquals(sunrise, CurrentConditionsView.getBackgroundBasecolor("113n", 5, 6, 18));
        assertEquals(sunset, CurrentConditionsView.getBackgroundBasecolor("113d", 17, 6, 18));
        assertEquals(sunset2, CurrentConditionsView.getBackgroundBasecolor("113n", 19, 6, 18));
        assertEquals(night, CurrentConditionsView.getBackgroundBasecolor("113n", 23, 6, 18));
        assertEquals(night, CurrentConditionsView.getBackgroundBasecolor("113n", 3, 6, 18));
        // shared bounds: the later rule wins (part of day -0.1 sunrise, 1 and 1.2 sunset2)
        assertEquals(sunrise, CurrentConditionsView.getBackgroundBasecolor("113n", -1, 0, 10));
        assertEquals(sunset2, CurrentConditionsView.getBackgroundBasecolor("113d", 10, 0, 10));
        assertEquals(sunset2, CurrentConditionsView.getBackgroundBasecolor("113n", 12, 0, 10));
        // cloudy codes, day or night suffix dropped, grey only between sunrise and sunset
        assertEquals(gray1, CurrentConditionsView.getBackgroundBasecolor("296d", 12, 6, 18));
        // "143" has no d or n suffix and is still read as a cloudy code; at 7.2 the grey replaces
        // the sunrise colour that the clear code 113 gets at the same hour.
        assertEquals(gray1, CurrentConditionsView.getBackgroundBasecolor("143", 7.2, 6, 18));
        // Near sunset a cloudy code takes the second grey instead of the sunset colour.
        assertEquals(gray2, CurrentConditionsView.getBackgroundBasecolor("308d", 17, 6, 18));
        // Outside the hours from sunrise to sunset, cloudy codes keep the sky colours: 23 gives
        // night and 5 gives sunrise.
        assertEquals(night, CurrentConditionsView.getBackgroundBasecolor("296n", 23, 6, 18));
        assertEquals(sunrise, CurrentConditionsView.getBackgroundBasecolor("389n", 5, 6, 18));
    }
}
