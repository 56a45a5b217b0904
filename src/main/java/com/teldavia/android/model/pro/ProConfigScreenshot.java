package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;

/**
 * A Pro screenshot: thumbnail for the membership screen, full image for the gallery.
 */
public class ProConfigScreenshot {
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @SerializedName("full_url")
    private String fullUrl;

    public ProConfigScreenshot(String thumbnailUrl, String fullUrl) {
        this.thumbnailUrl = thumbnailUrl;
        this.fullUrl = fullUrl;
    }

    public String getThumbnailUr() {
        return thumbnailUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }
}
