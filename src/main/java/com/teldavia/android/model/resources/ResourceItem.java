package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One resource link. url may be a web page or a mailto: address.
 */
public class ResourceItem implements Serializable {
    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("icon")
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
