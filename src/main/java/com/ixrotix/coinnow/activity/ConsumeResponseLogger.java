/*
 * Logs the result code and purchase token of the asynchronous consume that VoidCheckCallback
 * starts for a voided purchase. Nothing reacts to this result, and the ad check restarts without
 * waiting for it.
 */
package com.ixrotix.coinnow.activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import app.result.AndroidExtensionsKt;
import app.util.Logger;

final class ConsumeResponseLogger implements ConsumeResponseListener {
  final VoidCheckCallback callback;
  
  ConsumeResponseLogger(VoidCheckCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public final void onConsumeResponse(BillingResult billingResult, String s) {
    Logger logger = AndroidExtensionsKt.createLogger(this.callback);
    logger.debug("########################## consume responseCode : " + billingResult.getResponseCode() + ", " + s);
  }
}
