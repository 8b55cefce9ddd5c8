/*
 * Checks AVAdMobInterstitial on a Robolectric activity through GameCallbacks' recording proxy.
 * SetData and Create load an ad, and Show plays it. The dismissed ad is then dropped and a new one
 * loaded, whether the show closed normally or failed.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AVAdMobInterstitialTest {
    private final GameCallbacks game = new GameCallbacks(false);
    private Activity activity;
    private AVAdMobInterstitial interstitial;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AVAdMobManager(activity, game.as(ManagerCallbacks.class));
        interstitial = new AVAdMobInterstitial(activity, game.as(AVFullscreenContentCallback.class));
    }

    @Test
    public void interstitialIsLoadedShownAndReloadedAfterItCloses() throws Exception {
        interstitial.SetData("interstitial-unit");
        interstitial.Create();
        GameCallbacks.idle();
        // IsReady turns true once idling has delivered the load.
        assertTrue(interstitial.IsReady());

        interstitial.Show();
        GameCallbacks.idle();
        // Show delivers opened, impression, paid event and closed in that order, after the single
        // OnAdLoaded.
        assertEquals(Arrays.asList("OnAdLoaded()", "OnAdOpened()", "OnAdImpression()",
                "OnPaidImpression(1, 1000, USD, " + AdMobAdapter.class.getName() + ", interstitial-unit)", "OnAdClosed()"), game.calls);

        // The dismissed ad is not shown again: until the reload, Show closes at once.
        assertFalse(interstitial.IsReady());
        // With no ad held, Show answers OnAdClosed at once, with no idle needed, so a game that
        // waits for the close can carry on.
        interstitial.Show();
        assertEquals("OnAdClosed()", game.calls.get(5));

        // The reload after the close arrives asynchronously, within five seconds.
        GameCallbacks.runUntil(() -> game.count("OnAdLoaded") == 2, 5000);
    }

    @Test
    public void failedShowIsReportedAndTheNextAdLoaded() throws Exception {
        interstitial.SetData("interstitial-unit");
        interstitial.Create();
        GameCallbacks.idle();

        // Showing on a finished activity fails, and the failure is reported with code 3.
        activity.finish();
        interstitial.Show();
        GameCallbacks.idle();
        assertTrue(game.calls.get(1).startsWith("OnAdFailedToShow(3, "));

        // A failed show also leads to a fresh load.
        GameCallbacks.runUntil(() -> game.count("OnAdLoaded") == 2, 5000);
    }

    @Test
    public void withNothingLoadedShowClosesAtOnce() {
        // An empty unit ID fails the load with code 1, so there is nothing to show.
        interstitial.SetData("");
        interstitial.Create();
        GameCallbacks.idle();
        assertTrue(game.calls.get(0).startsWith("OnAdFailedToLoad(1, "));
        assertFalse(interstitial.IsReady());

        interstitial.Show();
        assertEquals("OnAdClosed()", game.calls.get(1));
    }
}
