package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in member's own prediction on a line. Every field stays a string as sent; direction
 * ("higher" or "lower") is compared with those texts by the prediction bar.
 */
public class LastMemberPrediction {
    @SerializedName("id")
    public String id;

    @SerializedName("direction")
    public String direction;

    @SerializedName("value")
    public String value;

    public LastMemberPrediction() {
    }
}
