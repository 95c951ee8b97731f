// Stand-in for the Facebook mediation adapter for Google Mobile Ads (com.google.ads.mediation:facebook),
// used because the real library is not served from Maven Central. Only the members the app calls are here.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {
    private boolean nativeBanner;

    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        this.nativeBanner = nativeBanner;
        return this;
    }

    public Bundle build() {
        Bundle extras = new Bundle();
        extras.putBoolean("native_banner", nativeBanner);
        return extras;
    }
}
