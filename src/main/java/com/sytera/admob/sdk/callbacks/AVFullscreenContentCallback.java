/*
 * Adds the two events that only full-screen ads report: a show that failed, and completion.
 */
package com.sytera.admob.sdk.callbacks;

/**
 * Implemented by the Unity game and handed to AVAdMobInterstitial and AVAdMobRewarded.
 */
public interface AVFullscreenContentCallback extends AVContentCallback {
    void OnAdFailedToShow(int code, String message);

    void OnAdComplete();
}
