/*
 * Receives the server's answer to the verification request sent for a "p0001" purchase, and picks
 * how start-up ends. A reply marking the purchase voided consumes it and restarts the ad check.
 * Any other reply, including one without JSON, goes straight to the main screen.
 */
package com.ixrotix.coinnow.activity;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

import app.result.AndroidExtensionsKt;
import app.http.ApiClient;
import app.http.ResponseCallback;
import app.util.Logger;

import org.json.JSONObject;

public final class VoidCheckCallback implements ResponseCallback {
  final BillingSetupListener listener;
  
  /**
   * The purchase being checked; its token is used to consume it when the server reports it voided.
   */
  final Purchase purchase;
  
  VoidCheckCallback(BillingSetupListener listener, Purchase purchase) {
    this.listener = listener;
    this.purchase = purchase;
  }
  
  @Override
  public void onResponse(ApiClient.Response responseData) {
    try {
      Logger logger = AndroidExtensionsKt.createLogger(this);
      StringBuilder builder = new StringBuilder()
          .append("########################## 환불 확인 - ");
      JSONObject json = responseData.getJson();
      logger.debug(builder.append(json != null ? json.toString() : null).toString());
      // A purchase the server reports as voided (refunded) is consumed and ads are shown.
      if (responseData.getJson() != null) {
        JSONObject result = responseData.getJson();
        // getBoolean throws JSONException when "is_voided" is missing or cannot be read as a
        // boolean. The catch rethrows it, so neither the ad check nor the main screen is reached.
        if (result.getBoolean("is_voided")) {
          ConsumeParams.Builder paramsBuilder = ConsumeParams.newBuilder();
          paramsBuilder.setPurchaseToken(this.purchase.getPurchaseToken());
          ConsumeParams consumeParams = paramsBuilder.build();
          this.listener.activity.getCoinnowApplication().getBillingClient().consumeAsync(consumeParams, new ConsumeResponseLogger(this));
          // The consume runs asynchronously, and ConsumeResponseLogger only logs its result; the
          // ad check starts without waiting.
          IntroActivity.restartLoadAd(this.listener.activity);
          return;
        }
      }
      IntroActivity.goToMainFromBilling(this.listener.activity);
    } catch (Throwable thrown) {
      // Every throwable, checked or not, leaves the method with its original type.
      throw sneakyThrow(thrown);
    }
  }
  
  // Rethrows checked exceptions (JSONException) without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
