/*
 * Shared no-op listener for MobileAds.initialize in IntroActivity. The initialization status is
 * ignored, and the interstitial load does not wait for it.
 */
package com.ixrotix.coinnow.activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

final class InitializationListener implements OnInitializationCompleteListener {
  public static final InitializationListener INSTANCE = new InitializationListener();
  
  @Override
  public final void onInitializationComplete(InitializationStatus it) {}
}
