/*
 * Checks what AVAdMobManager does to the shared MobileAds state and to the requests it builds. It
 * covers start-up and its log, and the request configuration set from tfcd, mcar and age. It also
 * covers the npa extra derived from age and consent, volume and muting, and the uncaught-exception
 * handler the manager installs. Apart from the Initialise tests, every test passes a null
 * activity, and callbacks are recorded by GameCallbacks.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVAdMobManagerTest {
    /** A mediation network's adapter, whose extras the game hands in. */
    public static class OtherNetworkAdapter implements MediationExtrasReceiver {
    }

    private final GameCallbacks game = new GameCallbacks(false);

    private AVAdMobManager newManager(Activity activity) {
        return new AVAdMobManager(activity, game.as(ManagerCallbacks.class));
    }

    @Test
    public void initialiseStartsTheSdkAndReportsOnInitialised() {
        // Initialise reports OnInitialised once the SDK has started, which needs an idle.
        newManager(Robolectric.buildActivity(Activity.class).setup().get()).Initialise();
        GameCallbacks.idle();

        assertEquals(Arrays.asList("OnInitialised()"), game.calls);
        // Initialise logs each adapter's class name and status, and ShadowLog keeps every Log call
        // so the test can check it.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("ADAPTER: " + AdMobAdapter.class.getName()) && log.msg.contains("STATUS: READY")));
    }

    @Test
    public void initialiseWithoutAnActivityLogsAnErrorAndCallsNothing() {
        // With a null activity, Initialise logs only an error and OnInitialised does not come.
        newManager(null).Initialise();
        GameCallbacks.idle();

        assertTrue(game.calls.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.msg.contains("activity is null")));
    }

    @Test
    public void setRequestConfigWithAgeSetsTheGlobalConfiguration() {
        // True tfcd and mcar with age 10 give the child-directed tag and the PG rating; the device
        // IDs pass through in order.
        newManager(null).SetRequestConfig(true, true, new String[] {"device-1", "device-2"}, 10);

        RequestConfiguration config = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, config.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_PG, config.getMaxAdContentRating());
        assertEquals(Arrays.asList("device-1", "device-2"), config.getTestDeviceIds());
    }

    @Test
    public void ageGivesTheChildDirectedTagAndTheContentRating() {
        AVAdMobManager manager = newManager(null);
        // Ages are paired by index with tags and ratings: -1 gives unspecified and G, 6 gives true
        // and G, 7 gives true and PG, 12 gives true and T, 13 gives false and T, and 16 gives
        // false and MA.
        int[] ages = {-1, 6, 7, 12, 13, 16};
        int t = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, f = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, u = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        int[] tags = {u, t, t, t, f, f};
        String[] ratings = {"G", "G", "PG", "T", "T", "MA"};
        for (int i = 0; i < ages.length; i++) {
            // Each call replaces the earlier configuration, so the values are read right after it.
            manager.SetRequestConfig(true, true, null, ages[i]);
            assertEquals("tag at age " + ages[i], tags[i], MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
            assertEquals("rating at age " + ages[i], ratings[i], MobileAds.getRequestConfiguration().getMaxAdContentRating());
        }

        // Without tfcd and mcar the age is not used.
        manager.SetRequestConfig(false, false, null, 6);
        assertEquals(u, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertEquals("", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    @Test
    public void adRequestCarriesConsentAndTheAdaptersExtras() {
        AVAdMobManager manager = newManager(null);
        // Age 20 with consent asks for personalised ads.
        manager.SetUserAge(20);
        manager.SetConsentStatus(true, true);
        Bundle otherExtras = new Bundle();
        otherExtras.putString("gdpr", "1");
        manager.SetAdapterExtras(OtherNetworkAdapter.class, otherExtras);

        AdRequest request = manager.GetAdRequest("Test").build();

        // An npa of "0" asks AdMob for personalised ads; "1" would ask for non-personalised ones.
        assertEquals("0", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // Extras set for another adapter reach the request as the same Bundle object, keyed by
        // that adapter's class.
        assertSame(otherExtras, request.getNetworkExtrasBundle(OtherNetworkAdapter.class));
    }

    @Test
    public void ageAndConsentGiveNpaAndConsentForAge() {
        AVAdMobManager manager = newManager(null);
        // Each age is paired by index with a consent. npa is "0" and GetConsentForAge is true only
        // where consent is given at age -1 or 13; age 12 gives "1" and false even with consent.
        int[] ages = {-1, -1, 12, 13, 13};
        boolean[] consents = {true, false, true, true, false};
        List<String> found = new ArrayList<>();
        for (int i = 0; i < ages.length; i++) {
            manager.SetUserAge(ages[i]);
            manager.SetConsentStatus(false, consents[i]);
            found.add(manager.GetAdRequestBundle().getString("npa") + "/" + manager.GetConsentForAge());
        }
        assertEquals(Arrays.asList("0/true", "1/false", "1/false", "0/true", "1/false"), found);
    }

    @Test
    public void volumeAndMuting() {
        AVAdMobManager manager = newManager(null);
        // A volume of 0.5 is passed through and leaves the app unmuted.
        manager.SetVolume(0.5f);
        assertEquals(0.5f, MobileAds.getAppVolume(), 0f);
        assertFalse(MobileAds.isAppMuted());

        // Zero volume mutes the app.
        manager.SetVolume(0f);
        assertTrue(MobileAds.isAppMuted());

        // SetMuted(false) lifts the mute that zero volume set.
        manager.SetMuted(false);
        assertFalse(MobileAds.isAppMuted());
    }

    @Test
    public void uncaughtExceptionsStillReachThePreviousHandler() throws Exception {
        // The default handler is process-wide, so the original is saved here and restored in
        // finally for the other tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> received = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> received.add(e));
            // The plugin's handler replaces the recording one as the default and is read back here
            // so it can be called directly.
            newManager(null).SetAdsUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            Throwable fromWorker = new RuntimeException("worker");
            // This call comes from a worker thread rather than the main one.
            Thread worker = new Thread(() -> handler.uncaughtException(Thread.currentThread(), fromWorker));
            worker.start();
            worker.join();

            Throwable fromWebView = new RuntimeException("web view");
            // A main-thread exception whose only frame names an org.chromium class.
            fromWebView.setStackTrace(new StackTraceElement[] {new StackTraceElement("org.chromium.Renderer", "draw", "webview.java", 1)});
            handler.uncaughtException(Looper.getMainLooper().getThread(), fromWebView);

            Throwable noStack = new RuntimeException("no stack");
            // An exception with no stack frames at all.
            noStack.setStackTrace(new StackTraceElement[0]);
            handler.uncaughtException(Looper.getMainLooper().getThread(), noStack);

            // All three reach the previous handler, in order.
            assertEquals(Arrays.asList(fromWorker, fromWebView, noStack), received);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
