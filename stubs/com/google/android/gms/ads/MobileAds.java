// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/** Start-up of the SDK and its global settings: the request configuration, the volume and muting. */
public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1.0f;
    private static boolean appMuted = false;

    /** Answers later on the main looper, with the AdMob adapter ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final long start = SystemClock.uptimeMillis();
        StandInAdService.post(() -> {
            // The latency is only the wait for the main looper, as this stub starts no adapter,
            // unlike the SDK, which starts each adapter and reports its own latency.
            AdapterStatus admob = new AdapterStatus(AdapterStatus.State.READY, "Ready", (int) (SystemClock.uptimeMillis() - start));
            listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(AdMobAdapter.class.getName(), admob)));
        });
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }
}
