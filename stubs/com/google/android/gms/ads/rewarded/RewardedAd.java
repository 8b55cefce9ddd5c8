// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdService;

public class RewardedAd extends FullScreenAd {
    private static boolean closeNextShowBeforeReward = false;

    private ServerSideVerificationOptions serverSideVerificationOptions;

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandInAdService.load(adUnitId, new RewardedAd(adUnitId), callback);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        // Only stored here, while the SDK passes these options to its server-side verification
        // callback.
        serverSideVerificationOptions = options;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return serverSideVerificationOptions;
    }

    /** The user watches to the end and earns the reward, unless a test asked for an early close. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        boolean closeBeforeReward = closeNextShowBeforeReward;
        closeNextShowBeforeReward = false;
        // The reward carries no type or amount here, unlike the SDK's RewardItem.
        present(activity, closeBeforeReward ? null : () -> listener.onUserEarnedReward(new RewardItem()));
    }

    /** For a test alone: the next show is closed by the user before the reward is earned. */
    public static void closeNextShowBeforeReward() {
        closeNextShowBeforeReward = true;
    }
}
