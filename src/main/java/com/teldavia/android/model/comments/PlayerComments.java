/*
 * Envelope for a player's comments response. Gson fills the status fields and the data payload
 * under their JSON keys. Ad positions and internal ad items keyed by integer are held in two more
 * fields reached through setters.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerComments {
    @SerializedName("result")
    public String result;

    @SerializedName("success")
    public boolean success;

    @SerializedName("return_type")
    public String return_type;

    @SerializedName("subtype")
    public String subtype;

    @SerializedName("duration")
    public String duration;

    @SerializedName("data")
    public PlayerCommentsData playerCommentsData;

    /**
     * Both collections stay null until their setters run, so callers must check them before use.
     */
    private ArrayList<Integer> mAdsIndexes;
    private HashMap<Integer, PLAdsItem> mInternalAdsItems;

    public ArrayList<Integer> getAdsIndexes() {
        return mAdsIndexes;
    }

    public void setAdsIndexes(ArrayList<Integer> adsIndexes) {
        mAdsIndexes = adsIndexes;
    }

    public HashMap<Integer, PLAdsItem> getInternalAdsItems() {
        return mInternalAdsItems;
    }

    public void setInternalAdsItems(HashMap<Integer, PLAdsItem> internalAdsItems) {
        mInternalAdsItems = internalAdsItems;
    }
}
