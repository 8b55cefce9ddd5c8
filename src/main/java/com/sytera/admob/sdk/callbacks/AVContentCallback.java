/*
 * Lists the events a banner reports to the game: a load that succeeded or failed, opening,
 * closing, impressions, and the value of each paid impression.
 */
package com.sytera.admob.sdk.callbacks;

/**
 * Implemented by the Unity game and handed to AVAdMobBanner.
 */
public interface AVContentCallback {
    void OnAdLoaded();

    void OnAdFailedToLoad(int code, String message);

    void OnAdOpened();

    void OnAdClosed();

    void OnAdImpression();

    void OnPaidImpression(int precision, long valueMicros, String currencyCode, String adapterClassName, String adUnitId);
}
