/*
 * Drives the main screen through repeated launches with TestApp.launch and reads dialogs from
 * Robolectric's ShadowDialog list, which keeps every dialog shown in the current test, so title
 * counts add up across launches rather than starting again at zero. The first test marks the full
 * version as owned through TestPurchases and resets it and AppFlags.hasPaid in finally, since both
 * are static. The second test reads the "npa" extra of MyWeatherActivity.buildAdRequest before and
 * after each consent answer, which answerConsent gives by clicking the latest consent dialog.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import com.android.billingclient.api.TestPurchases;
import helpers.AppFlags;
import helpers.ConsentHelper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The remote config fetch after each resume, the paid user's gold alert and the ad consent. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigConsentTest {

    /** The fetch stores the shipped values; a paid user is thanked once, from the second launch on. */
    @Test
    public void fetchStoresValuesAndThanksAPaidUserOnce() throws Exception {
        // Set before the first launch so that every launch in this test already sees the product
        // as owned.
        TestPurchases.ownFullVersion();
        try {
            ActivityController<MyWeatherActivity> first = launch();
            assertEquals("FR,BE", MyApp.preferences.getString("gold_notif_countries", null));
            assertTrue(MyApp.preferences.contains("display_noon_notif"));
            assertFalse(MyApp.preferences.getBoolean("display_noon_notif", true));
            // The first launch's consent dialog is answered here; the next assert shows that no
            // gold alert appeared on this launch, even for a paid user.
            answerConsent(true);
            String gold = first.get().getString(R.string.gold_alert_title);
            assertEquals(0, dialogsTitled(gold).size());
            first.pause().stop().destroy();

            ActivityController<MyWeatherActivity> second = launch();
            // The count covers all launches, so 1 here means the second launch showed the alert,
            // and it also stores goldAlertDisplayed.
            assertEquals(1, dialogsTitled(gold).size());
            assertTrue(MyApp.preferences.getBoolean("goldAlertDisplayed", false));
            second.pause().stop().destroy();

            // A third launch adds no alert, so the count stays at 1.
            launch();
            assertEquals(1, dialogsTitled(gold).size());
        } finally {
            // Runs even when an assert fails, so later tests start unpaid.
            TestPurchases.clear();
            AppFlags.hasPaid = false;
        }
    }

    /** Consent is asked on the first launch only; ads are non-personalised ("npa") until the user consents. */
    @Test
    public void consentAskedOnceAndAdsWithoutItAreNonPersonalised() throws Exception {
        ActivityController<MyWeatherActivity> first = launch();
        String consent = first.get().getString(R.string.consent_title);
        assertEquals(1, dialogsTitled(consent).size());
        for (int i = 0; i < 2; i++) { // Home and back with the dialog unanswered: no second one
            // Each pass is a full background and foreground cycle; the 1500 ms idle lets work
            // posted on resume run before the count is taken.
            first.pause().stop().restart().start().resume().postResume();
            TestApp.idle(1500);
        }
        assertEquals(1, dialogsTitled(consent).size());
        // While consent is unanswered, the request already carries npa = 1.
        assertEquals("1", MyWeatherActivity.buildAdRequest().extras.getString("npa"));
        answerConsent(false);
        assertEquals("1", MyWeatherActivity.buildAdRequest().extras.getString("npa"));
        first.pause().stop().destroy();

        MyWeatherActivity second = launch().get();
        // With an answer stored, the second launch shows no new dialog; the privacy menu item then
        // opens a second one.
        assertEquals(1, dialogsTitled(consent).size());
        second.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy_settings));
        assertEquals(2, dialogsTitled(consent).size());
        answerConsent(true);
        // After consenting, the request has no npa key at all, so getString returns null.
        assertNull(MyWeatherActivity.buildAdRequest().extras.getString("npa"));
    }

    private static ActivityController<MyWeatherActivity> launch() throws Exception {
        return TestApp.launch(48.8566, 2.3522);
    }

    /** Answers the open consent dialog. */
    private static void answerConsent(boolean personalised) {
        String title = MyApp.mainActivity.getString(R.string.consent_title);
        List<AlertDialog> asked = dialogsTitled(title);
        // Takes the last dialog with that title, since dialogs from earlier launches stay in the
        // list.
        AlertDialog dialog = asked.get(asked.size() - 1);
        assertTrue(dialog.isShowing());
        dialog.getButton(personalised ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before the stored consent is read.
        TestApp.idle(0);
        assertEquals(personalised, ConsentHelper.hasPersonalizedConsent());
    }

    private static List<AlertDialog> dialogsTitled(String title) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null" instead of throwing, so untitled
            // dialogs are simply skipped.
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }
}
