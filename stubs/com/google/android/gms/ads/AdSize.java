// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

/** The size of an anchored adaptive banner, in dp: the given width, a height set by orientation. */
public class AdSize {
    /**
     * This stub uses fixed heights and ignores the context, whereas the SDK derives an adaptive
     * banner's height from the device's screen.
     */
    private static final int PORTRAIT_HEIGHT_DP = 60;
    private static final int LANDSCAPE_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, PORTRAIT_HEIGHT_DP);
    }

    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, LANDSCAPE_HEIGHT_DP);
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return landscape ? getLandscapeAnchoredAdaptiveBannerAdSize(context, width) : getPortraitAnchoredAdaptiveBannerAdSize(context, width);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
