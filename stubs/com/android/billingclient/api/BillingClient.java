/*
 * Plain stand-in for the Google Play Billing client API: the billing service can't be had here.
 * It connects at once, describes any queried product, owns nothing unless a test adds an owned
 * purchase, and its billing flow never pays. Answers reach the listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int USER_CANCELED = 1;
        public static final int OK = 0;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Owned purchases and their product types. */
    private static final Map<Purchase, String> sOwnedPurchases = new LinkedHashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private int mConnectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Makes the store own a purchase of the given product type, as a purchase made elsewhere would.
     */
    public static synchronized void addOwnedPurchase(String productType, Purchase purchase) {
        sOwnedPurchases.put(purchase, productType);
    }

    private void answer(Runnable answer) {
        mMainHandler.post(answer);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mConnectionState = ConnectionState.CONNECTED;
        answer(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return mConnectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        answer(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<Purchase, String> entry : sOwnedPurchases.entrySet()) {
                if (entry.getValue().equals(params.productType)) {
                    owned.add(entry.getKey());
                }
            }
        }
        answer(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    /**
     * The user never pays here: the purchases listener hears that the flow was cancelled.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        answer(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Consuming removes the purchase with that token from the owned purchases.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            sOwnedPurchases.keySet().removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        answer(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        answer(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
