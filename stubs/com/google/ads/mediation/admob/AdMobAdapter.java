// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/** The AdMob network's own adapter: its class keys the AdMob extras of a request. */
public class AdMobAdapter implements MediationExtrasReceiver {
}
