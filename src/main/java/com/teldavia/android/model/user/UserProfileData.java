/*
 * Gson model of one player profile: JSON keys map to public fields that hold the server values as
 * sent, mostly strings, while the ad type and the ad sit in private transient fields that are
 * reached only through the accessors.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.NewsItemStatistics;
import com.teldavia.android.model.comments.Ads;
import com.teldavia.android.utils.ads.AdsType;

/**
 * A player's profile. is_favorite is the text "True" or "False". The ad fields are not read by
 * Gson: the bottom ad is parsed from the same response afterwards and set here.
 */
public class UserProfileData {
    @SerializedName("player_id")
    public String playerId;

    @SerializedName("player_name")
    public String playerName;

    @SerializedName("position")
    public String position;

    @SerializedName("jersey_num")
    public String jerseyNum;

    @SerializedName("team")
    public String team;

    @SerializedName("htwt")
    public String htwt;

    @SerializedName("birth_date")
    public String birthDate;

    @SerializedName("college")
    public String college;

    @SerializedName("experience")
    public String experience;

    @SerializedName("sport")
    public String sport;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("stats_url")
    public String statsUrl;

    @SerializedName("is_favorite")
    public String isFavorite;

    /**
     * A JSON boolean, unlike isFavorite, so the two flags are read in different ways.
     */
    @SerializedName("notifications")
    public boolean notifications;

    /**
     * Nested object parsed into NewsItemStatistics; null when the key is absent.
     */
    @SerializedName("statistics")
    public NewsItemStatistics statistics;

    @SerializedName("youtube_url")
    public String youtubeUrl;

    @SerializedName("twitter")
    public String twitter;

    @SerializedName("google_news")
    public String googleNews;

    @SerializedName("wikipedia_biography")
    public String wikipediaBiography;

    @SerializedName("blog")
    public String blog;

    /**
     * transient makes Gson skip these when parsing and when serializing, so they hold null until
     * the setters run.
     */
    private transient AdsType mAdsType;
    private transient Ads mAds;

    public AdsType getAdsType() {
        return mAdsType;
    }

    /**
     * setAdsType and setAds are the only writers of these two fields.
     */
    public void setAdsType(AdsType adsType) {
        mAdsType = adsType;
    }

    public Ads getAds() {
        return mAds;
    }

    public void setAds(Ads ads) {
        mAds = ads;
    }
}
