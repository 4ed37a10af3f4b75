/*
 * Covers the full-version purchase. An unpaid user who confirms the upgrade alert gets a cancelled
 * purchase and keeps the ads and the upgrade item. A user who owns the full version, set through
 * TestPurchases before launch, gets the paid flag, hidden ads and hidden purchase items, also when
 * the position arrives after billing has answered. The shared static purchase state and paid flag
 * are cleared after each test.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import com.android.billingclient.api.TestPurchases;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The full version, unpaid (the billing stand-in's answer) and paid (set here, by test code only). */
@RunWith(RobolectricTestRunner.class)
public class PaidTest {

    @After
    public void reset() {
        // TestPurchases and AppFlags.hasPaid are both static, so without this a paid state from
        // one test would carry into the next.
        TestPurchases.clear();
        helpers.AppFlags.hasPaid = false;
    }

    @Test
    public void fullVersionAlertUpgradeLaunchesThePurchaseWhichStaysUnpaid() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        MenuTest.select(activity, R.id.action_fullversion);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.full_version_message), shadowOf(alert).getMessage().toString());

        // The positive button launches the purchase, whose outcome shows only as the cancelled
        // toast, so the test polls for that text.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String cancelled = activity.getString(R.string.billing_purchase_cancelled);
        TestApp.waitUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(helpers.AppFlags.hasPaid);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertTrue(MenuTest.menu(activity).findItem(R.id.action_fullversion).isVisible());
    }

    @Test
    public void paidUserGetsNoAdsNorFullVersionAndCatalogItems() throws Exception {
        // Ownership is set before the launch, so the billing check made at startup already sees
        // it.
        TestPurchases.ownFullVersion();
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        TestApp.idle(1000);

        assertTrue(helpers.AppFlags.hasPaid);
        assertEquals(View.GONE, activity.favoriteLayout.agAdLinearLayout.getVisibility());
        // A paid user may have no adView at all, so either null or not visible passes.
        assertTrue(activity.adView == null || activity.adView.getVisibility() != View.VISIBLE);
        assertFalse(MenuTest.menu(activity).findItem(R.id.action_fullversion).isVisible());
        assertFalse(MenuTest.menu(activity).findItem(R.id.action_catalog).isVisible());
        // A paid launch stores manageAll as true in the app's preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(MyApp.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("manageAll", false));
    }

    @Test
    public void paidUserWhoseFixComesAfterTheBillingAnswerGetsNoInHouseAd() throws Exception {
        TestPurchases.ownFullVersion();
        TestApp.startServer();
        TestApp.grantLocation();
        MyWeatherActivity activity = Robolectric.buildActivity(MyWeatherActivity.class).setup().get();
        TestApp.idle(400); // billing answers at 300 ms, the GPSManager looks for a fix from 500 ms on
        assertTrue(helpers.AppFlags.hasPaid);
        // No layout exists yet because no position has been given, while the billing answer has
        // already set the paid flag.
        assertNull(activity.favoriteLayout);
        TestApp.givePosition(48.8566, 2.3522);
        // favoriteLayout is read only after defaultViewHidden is set, so the ad row checked is the
        // one built after the billing answer.
        TestApp.waitUntil(() -> activity.defaultViewHidden);
        assertEquals(View.GONE, activity.favoriteLayout.agAdLinearLayout.getVisibility());
    }
}
