// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner: a view of the ad's size that loads one ad and reports its events to the listener. */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {};
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** A loaded ad is followed by its impression and paid event. */
    public void loadAd(AdRequest request) {
        // This stub never checks the ad size or unit ID first, whereas the SDK's loadAd throws
        // IllegalStateException when either is unset.
        StandInAdService.load(adUnitId, this, new AdLoadCallback<AdView>() {
            @Override
            public void onAdLoaded(AdView ad) {
                responseInfo = StandInAdService.response();
                adListener.onAdLoaded();
                adListener.onAdImpression();
                if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StandInAdService.impressionValue());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adListener.onAdFailedToLoad(loadAdError);
            }
        });
    }

    /** A tap on a loaded ad opens its page, and the user comes back. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (responseInfo == null) return false;
        StandInAdService.post(() -> {
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
        return true;
    }

    /**
     * These methods are empty here, whereas the SDK's pause and resume halt and restart the ad
     * view's extra processing.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adListener = new AdListener() {};
        onPaidEventListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
        }
    }
}
