/*
 * Robolectric tests of the banner, the interstitial and the in-house ad, each launching the main
 * screen at the same coordinates. The banner test checks that the banner sits in adMobLayout once
 * billing has answered, that each refresh replaces it and clears the old banner's listener, and
 * that a scroll hides it for good through a stored flag. The interstitial test counts openings
 * from Analytics log lines and backdates the last showing to make one due. The in-house ad test
 * clicks the ad and routes its counting request through a proxy selector.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The banner, the interstitial and the in-house ad, for an unpaid user. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerShownOnceBillingAnsweredThenGoneForGoodAfterAScroll() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        // This is checked first, because the banner checks below rely on billing having answered.
        assertTrue(activity.inappResponseReceived);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertSame(activity.favoriteLayout.adMobLayout, activity.adView.getParent());
        // each refresh loads a banner in place of the last one, which is destroyed: its listener is gone
        View first = activity.adView;
        for (int i = 0; i < 2; i++) {
            LocationObject before = activity.favoriteLayout.loc;
            MenuTest.select(activity, R.id.action_refresh_actual);
            // The test waits for a new location object with its weather list, because a refresh
            // replaces loc rather than filling in the old object.
            TestApp.waitUntil(() -> activity.favoriteLayout.loc != before && activity.favoriteLayout.loc.wdWeatherArrayList != null);
        }
        // A single child after two refreshes shows that old banners are removed, not stacked.
        assertEquals(1, activity.favoriteLayout.adMobLayout.getChildCount());
        assertSame(activity.adView, activity.favoriteLayout.adMobLayout.getChildAt(0));
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        // adListener is private, so it is read by reflection.
        Field listener = AdView.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        assertNull(listener.get(first));

        ScrollView scroll = activity.favoriteLayout.dailyAndHourlyWeatherScrollView;
        scroll.scrollTo(0, 10);
        // Robolectric draws no frame, so the scroll event a frame would send is sent here.
        Method frame = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        frame.setAccessible(true);
        frame.invoke(scroll.getViewTreeObserver());
        assertEquals(View.GONE, activity.adView.getVisibility());
        // The stored flag must outlast the refresh below, where the same banner stays hidden and
        // no child is added.
        assertTrue(MyApp.preferences.getBoolean("noMoreBannerAds", false));

        View banner = activity.adView;
        int adChildren = activity.favoriteLayout.adMobLayout.getChildCount();
        MenuTest.select(activity, R.id.action_refresh_actual);
        TestApp.waitUntil(() -> activity.favoriteLayout.loc.wdWeatherArrayList != null);
        assertSame(banner, activity.adView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(adChildren, activity.favoriteLayout.adMobLayout.getChildCount());
    }

    /**
     * Openings are counted by scanning the Analytics tag's log lines, since the test has no direct
     * handle on the ad.
     */
    private static int interstitialsOpened() {
        int opened = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // contains() is used so that a line carrying other fields around the action still
            // counts.
            if (item.msg.contains("action=interstitial_onAdOpened")) opened++;
        }
        return opened;
    }

    @Test
    public void interstitialShownOnReturnFromSearchOnlyWhenDue() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        int opened = interstitialsOpened(); // the launch shows one when billing answered before the weather
        MenuTest.select(activity, R.id.action_search);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();

        // back at once, twice: the launch's attempt was just now, so a ready ad is not due
        shadowOf(activity).receiveResult(search.intent, 2, null);
        // Each idle lets the posted return handling run before the count is compared.
        TestApp.idle(100);
        shadowOf(activity).receiveResult(search.intent, 2, null);
        TestApp.idle(100);
        assertEquals(opened, interstitialsOpened());

        // the app reads the wall clock, which the looper does not move: date the last one back past the gap
        long gapMs = (long) (MyApp.mFirebaseRemoteConfig.getDouble("interstitial_delta") + 1) * 1000;
        MyApp.preferences.edit().putLong("lastIntersticialDate", System.currentTimeMillis() - gapMs).commit();
        shadowOf(activity).receiveResult(search.intent, 2, null);
        TestApp.idle(100);
        assertEquals(opened + 1, interstitialsOpened());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        // The last Analytics line shows that the opened ad has already been closed by the time the
        // idle ends.
        assertTrue(logs.get(logs.size() - 1).msg.contains("interstitial_onAdClosed"));
    }

    @Test
    public void inHouseAdShowsInTheDataLayoutAndItsClickOpensItsLink() throws Exception {
        MyWeatherActivity activity = TestApp.launchWithWeather(48.8566, 2.3522);
        View ad = activity.favoriteLayout.agAdLinearLayout;
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The ad's grandparent is the scroll view, so the ad sits one container deep inside the
        // scrolling data.
        assertSame(activity.favoriteLayout.dailyAndHourlyWeatherScrollView, ad.getParent().getParent());
        assertEquals(activity.getString(R.string.we360admessage), ((TextView) ad.findViewById(R.id.agAdTextView)).getText().toString());

        // the click also counts itself with a GET: keep it off the network, refused on loopback
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector before = ProxySelector.getDefault();
        // Every non-loopback request is recorded and sent to a loopback proxy, while connections
        // to the proxy itself go direct. connectFailed stays empty so the refused connection
        // raises nothing here.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost().equals("127.0.0.1")) return Collections.singletonList(Proxy.NO_PROXY);
                asked.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            ad.findViewById(R.id.agAdMainLinearLayout).performClick();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(MyApp.appStoreRootURL + "com.landano.worldexplorer360en", link.getDataString());
            // This passes once the counting request has asked for a proxy, whatever its connection
            // then does.
            TestApp.waitUntil(() -> !asked.isEmpty());
        } finally {
            // ProxySelector's default is process-wide, so it is restored here for later tests.
            ProxySelector.setDefault(before);
        }
    }
}
