// Stand-in for Google Play Billing Library (com.android.billingclient:billing, 3.x API), used because
// the real library is not served from Maven Central. Only the members the app calls are here.
package com.android.billingclient.api;

import java.util.List;

/** Made only by {@link BillingClient.TestHooks#deliverPurchase}. */
public final class Purchase {

    /**
     * Only PURCHASED is defined, while the real class also has PENDING and UNSPECIFIED_STATE.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * Takes the fields directly, while the real Purchase is parsed from purchase JSON and a
     * signature.
     */
    Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", purchaseToken=" + purchaseToken + ", purchaseState=" + purchaseState
                + ", acknowledged=" + acknowledged + "}";
    }
}
