package com.teldavia.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one item, parsed from the store's details JSON.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    /** Price formatted by the store, with currency sign. */
    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
