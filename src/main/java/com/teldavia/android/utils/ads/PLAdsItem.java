package com.teldavia.android.utils.ads;

import com.google.gson.annotations.SerializedName;

/**
 * An internal (house) ad sent by the API in place of a Flurry slot: headline, summary, call to
 * action, branding source, image and the url it opens.
 */
public class PLAdsItem {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("cta")
    private String cta;

    @SerializedName("source")
    private String source;

    @SerializedName("image")
    private String image;

    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCta() {
        return cta;
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
