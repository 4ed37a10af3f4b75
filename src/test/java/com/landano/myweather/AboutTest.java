/*
 * Robolectric tests of the about screen opened from the main screen's Settings item. The first
 * test clicks every button and expects each to start the right activity, intent or dialog. The
 * full-version button must finish with code 5, and that result, fed back to the main screen, ends
 * in the purchase-cancelled Toast with hasPaid still false. The second test installs only a
 * browser and checks the paid full-version link and the catalog fallbacks.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The about screen opened from the Settings menu, its buttons and its way back to the purchase. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void settingsOpensAboutWhoseButtonsLeadOnAndFullVersionEndsInThePurchaseFlow() throws Exception {
        MyWeatherActivity main = TestApp.launchWithWeather(48.8566, 2.3522);
        MenuTest.select(main, R.id.action_settings);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AboutActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.requestCode);

        // The about screen is built from the very intent the main screen started, so it gets that
        // intent's extras.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened.intent).setup().get();
        Button fullVersion = about.findViewById(R.id.fullVersionButton);
        assertEquals(about.getString(R.string.fullversion_title), fullVersion.getText().toString());

        about.findViewById(R.id.unitsButton).performClick();
        assertEquals(UnitsSetupActivity.class.getName(),
                shadowOf(about).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // After each click the next started activity is read. A click that starts nothing yields
        // null and fails the test.
        int[] views = {R.id.facebookButton, R.id.newsButton, R.id.catalogButton};
        for (int id : views) {
            about.findViewById(id).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        }
        // contact is sent by the about screen itself, recommend through EmailManager and the main screen
        about.findViewById(R.id.contactButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.recommendButton).performClick();
        Intent recommend = shadowOf(main).getNextStartedActivity();
        // The recommend intent wraps the send intent in EXTRA_INTENT, so the inner intent's action
        // is checked.
        assertEquals(Intent.ACTION_SEND, ((Intent) recommend.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // This dialog is kept so the test can prove that the terms button shows a new dialog
        // rather than leaving an older one as the latest.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.termsButton).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, terms);
        // The title is compared with literal text, not with a string resource.
        assertEquals("Terms and Conditions", shadowOf(terms).getTitle());

        fullVersion.performClick();
        assertTrue(about.isFinishing());
        assertEquals(5, shadowOf(about).getResultCode());
        // Handing the result back to the main screen is what must reach launchPurchaseFlow, whose
        // non-purchase branch shows the Toast waited for below.
        shadowOf(main).receiveResult(opened.intent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        String cancelled = main.getString(R.string.billing_purchase_cancelled);
        // The billing answer arrives later, so the test polls for the Toast. With nothing owned,
        // the flow takes the cancelled branch.
        TestApp.waitUntil(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(helpers.AppFlags.hasPaid);
    }

    /** Without a store app: a paid user's full version opens the listing's web address; the catalog says the store can't be reached. */
    @Test
    public void storeLinksWithoutAStoreAppFallBackInsteadOfCrashing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyWeatherActivity main = TestApp.launchWithWeather(48.8566, 2.3522);
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // so only the browser's web links can open.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // hasPaid is static, so it is reset in finally to keep it from leaking into later tests.
        helpers.AppFlags.hasPaid = true;
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.fullVersionButton).performClick();
            assertEquals("http://play.google.com/store/apps/details?id=com.landano.worldexplorer360en",
                    shadowOf(about).getNextStartedActivity().getDataString());

            about.findViewById(R.id.catalogButton).performClick();
            // No store app resolves the catalog link, so the about screen shows a Toast instead of
            // crashing. The menu's catalog item then shows a second Toast with the cannot-connect
            // text.
            assertEquals(1, ShadowToast.shownToastCount());
            MenuTest.select(main, R.id.action_catalog);
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.cannot_connect_message), ShadowToast.getTextOfLatestToast());
        } finally {
            helpers.AppFlags.hasPaid = false;
        }
    }
}
