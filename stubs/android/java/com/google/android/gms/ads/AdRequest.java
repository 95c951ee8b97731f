// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), used because the
// real library is not served from Maven Central. No ad ever loads; only the members the app calls are here.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        /** The real SDK types the class as a mediation adapter class; any class is taken here. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            // The extras are dropped, so the built request carries nothing.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
