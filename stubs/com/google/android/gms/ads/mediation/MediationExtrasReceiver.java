// Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README.md.
package com.google.android.gms.ads.mediation;

/** Implemented by a mediation adapter that takes extras with an ad request. */
public interface MediationExtrasReceiver {
}
