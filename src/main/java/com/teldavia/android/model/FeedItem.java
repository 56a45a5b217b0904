package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common fields of a feed row. NewsItem fills them from the news list JSON (id, pid, pname,
 * details_url, position). The Gson keys below are the same, except that ID is read from
 * newsitem_id, as a single news item's answer names it. Type and isMoreItem are client side only.
 */
public class FeedItem {
    public int Type;

    @SerializedName("newsitem_id")
    public String ID;

    @SerializedName("pid")
    public String ItemID;

    @SerializedName("pname")
    public String Name;

    @SerializedName("details_url")
    public String DetailsUrl;

    @SerializedName("position")
    public String Position;

    // Marks the trailing "load more" row of a list
    public boolean isMoreItem = false;
}
