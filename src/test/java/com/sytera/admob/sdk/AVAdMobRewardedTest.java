/*
 * Checks AVAdMobRewarded on a Robolectric activity in three cases. A show whose reward is earned
 * ends in OnAdComplete. A show closed before its reward ends in a delayed failure, and a Show with
 * nothing loaded fails at once. Every finished show is followed by a new load, and reflection
 * reads the held ad to see the verification options that Show applied.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AVAdMobRewardedTest {
    private final GameCallbacks game = new GameCallbacks(false);
    private AVAdMobRewarded rewarded;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AVAdMobManager(activity, game.as(ManagerCallbacks.class));
        rewarded = new AVAdMobRewarded(activity, game.as(AVFullscreenContentCallback.class));
    }

    /** The ad that the plugin holds, which is let go of once it closes. */
    private RewardedAd heldAd() throws Exception {
        // Reads the private field advert by name, so renaming that field breaks these tests.
        Field advert = AVAdMobRewarded.class.getDeclaredField("advert");
        advert.setAccessible(true);
        return (RewardedAd) advert.get(rewarded);
    }

    @Test
    public void rewardEarnedGivesOnAdCompleteAndAReload() throws Exception {
        // Loads with a user ID and custom data for server-side verification.
        rewarded.SetDataWithServerSideVerification("rewarded-unit", "user-1", "first");
        rewarded.Create();
        GameCallbacks.idle();
        assertTrue(rewarded.IsReady());

        // This update after the load still reaches the ad, because Show applies the latest user ID
        // and custom data.
        rewarded.UpdateServerSideVerification("user-1", "second");
        rewarded.Show();
        // The ad is read before idling, since it is let go once it closes.
        ServerSideVerificationOptions options = heldAd().getServerSideVerificationOptions();
        assertEquals("user-1", options.getUserId());
        assertEquals("second", options.getCustomData());

        GameCallbacks.idle();
        // OnAdComplete follows OnAdClosed, and this rewarded flow reports no OnAdImpression.
        assertEquals(Arrays.asList("OnAdLoaded", "OnAdOpened", "OnPaidImpression", "OnAdClosed", "OnAdComplete"), game.names());
        assertFalse(rewarded.IsReady());

        GameCallbacks.runUntil(rewarded::IsReady, 5000);
    }

    @Test
    public void withNothingLoadedShowFailsWithMinusTwo() {
        // A null unit ID fails the load with code 1.
        rewarded.SetData(null);
        rewarded.Create();
        GameCallbacks.idle();
        assertTrue(game.calls.get(0).startsWith("OnAdFailedToLoad(1, "));

        rewarded.Show();
        // Show with no ad fails at once, without an idle, with code -2 and this message.
        assertEquals("OnAdFailedToShow(-2, Rewarded ad not ready to show!)", game.calls.get(1));
    }

    @Test
    public void closedBeforeTheRewardFailsWithMinusOneAfterThreeSeconds() throws Exception {
        rewarded.SetData("rewarded-unit");
        rewarded.Create();
        GameCallbacks.idle();

        // This stub hook makes the next show close before any reward is earned.
        RewardedAd.closeNextShowBeforeReward();
        rewarded.Show();
        GameCallbacks.idle();
        long closed = System.currentTimeMillis();
        GameCallbacks.runUntil(() -> game.count("OnAdFailedToShow") == 1, 6000);
        // The failure comes about three seconds after the close; 2500 ms leaves room for timing.
        assertTrue(System.currentTimeMillis() - closed >= 2500);
        assertEquals("OnAdFailedToShow(-1, Timeout waiting for UserEarnedReward)", game.calls.get(game.calls.size() - 1));
        assertEquals(0, game.count("OnAdComplete"));

        GameCallbacks.runUntil(rewarded::IsReady, 5000);
    }
}
