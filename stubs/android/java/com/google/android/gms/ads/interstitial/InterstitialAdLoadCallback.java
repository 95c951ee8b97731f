// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), used because the
// real library is not served from Maven Central. No ad ever loads; only the members the app calls are here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
