// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * The ad service, which can't be reached from here: it answers on the main looper, as the SDK does,
 * and serves every request whose ad unit id is set.
 */
public final class StandInAdService {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private StandInAdService() {
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Loads an ad for the unit id; an id that is null or empty fails as an invalid request. */
    public static <AdT> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    static ResponseInfo response() {
        return new ResponseInfo(AdMobAdapter.class.getName());
    }

    /** The value of one impression: an estimate, in US dollars. */
    static AdValue impressionValue() {
        // This fixed value is reported for every impression, while the SDK's comes from the served
        // ad.
        return new AdValue(1, 1000, "USD");
    }
}
