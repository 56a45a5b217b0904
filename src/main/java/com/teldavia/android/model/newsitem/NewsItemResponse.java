package com.teldavia.android.model.newsitem;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.NewsItem;

/**
 * Response of newsitemc. Its "data" object is read into a NewsItem (not NewsItemData), because the
 * news item screen shows it as its selected NewsItem; the ad fields are added afterwards from the
 * same JSON.
 */
public class NewsItemResponse extends BaseResponseItem {
    @SerializedName("data")
    private NewsItem newsItemData;

    public NewsItem getNewsItemData() {
        return newsItemData;
    }
}
