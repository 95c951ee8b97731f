/*
 * Shared no-op listener for acknowledgePurchase in BillingSetupListener. The acknowledgement
 * result is neither logged nor checked, and nothing later depends on it.
 */
package com.ixrotix.coinnow.activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

final class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
  public static final AcknowledgeCallback INSTANCE = new AcknowledgeCallback();
  
  @Override
  public final void onAcknowledgePurchaseResponse(BillingResult it) {}
}
