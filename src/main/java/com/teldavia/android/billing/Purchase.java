/*
 * Parses one store purchase JSON string into final fields when constructed and exposes them
 * through getters; the raw JSON and the signature are kept unchanged beside the parsed values.
 */
package com.teldavia.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, parsed from its purchase JSON. The developer payload is what
 * the app passed to the purchase flow (the user id).
 */
public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // new JSONObject throws JSONException when the text is not a JSON object, so no Purchase
        // is built from unparsable input.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string, and optLong below gives 0, when a key is absent.
        mOrderId = o.optString("orderId");
        // Inventory keys purchases by this productId value.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
