/*
 * Plays a whole session in the order a game would. The manager's age, consent and request
 * configuration are set before Initialise. Then a banner, an interstitial and a rewarded ad are
 * each set up, created and waited for before being shown. Each step waits through runUntil on the
 * callback that ends it, while the printing GameCallbacks and ShadowLog put every callback and
 * plugin log line on standard output.
 */
package com.sytera.admob.sdk;

import android.app.Activity;

import com.sytera.admob.sdk.callbacks.AVContentCallback;
import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, as Unity's Java bridge plays it, with Robolectric as the Android host. Not a
 * test: run it with mvn -q test -Dtest=GameExample. It prints each callback and the plugin's log.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        // Sends the plugin's Log calls to standard output as they happen.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Printing is on, so each callback is echoed as it is recorded.
        GameCallbacks game = new GameCallbacks(true);

        System.out.println("== Manager: age, consent, request configuration, start-up");
        AVAdMobManager manager = new AVAdMobManager(activity, game.as(ManagerCallbacks.class));
        manager.SetUserAge(15);
        manager.SetConsentStatus(true, true);
        // This three-argument form passes no age.
        manager.SetRequestConfig(true, true, new String[] {"test-device"});
        manager.Initialise();
        GameCallbacks.runUntil(() -> game.count("OnInitialised") == 1, 5000);

        System.out.println("== Banner at the bottom");
        AVAdMobBanner banner = new AVAdMobBanner(activity, game.as(AVContentCallback.class));
        banner.SetData("example-banner", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth, AVAdMobBanner.PositionBottom);
        banner.Create();
        GameCallbacks.runUntil(() -> game.count("OnAdLoaded") == 1, 5000);
        banner.Show();
        // The size is read while the banner is shown, and the banner is hidden afterwards.
        System.out.println("  banner size: " + banner.GetWidthInPixels() + " x " + banner.GetHeightInPixels() + " px");
        banner.Hide();

        System.out.println("== Interstitial");
        AVAdMobInterstitial interstitial = new AVAdMobInterstitial(activity, game.as(AVFullscreenContentCallback.class));
        interstitial.SetData("example-interstitial");
        interstitial.Create();
        GameCallbacks.runUntil(interstitial::IsReady, 5000);
        interstitial.Show();
        // The interstitial's close is the first OnAdClosed, since the banner was never tapped.
        GameCallbacks.runUntil(() -> game.count("OnAdClosed") == 1, 5000);

        System.out.println("== Rewarded, with server-side verification");
        AVAdMobRewarded rewarded = new AVAdMobRewarded(activity, game.as(AVFullscreenContentCallback.class));
        rewarded.SetDataWithServerSideVerification("example-rewarded", "player-42", "level-3");
        rewarded.Create();
        GameCallbacks.runUntil(rewarded::IsReady, 5000);
        rewarded.Show();
        // OnAdComplete marks a rewarded show whose reward was earned.
        GameCallbacks.runUntil(() -> game.count("OnAdComplete") == 1, 5000);
    }
}
