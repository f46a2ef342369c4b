/*
 * Tests SingleInterstitial for vendor 1, backed by the PublisherInterstitialAd stub, and vendor 2,
 * backed by the Audience Network stub, on Robolectric's paused main looper. Each test builds ads
 * through build(), whose Listener records every callback into calls, and reads the ad events back
 * from the AdsMsg log through events(). Posted load results run only at idle() or idleFor, so each
 * step is checked before and after the looper runs. Thread.sleep lets the ad's real-time retry and
 * open delays pass first.
 */
package com.common.android.ads.platform.multiple;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
// the library's own clock reads follow Robolectric's clock, so that idleFor passes the 1800 s expiry
@Config(instrumentedPackages = "com.common.android.ads")
public class SingleInterstitialTest {
    /**
     * Copy-on-write because some callbacks, such as openedFailed, which one test polls for while
     * the test thread sleeps, arrive from another thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void vendor1LoadsOnceWithStoreTargetingAndNeverExpires() {
        SingleInterstitial ad = build(1, "dfp-unit");
        ad.preload();
        ad.preload(); // canceled: a load is in flight
        List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("PublisherInterstitialAd");
        assertEquals(1, requests.size());
        // The request carries openInStore=_yes targeting and registers the ad itself as the app
        // event listener, which is how onAppEvent calls reach it.
        assertEquals("loadAd dfp-unit PublisherAdRequest{openInStore=_yes} app events to " + ad, requests.get(0).msg);
        idle();
        assertTrue(ad.isLoaded());
        // An hour passes, twice the vendor 2 expiry, yet vendor 1's ad stays loaded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3600));
        ad.preload(); // canceled: the ad is loaded and never expires
        assertFalse(ad.isAdExpired());
        assertEquals(asList("loaded"), calls);
        assertEquals(asList("ads_request", "ads_loaded"), events("dfp-unit"));
    }

    @Test
    public void vendor2AdExpiresAfter1800s() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clock starts at 0 s, which counts as no load time
        SingleInterstitial ad = build(2, "fan-unit");
        ad.preload();
        idle();
        assertTrue(ad.isLoaded());
        assertEquals(asList("loaded"), calls);
        // Loaded at 1 s, so at 1800 s only 1799 s have passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1799));
        ad.preload(); // canceled: the ad is loaded and still valid
        assertEquals(asList("ads_request", "ads_loaded"), events("fan-unit"));
        // At 1801 s a full 1800 s have passed, which counts as expired.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ad.preload(); // let through: the ad has expired
        idle();
        assertEquals(4, events("fan-unit").size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1800));
        // show() declines an expired ad and drops it, and a new load follows at the next idle.
        assertFalse(ad.show());
        assertFalse(ad.isLoaded());
        idle();
        assertTrue(ad.isLoaded());
        assertEquals(asList("ads_request", "ads_loaded", "ads_request", "ads_loaded", "ads_request", "ads_loaded"), events("fan-unit"));
    }

    @Test
    public void failedLoadIsReportedAndRetriedOnceTheNetworkIsBack() throws InterruptedException {
        // Vendor 1 reports the stub's numeric error code 2, vendor 2 the AdError message.
        checkRetry(1, "dfp-unit", "error code = 2");
        checkRetry(2, "fan-unit", "Network Error");
    }

    private void checkRetry(int vendor, String id, String reason) throws InterruptedException {
        calls.clear();
        SingleInterstitial ad = failOffline(vendor, id);
        // Each failure is reported twice: as no-fill to AdsListener and with the SDK's reason to
        // MkCustomInterstitialListener.
        assertEquals(asList("failed NETWORK_NO_FILL", "failedToLoad " + reason), calls);
        // 500 ms lets the 100 ms retry delay pass in real time; the idle then runs the retry with
        // the network back, so only the second request logs ads_loaded.
        Thread.sleep(500);
        idle();
        assertTrue(ad.isLoaded());
        assertEquals(asList("ads_request", "ads_request", "ads_loaded"), events(id));
    }

    @Test
    public void shownAdOpensUnderTheMaskAndIsReportedClosed300msAfterClosing() {
        for (int vendor = 1; vendor <= 2; vendor++) {
            calls.clear();
            SingleInterstitial ad = build(vendor, "unit-" + vendor);
            // Nothing is loaded yet, so show() declines.
            assertFalse(ad.show());
            Dialog dialog = open(ad);
            assertEquals(asList("loaded", "opened", "expanded"), calls);
            assertEquals(asList("ads_request", "ads_loaded", "ads_showed"), events("unit-" + vendor));
            dialog.cancel();
            idle();
            assertFalse(ad.isLoaded());
            assertFalse(ad.isShowing());
            // The ad stops being loaded and showing at once, but closed and collapsed are still
            // held back.
            assertEquals(3, calls.size());
            // They arrive only once 300 ms of looper time pass.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(asList("loaded", "opened", "expanded", "closed", "collapsed"), calls);
        }
    }

    @Test
    public void adThatDoesNotOpenIn6sIsReportedAndRequestedAgain() throws InterruptedException {
        SingleInterstitial ad = build(1, "dfp-unit");
        ad.preload();
        idle();
        // The vendor 1 stub's show() returns without a dialog over a finishing activity, so the ad
        // never opens.
        activity.finish(); // no dialog is shown over a finishing activity
        // show() still answers true and raises the mask while it waits for the open.
        assertTrue(ad.show());
        assertTrue(masked());
        // Polls for up to 10 s in real time, enough for the 6 s open timeout.
        for (int i = 0; i < 100 && !calls.contains("openedFailed"); i++) {
            Thread.sleep(100);
        }
        assertEquals(asList("loaded", "openedFailed"), calls);
        assertFalse(ad.isLoaded());
        // Idling removes the mask and completes the fresh load requested after the failed open.
        idle();
        assertFalse(masked());
        assertTrue(ad.isLoaded());
        assertEquals(asList("ads_request", "ads_loaded", "ads_request", "ads_loaded"), events("dfp-unit"));
    }

    @Test
    public void adClickIsReported() {
        for (int vendor = 1; vendor <= 2; vendor++) {
            calls.clear();
            Dialog dialog = open(build(vendor, "unit-" + vendor));
            ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
            // Vendor 1's left-application callback is reported as clicked to AdsListener; vendor
            // 2's onAdClicked is not, though both send ads_clicked.
            assertEquals(vendor == 1, calls.contains("clicked"));
            assertEquals(asList("ads_request", "ads_loaded", "ads_showed", "ads_clicked"), events("unit-" + vendor));
        }
    }

    @Test
    public void storeClickOpensTheStorePageOfItsTarget() {
        SingleInterstitial ad = build(1, "dfp-unit");
        // Events named other than click, the empty name included, start nothing.
        ad.onAppEvent("other", "com.example.game");
        ad.onAppEvent("", "com.example.game");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // click opens the store page of the event's data and sends ads_clicked under the ad's unit
        // id.
        ad.onAppEvent("click", "com.example.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertEquals(asList("ads_clicked"), events("dfp-unit"));
    }

    @Test
    public void destroyDropsThePendingRetry() throws InterruptedException {
        SingleInterstitial ad = failOffline(2, "fan-unit");
        Thread.sleep(500); // the retry is now waiting on the main looper
        // destory() runs while the retry is queued; the idle that follows must not load.
        ad.destory();
        idle();
        assertFalse(ad.isLoaded());
        assertEquals(asList("ads_request"), events("fan-unit"));
    }

    @Test
    public void emptyAdUnitIdIsReportedAsNoFillAndRetried() throws InterruptedException {
        for (int vendor = 1; vendor <= 2; vendor++) {
            calls.clear();
            SingleInterstitial ad = build(vendor, "");
            // Shortens the retry delay to 100 ms so the sleep below covers it.
            ad.mReloadInterval = 100;
            // Both stubs throw on an empty id; the throw does not escape preload() but is reported
            // as no-fill, with no ads_request sent.
            ad.preload();
            assertEquals(asList("failed NETWORK_NO_FILL"), calls);
            assertTrue(ShadowLog.getLogsForTag("AdsMsg").isEmpty());
            // An id set before the retry fires lets the retry load.
            ad.setAdUnitID("unit-" + vendor);
            Thread.sleep(500);
            idle(); // the retry loads: the request that threw no longer counts as in flight
            assertTrue(ad.isLoaded());
            // Clears the log so the next vendor's empty-log check sees only its own events.
            ShadowLog.clear();
        }
    }

    /** Builds an ad that retries after 100 ms and fails to load it offline; the network is then back. */
    private SingleInterstitial failOffline(int vendor, String id) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored afterwards.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network both stubs fail the load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SingleInterstitial ad = build(vendor, id);
        ad.mReloadInterval = 100;
        ad.preload();
        // Delivers the failure before the network returns, so the retry meets a connected device.
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return ad;
    }

    /** Loads and shows the ad, with the mask up until it opens; returns the ad's dialog. */
    private Dialog open(SingleInterstitial ad) {
        ad.preload();
        idle();
        assertTrue(ad.show());
        assertTrue(masked());
        idle();
        assertFalse(masked());
        assertTrue(ad.isShowing());
        // Each stub opens its ad as a Dialog, so the latest dialog is this ad's.
        return ShadowDialog.getLatestDialog();
    }

    private SingleInterstitial build(int vendor, String id) {
        Listener listener = new Listener();
        // One Listener serves as both AdsListener and MkCustomInterstitialListener, so calls holds
        // both kinds in a single order.
        return new SingleInterstitial.Builder(activity).setAdListener(listener).setMkCustomInterstitialListener(listener)
                .setAdVendor(vendor).setAdID(id).setIndex(0).build();
    }

    private static void idle() {
        // Runs what is due on the paused main looper without moving its clock; delayed tasks need
        // idleFor.
        shadowOf(getMainLooper()).idle();
    }

    private boolean masked() {
        // The test activity sets no content view, so any child of the content frame is the mask.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0;
    }

    /** The ad events sent for the ad unit id, in order. */
    private static List<String> events(String id) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsMsg")) {
            // Matching the whole suffix keeps ids apart, such as unit-1 from unit-12.
            if (item.msg.endsWith("(id = " + id + ")")) {
                // Keeps the first word: "ads_loaded (id = fan-unit)" gives ads_loaded.
                events.add(item.msg.substring(0, item.msg.indexOf(' ')));
            }
        }
        return events;
    }

    /**
     * Records each callback as a short word, failures with their code or reason, into calls.
     */
    private class Listener implements AdsListener, MkCustomInterstitialListener {
        public void onAdsLoaded(AdType adType) {
            calls.add("loaded");
        }

        public void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
            calls.add("failed " + errorCode);
        }

        public void onAdsClicked(AdType adType) {
            calls.add("clicked");
        }

        public void onAdsExpanded(AdType adType) {
            calls.add("expanded");
        }

        public void onAdsCollapsed(AdType adType) {
            calls.add("collapsed");
        }

        public void onInterstitialAdOpened(SingleInterstitial interstitial) {
            calls.add("opened");
        }

        public void onInterstitialAdOpenedFailed(SingleInterstitial interstitial) {
            calls.add("openedFailed");
        }

        public void onInterstitialAdClosed(SingleInterstitial interstitial) {
            calls.add("closed");
        }

        public void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String reason) {
            calls.add("failedToLoad " + reason);
        }
    }
}
