// Stand-in for Play billing: answers unpaid (flows cancel, no purchases) unless a test hands in a purchase with handInPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // purchased and not yet consumed items, as the store would keep them
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the store holds a paid, unconsumed purchase of this sku. */
    public static void handInPurchase(String sku) {
        owned.add(new Purchase(sku, UUID.randomUUID().toString()));
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports setup OK at once and never calls onBillingServiceDisconnected, unlike
        // Play billing, which binds to the store service first.
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
            details.add(new SkuDetails(sku));
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Shows no purchase screen: the listener gets the purchases handed in for this sku, or
     * USER_CANCELED when there are none.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase p : owned())
            if (p.getSku().equals(params.skuDetails.getSku()))
                bought.add(p);
        if (bought.isEmpty())
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        else
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean consumed = false;
        for (Purchase p : owned())
            if (p.getPurchaseToken().equals(params.purchaseToken))
                consumed = owned.remove(p);
        int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    /**
     * The sku type is ignored here.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(owned());
    }

    private static List<Purchase> owned() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play billing's build throws without a listener or without enablePendingPurchases; this
         * stub builds regardless.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
