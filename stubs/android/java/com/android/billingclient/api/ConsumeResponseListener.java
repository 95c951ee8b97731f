// Stand-in for Google Play Billing Library (com.android.billingclient:billing, 3.x API), used because
// the real library is not served from Maven Central. Only the members the app calls are here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
