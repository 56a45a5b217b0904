package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;

/**
 * The "predictions" object of a news list page, shown as a prediction row. isFavorite is the text
 * "true" or "false".
 */
public class NewsItemPrediction {
    @SerializedName("player_id")
    public String playerId;

    @SerializedName("player_name")
    public String playerName;

    @SerializedName("player_image_url")
    public String playerImageUrl;

    @SerializedName("position")
    public String position;

    @SerializedName("title")
    public String title;

    @SerializedName("is_favorite")
    public String isFavorite;

    @SerializedName("lines")
    public Lines lines;
}
