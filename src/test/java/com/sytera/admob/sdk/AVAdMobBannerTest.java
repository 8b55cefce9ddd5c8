/*
 * Drives AVAdMobBanner on a Robolectric activity and checks two things: what the game hears,
 * through GameCallbacks' recording proxy, and the AdView the banner puts in the activity's content
 * frame. setUp makes the activity, then an AVAdMobManager for it, then the banner. The tests idle
 * the main looper before asserting, so that posted loads and events have arrived.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.sytera.admob.sdk.callbacks.AVContentCallback;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The qualifiers fix a 320 dp by 480 dp screen at xhdpi, which is density 2, so every dp size
 * below doubles in pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
public class AVAdMobBannerTest {
    private final GameCallbacks game = new GameCallbacks(false);
    private Activity activity;
    private AVAdMobBanner banner;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is made for the same activity before the banner and is not kept; no test
        // here calls Initialise.
        new AVAdMobManager(activity, game.as(ManagerCallbacks.class));
        banner = new AVAdMobBanner(activity, game.as(AVContentCallback.class));
    }

    /**
     * Returns the first AdView among the content frame's direct children, or null once the banner
     * is destroyed.
     */
    private AdView adView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) return (AdView) content.getChildAt(i);
        }
        return null;
    }

    private FrameLayout.LayoutParams params() {
        return (FrameLayout.LayoutParams) adView().getLayoutParams();
    }

    @Test
    public void bannerIsCreatedLoadedShownHiddenAndDestroyed() {
        banner.SetData("banner-unit", AVAdMobBanner.OrientationPortrait, AVAdMobBanner.FullWidth, AVAdMobBanner.PositionBottom);
        banner.Create();
        assertEquals(View.GONE, adView().getVisibility());
        GameCallbacks.idle();
        assertEquals(Arrays.asList("OnAdLoaded()", "OnAdImpression()", "OnPaidImpression(1, 1000, USD, " + AdMobAdapter.class.getName() + ", banner-unit)"), game.calls);

        banner.Show();
        GameCallbacks.idle();
        assertEquals(View.VISIBLE, adView().getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params().gravity);
        // The full width of 640 px at xhdpi is 320 dp, given back in pixels.
        assertEquals(640, banner.GetWidthInPixels());
        // The height comes from the view's own ad size; the stub's portrait height of 60 dp gives
        // 120 px.
        assertEquals(adView().getAdSize().getHeightInPixels(activity), banner.GetHeightInPixels());
        int portraitHeight = banner.GetHeightInPixels();

        // A tap on a loaded ad posts OnAdOpened and then OnAdClosed; they sit at indexes 3 and 4,
        // after the three calls of the load.
        adView().performClick();
        GameCallbacks.idle();
        assertEquals(Arrays.asList("OnAdOpened", "OnAdClosed"), game.names().subList(3, 5));

        banner.Hide();
        assertEquals(View.GONE, adView().getVisibility());

        // The view is kept here because adView() no longer finds it once Destroy has removed it.
        AdView destroyed = adView();
        banner.Destroy();
        assertNull(destroyed.getParent());

        // A landscape banner 300 px wide is 150 dp wide and lower than the portrait one.
        banner.SetData("banner-unit", AVAdMobBanner.OrientationLandscape, 300);
        banner.Create();
        GameCallbacks.idle();
        assertEquals(300, banner.GetWidthInPixels());
        // In the stub a landscape banner is 50 dp high against 60 dp in portrait, which is 100 px
        // against 120 px.
        assertTrue(banner.GetHeightInPixels() < portraitHeight);
    }

    @Test
    public void failedLoadIsReportedAndReloadedTenSecondsLaterUntilDestroyed() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An empty unit ID makes the load fail, and the failure is reported with code 1.
        banner.SetData("", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth);
        banner.Create();
        GameCallbacks.idle();
        int views = content.getChildCount();
        assertEquals(1, game.count("OnAdFailedToLoad"));
        assertTrue(game.calls.get(0).startsWith("OnAdFailedToLoad(1, "));

        long start = System.currentTimeMillis();
        // runUntil sleeps in real time, so this waits up to 15 s for the reload; the check leaves
        // one second of slack under the ten.
        GameCallbacks.runUntil(() -> game.count("OnAdFailedToLoad") == 2, 15000);
        assertTrue(System.currentTimeMillis() - start >= 9000);
        // The reload loads into the same view.
        assertEquals(views, content.getChildCount());

        // Destroy cancels the next reload, which would load into the banner created after it.
        banner.Destroy();
        banner.SetData("banner-unit", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth);
        banner.Create();
        GameCallbacks.idle();
        // Eleven seconds outlasts the ten-second reload delay, so a reload that Destroy had not
        // cancelled would show up as a second OnAdLoaded.
        Thread.sleep(11000);
        GameCallbacks.idle();
        assertEquals(1, game.count("OnAdLoaded"));
    }

    @Test
    public void positionCodesAndOffsetsGiveGravityAndMargins() {
        banner.SetData("banner-unit", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth);
        banner.Create();
        banner.Show();
        GameCallbacks.idle();

        int[] codes = {AVAdMobBanner.PositionTop, AVAdMobBanner.PositionBottom, AVAdMobBanner.PositionTopLeft, AVAdMobBanner.PositionTopRight,
                AVAdMobBanner.PositionBottomLeft, AVAdMobBanner.PositionBottomRight, AVAdMobBanner.PositionCentre};
        int[] gravities = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
        for (int i = 0; i < codes.length; i++) {
            banner.SetPosition(codes[i]);
            assertEquals("gravity of code " + codes[i], gravities[i], params().gravity);
        }

        // Two numbers place the banner from the top-left corner and become the left and top
        // margins unchanged.
        banner.SetPosition(40, 70);
        assertEquals(Gravity.TOP | Gravity.LEFT, params().gravity);
        assertEquals(40, params().leftMargin);
        assertEquals(70, params().topMargin);

        // A change of the window's layout applies the position again.
        adView().setLayoutParams(new FrameLayout.LayoutParams(10, 10));
        View root = activity.getWindow().getDecorView().getRootView();
        // Laying out the root at half its height is the layout change; the margins 40 and 70 come
        // back even though the 10 by 10 params had none.
        root.layout(0, 0, root.getWidth(), root.getHeight() / 2);
        assertEquals(40, params().leftMargin);
        assertEquals(70, params().topMargin);

        try {
            // A code outside the named positions, here 99, is refused with
            // IllegalArgumentException.
            banner.SetPosition(99);
            fail("an unknown position code was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
