/*
 * Holds the bottom ad item that Gson reads from the item_bottom key, through a plain getter and
 * setter.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.utils.ads.PLAdsItem;

public class Ads {
    @SerializedName("item_bottom")
    private PLAdsItem itemBottom;

    public PLAdsItem getItemBottom() {
        return itemBottom;
    }

    public void setItemBottom(PLAdsItem itemBottom) {
        this.itemBottom = itemBottom;
    }
}
