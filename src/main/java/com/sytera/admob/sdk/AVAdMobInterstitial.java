/*
 * Loads an AdMob interstitial, holds it until shown, and forwards its events to an
 * AVFullscreenContentCallback. Create posts the load to the UI thread. On success it stores the ad
 * and attaches paid and full-screen callbacks before reporting it loaded; on failure it clears the
 * ad and schedules Create again 10 s later. Dismissal or a failed show schedules another Create
 * after 1 s on the same single-thread executor, which keeps at most one pending reload. IsReady
 * tells whether an ad is held, and Show reports a close at once when none is.
 */
package com.sytera.admob.sdk;

import android.app.Activity;

import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AVAdMobInterstitial {
    private Activity currentActivity;
    private AVFullscreenContentCallback callback;

    /**
     * Must be set through SetData before Create; it is passed unchanged to the load call.
     */
    private String adKey;
    /**
     * Null until a load succeeds; cleared on load failure and on dismissal.
     */
    private InterstitialAd advert;

    /**
     * Created on the first reload request; the future lets later requests see that one is still
     * pending.
     */
    private ScheduledExecutorService scheduledDelayService;
    private ScheduledFuture scheduledDelayAction;

    public AVAdMobInterstitial(Activity currentActivity, AVFullscreenContentCallback callback) {
        this.currentActivity = currentActivity;
        this.callback = callback;
    }

    public void SetData(String adKey) {
        this.adKey = adKey;
    }

    public void Create() {
        AVUtils.Log("Interstitial ad Creating...");

        // Built on the calling thread before posting, which is the executor thread when ReCreate
        // triggers it.
        final AdRequest _request = AVAdMobManager.Instance().GetAdRequest("Interstitial").build();

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                InterstitialAd.load(currentActivity, adKey, _request,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // Assigned before the callbacks are attached and before OnAdLoaded
                                // fires, so IsReady is already true when the listener hears of the
                                // load.
                                advert = interstitialAd;
                                AVUtils.Log("Interstitial Loaded");

                                // Set the paid event callback.
                                advert.setOnPaidEventListener(new OnPaidEventListener() {
                                    public void onPaidEvent(AdValue adValue) {
                                        callback.OnPaidImpression(
                                                adValue.getPrecisionType(),
                                                adValue.getValueMicros(),
                                                adValue.getCurrencyCode(),
                                                advert.getResponseInfo().getMediationAdapterClassName(),
                                                advert.getAdUnitId()
                                        );
                                    }
                                });

                                // Has to follow the assignment above, since it registers on
                                // advert.
                                SetFullscreenContentCallback();

                                // Finally, tick the load callback
                                callback.OnAdLoaded();
                            }
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                advert = null;
                                AVUtils.LogError("Interstitial failed to load. Code: " + loadAdError.getCode() + ". Error: " + loadAdError.getMessage());
                                callback.OnAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());

                                // Retries 10 s after a failed load, using the same pending-reload
                                // check as the 1 s retries.
                                ReCreate(10000);
                            }
                        }
                );
            }
        });
    }

    /**
     * Requests made while a reload is pending are dropped along with their delay, e.g. a 10 s
     * retry already waiting keeps its timing when a 1 s request arrives.
     */
    private void ReCreate(long delay) {
        if (scheduledDelayService == null) {
            AVUtils.Log("Interstitial module creating new executor to schedule reload");
            scheduledDelayService = Executors.newSingleThreadScheduledExecutor();
        }
        if (scheduledDelayAction != null && !scheduledDelayAction.isDone()) {
            AVUtils.Log("Interstitial already has a scheduled reload waiting");
            return;
        }

        AVUtils.Log("Interstitial reloading in " + (delay / 1000.0F) + " seconds");
        scheduledDelayAction = scheduledDelayService.schedule(this::Create, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * This becomes false once the ad is dismissed or fails to load.
     */
    public boolean IsReady() {
        if (advert != null) {
            return true;
        }

        return false;
    }

    /**
     * With no ad held, OnAdClosed is reported immediately, so a caller that resumes on close
     * continues as if an ad had been dismissed.
     */
    public void Show() {
        if (IsReady()) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    advert.show(currentActivity);
                }
            });
        } else {
            AVUtils.Log("Interstitial not ready to show");
            callback.OnAdClosed();
        }
    }

    /**
     * Requires advert to be non-null; it is only called right after a successful load assigns it.
     */
    private void SetFullscreenContentCallback() {
        advert.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                AVUtils.Log("Interstitial closed");
                callback.OnAdClosed();
                // A dismissed ad can't be shown again, so IsReady is false until the next ad,
                // loaded 1 s after dismissal, arrives.
                advert = null;
                ReCreate(1000);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                AVUtils.LogError("Interstitial failed to show. Code: " + adError.getCode() + ". Error: " + adError.getMessage());
                // advert is not cleared here, so IsReady stays true until the reload replaces it
                // or fails.
                callback.OnAdFailedToShow(adError.getCode(), adError.getMessage());
                // The next ad is loaded 1 s later, so a failed show doesn't leave it stuck.
                ReCreate(1000);
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                AVUtils.Log("Interstitial ad impression event");
                callback.OnAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                AVUtils.Log("Interstitial opening");
                callback.OnAdOpened();
            }
        });
    }
}
