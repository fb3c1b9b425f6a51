/*
 * Plain stand-in for the Google Play Billing client API: the billing service can't be had here.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * A purchase read from its JSON data (productId, purchaseToken, purchaseState, acknowledged) and
 * its signature.
 */
public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mJson.optString("productId"));
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    /**
     * A stored purchaseState of 0 (or none) is a completed purchase; any other is pending.
     */
    public int getPurchaseState() {
        return mJson.optInt("purchaseState", 0) == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged", false);
    }

    @Override
    public String toString() {
        return "Purchase" + mOriginalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
