/*
 * Plain stand-in for the Google Play Billing client API: the billing service can't be had here.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {

    private final String mProductId;
    private final String mProductType;
    private final List<SubscriptionOfferDetails> mOffers;

    /**
     * A subscription carries one offer, whose token names the product.
     */
    ProductDetails(String productId, String productType) {
        mProductId = productId;
        mProductType = productType;
        mOffers = BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId)) : null;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mOffers;
    }

    @Override
    public String toString() {
        return mProductType + ":" + mProductId;
    }

    public static class SubscriptionOfferDetails {
        private final String mOfferToken;

        SubscriptionOfferDetails(String offerToken) {
            mOfferToken = offerToken;
        }

        public String getOfferToken() {
            return mOfferToken;
        }
    }
}
