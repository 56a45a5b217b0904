package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;

/**
 * The line of a prediction: its type id, stat name, predicted and actual values, and the member's
 * last prediction on it (null when none).
 */
public class Lines {
    @SerializedName("type_id")
    public String typeId;

    @SerializedName("name")
    public String name;

    @SerializedName("predicted")
    public String predicted;

    @SerializedName("actual")
    public String actual;

    @SerializedName("last_member_prediction")
    public LastMemberPrediction lastMemberPrediction;

    public Lines() {
    }
}
