/*
 * Checks the toolbar menu of the main activity. The notifications item flips a static flag, its
 * stored preference and its check mark together, and toasts the new state. The mail items each
 * open a chooser around a send intent, the link items open view intents, and privacy settings
 * shows a consent dialog. Items are selected through the toolbar menu's performIdentifierAction,
 * and PaidTest reuses these package-visible helpers.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import androidx.appcompat.widget.Toolbar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The notifications toggle and the links of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void reset() {
        MyApp.notificationsAllowed = true;
    }

    static Menu menu(MyWeatherActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.mainToolbar)).getMenu();
    }

    /** Selects the item as a tap in the toolbar's menu does. */
    static void select(MyWeatherActivity activity, int id) {
        // performIdentifierAction returns true only when an item with that id is found and its
        // action runs, so a missing or hidden item fails here.
        assertTrue(menu(activity).performIdentifierAction(id, 0));
        TestApp.idle(100);
    }

    @Test
    public void notificationsToggleFlipsFlagPreferenceAndCheck() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        MenuItem item = menu(activity).findItem(R.id.action_notifications);
        assertTrue(item.isChecked());

        select(activity, R.id.action_notifications);
        assertFalse(MyApp.notificationsAllowed);
        // Each read uses the opposite default, so a missing key fails and only the stored value
        // can pass.
        assertFalse(MyApp.preferences.getBoolean("notificationsAllowed", true));
        assertFalse(item.isChecked());
        assertEquals("Notifications -> OFF", ShadowToast.getTextOfLatestToast());

        select(activity, R.id.action_notifications);
        assertTrue(MyApp.notificationsAllowed);
        assertTrue(MyApp.preferences.getBoolean("notificationsAllowed", false));
        assertTrue(item.isChecked());
        assertEquals("Notifications -> ON", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailItemsOpenAChooserOfSendIntents() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        for (int id : new int[] {R.id.action_recommend, R.id.action_contact, R.id.action_newsletter}) {
            select(activity, id);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the chooser started by that pass's item.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            if (id == R.id.action_contact) {
                // Only the contact mail has its subject checked, for the words "free version".
                assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("free version"));
            }
        }
    }

    @Test
    public void linkItemsOpenTheirPagesAndPrivacySettingsAsksConsent() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        int[] ids = {R.id.action_facebook, R.id.action_twitter, R.id.action_terms, R.id.action_privacy, R.id.action_catalog};
        // pages[i] must be a substring of the data of the intent opened by ids[i], so both arrays
        // must keep the same order and length.
        String[] pages = {"facebook", "twitter", "Terms", "Privacy", "market://search"};
        for (int i = 0; i < ids.length; i++) {
            select(activity, ids[i]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().contains(pages[i]));
        }

        // The latest dialog is read both before and after, so a dialog shown earlier cannot pass
        // as the consent dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        select(activity, R.id.action_privacy_settings);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, consent);
        assertTrue(consent.isShowing());
        assertEquals(activity.getString(R.string.consent_title), shadowOf(consent).getTitle());
    }
}
