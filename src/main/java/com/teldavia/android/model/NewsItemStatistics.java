package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.prediction.Predictions;

/**
 * The "statistics" object of a news item or player profile. predictions stays null when the key is
 * absent or JSON null.
 */
public class NewsItemStatistics {
    @SerializedName("predictions")
    public Predictions predictions;

    public NewsItemStatistics() {
    }
}
