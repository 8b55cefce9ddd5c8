// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.app.Activity;

/** What the interstitial and the rewarded ad share: one loaded ad that can be shown once. */
public abstract class FullScreenAd {
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private final String adUnitId;
    private final ResponseInfo responseInfo = StandInAdService.response();
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {};
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /**
     * Runs the full-screen sequence on the main looper: shown, impression, paid event, the reward
     * when there is one, dismissed. A second show of the same ad fails, and so does a show in an
     * activity that is finishing.
     */
    protected void present(Activity activity, Runnable reward) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (activity.isFinishing()) {
            StandInAdService.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_APP_NOT_FOREGROUND, "The app is not in the foreground")));
            return;
        }
        if (shown) {
            StandInAdService.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown")));
            return;
        }
        shown = true;
        // The whole sequence runs at once in one post, with no ad drawn and no user action, unlike
        // the SDK, where dismissal waits until the user closes the ad.
        StandInAdService.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StandInAdService.impressionValue());
            if (reward != null) reward.run();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
