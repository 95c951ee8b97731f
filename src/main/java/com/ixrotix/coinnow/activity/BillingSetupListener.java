/*
 * Handles the end of the billing connection that IntroActivity opens, and decides whether start-up
 * goes on to the interstitial ad check or straight to the main screen. On a successful setup it
 * queries the stored in-app purchases and acknowledges the first one that is purchased. A "p0001"
 * purchase is then checked with the server through VoidCheckCallback, which makes the final
 * choice. With no such purchase, a failed purchase query or billing unavailable, it restarts the
 * ad check. Any other setup failure skips ads and opens the main screen.
 */
package com.ixrotix.coinnow.activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixrotix.coinnow.api.ApiRequests;

import app.result.AndroidExtensionsKt;
import app.util.Logger;

import java.util.Iterator;
import java.util.List;

public final class BillingSetupListener implements BillingClientStateListener {
  /**
   * The intro screen that owns the billing client; VoidCheckCallback also reaches the activity
   * through this field.
   */
  final IntroActivity activity;
  
  BillingSetupListener(IntroActivity introActivity) {
    this.activity = introActivity;
  }
  
  @Override
  public void onBillingServiceDisconnected() {
    AndroidExtensionsKt.createLogger(this).debug("########################## onBillingServiceDisconnected");
  }
  
  @Override
  public void onBillingSetupFinished(BillingResult p0) {
    AndroidExtensionsKt.createLogger(this)
      .debug("########################## onBillingSetupFinished - " + p0
        .getResponseCode());
    Logger logger;
    String str;
    // 0 is BillingResponseCode.OK; every other setup code takes the else branch below.
    if (p0.getResponseCode() == 0) {
      Purchase.PurchasesResult purchases = this.activity.getCoinnowApplication().getBillingClient().queryPurchases("inapp");
      AndroidExtensionsKt.createLogger(this).debug("########################## purchase responseCode : " + purchases
          .getResponseCode());
      if (purchases.getResponseCode() == 0) {
        try {
          if (purchases.getPurchasesList() != null) {
            List<Purchase> list = purchases.getPurchasesList();
            Iterator<Purchase> iterator = list.iterator();
            // Only the first entry of the list is examined. An empty list gives null and falls
            // through to the ad check.
            Purchase purchase = iterator.hasNext() ? iterator.next() : null;
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
              AndroidExtensionsKt.createLogger(this).debug("########################## purchase : " + purchase
                  .toString());
              AndroidExtensionsKt.createLogger(this).debug("########################## acknowledgePurchase - token : " + purchase
                  .getPurchaseToken());
              AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
              params.setPurchaseToken(purchase.getPurchaseToken());
              AcknowledgePurchaseParams acknowledgeParams = params.build();
              this.activity.getCoinnowApplication().getBillingClient().acknowledgePurchase(acknowledgeParams, AcknowledgeCallback.INSTANCE);
              // The purchase has already been acknowledged, whatever its SKU. Only "p0001" also
              // triggers the server check, and the return follows in both cases without starting
              // the ad check here.
              if ("p0001".equals(purchase.getSku())) {
                AndroidExtensionsKt.createLogger(this)
                  .debug("########################## 광고 제거 구매자");
                ApiRequests.INSTANCE.requestPurchaseVerify(new VoidCheckCallback(this, purchase), this.activity, purchase
                    .getPurchaseToken());
              } 
              return;
            } 
          } 
          AndroidExtensionsKt.createLogger(this)
            .debug("########################## p0001에 대한 구매내역 조회 안됨 - 광고 실행");
          IntroActivity.restartLoadAd(this.activity);
        } finally {
          AndroidExtensionsKt.createLogger(this).debug("########################## billingClient.endConnection()");
        } 
        return;
      } 
      logger = AndroidExtensionsKt.createLogger(this);
      str = "########################## 구매내역 없음 - 광고 실행";
    } else {
      // 3 is BillingResponseCode.BILLING_UNAVAILABLE and is treated like a failed purchase query,
      // by showing ads. Any other failure code opens the main screen with no ad.
      if (p0.getResponseCode() != 3) {
        AndroidExtensionsKt.createLogger(this).debug("########################## 연결 실패");
        IntroActivity.goToMainFromBilling(this.activity);
        return;
      } 
      logger = AndroidExtensionsKt.createLogger(this);
      str = "########################## BILLING_UNAVAILABLE";
    } 
    logger.debug(str);
    IntroActivity.restartLoadAd(this.activity);
  }
}
