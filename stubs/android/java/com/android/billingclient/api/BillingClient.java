// Stand-in for Google Play Billing Library (com.android.billingclient:billing, 3.x API), used because
// the real library is not served from Maven Central. Only the members the app calls are here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers as for a user who has bought nothing: setup succeeds, queryPurchases finds nothing, and a
 * launched billing flow ends with USER_CANCELED and no purchases. Only {@link TestHooks} can give the
 * client a purchase. Every listener is called later on the main thread, as the real library does.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Does nothing here, and build() accepts a client without it, whereas the real 3.x builder
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /** For tests only; nothing in the app calls this. */
    public static final class TestHooks {
        private TestHooks() {
        }

        /**
         * Gives {@code client} an unacknowledged, purchased in-app item: its queryPurchases("inapp")
         * returns it from now on, and its PurchasesUpdatedListener is told (OK, [purchase]) on the
         * main thread, as after a completed billing flow.
         */
        public static Purchase deliverPurchase(BillingClient client, String sku, String purchaseToken) {
            final Purchase purchase = new Purchase(sku, purchaseToken, Purchase.PurchaseState.PURCHASED, false);
            synchronized (client.owned) {
                client.owned.add(purchase);
            }
            final PurchasesUpdatedListener listener = client.listener;
            client.post(new Runnable() {
                @Override
                public void run() {
                    List<Purchase> list = new ArrayList<>();
                    list.add(purchase);
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
                }
            });
            return purchase;
        }
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK on the main thread without connecting to anything, so
     * onBillingServiceDisconnected is never called, unlike the real client, which binds to the
     * Play Store service.
     */
    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        // Subscriptions always come back empty, and in-app items are only those given through
        // TestHooks and not yet consumed, whereas the real client reads the purchases Google Play
        // has cached.
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (owned) {
                list.addAll(owned);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code;
        synchronized (owned) {
            int index = indexOf(params.getPurchaseToken());
            if (index >= 0) {
                Purchase p = owned.get(index);
                owned.set(index, new Purchase(p.getSku(), p.getPurchaseToken(), p.getPurchaseState(), true));
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final int code;
        synchronized (owned) {
            int index = indexOf(token);
            if (index >= 0) {
                owned.remove(index);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(code, ""), token);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // Makes one SkuDetails per requested id, echoing id and type with no price, whereas the
        // real call returns only products that Google Play knows.
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /** The flow opens nothing and ends as if the user backed out: USER_CANCELED, no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private int indexOf(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
