// Stand-in for the Facebook mediation adapter for Google Mobile Ads (com.google.ads.mediation:facebook),
// used because the real library is not served from Maven Central. Only the members the app calls are here.
package com.google.ads.mediation.facebook;

/** Only used as the key of the network extras in an AdRequest. */
public class FacebookAdapter {
}
