// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), used because the
// real library is not served from Maven Central. No ad ever loads; only the members the app calls are here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain, empty view; loadAd never shows anything. */
public final class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike the real SDK, this skips the check that ad size and unit ID are set, and it requests
     * nothing.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
