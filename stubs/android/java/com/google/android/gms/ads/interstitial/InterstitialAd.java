// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), used because the
// real library is not served from Maven Central. No ad ever loads; only the members the app calls are here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** No instance is ever made: every load fails. */
public abstract class InterstitialAd {
    static final int ERROR_CODE_NO_FILL = 3;

    /** Reports a no-fill failure to the callback on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(
                        new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract void show(Activity activity);
}
