// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads.rewarded;

/** The reward that the user earned by watching a rewarded ad to its end. */
public class RewardItem {
}
