/*
 * Parses the stats object of a profile into counters and display strings. All keys except
 * prediction_rating are required and throw JSONException when missing.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Stats implements Serializable {
    private static final String TAG = Stats.class.getSimpleName();
    public int totalPredictions;
    public int lastWeekPredictions;
    public int lastSevenDaysPredictions;
    public int totalComments;
    public int lastSevenDaysComments;
    /**
     * Accuracy and top-sport percentage are kept as strings, exactly as they appear in the
     * response.
     */
    public String overallAccuracy;
    public String topSport;
    public String topSportPercent;
    public String predictionRating;

    public static Stats fromJson(JSONObject obj) throws JSONException {
        Stats stats = new Stats();
        stats.totalPredictions = obj.getInt("prediction_total");
        stats.lastWeekPredictions = obj.getInt("predictions_last_week");
        stats.lastSevenDaysPredictions = obj.getInt("predictions_last_7days");
        stats.totalComments = obj.getInt("comments_total");
        stats.lastSevenDaysComments = obj.getInt("comments_last_7days");
        stats.overallAccuracy = obj.getString("overall_accuracy");
        stats.topSport = obj.getString("top_sport");
        stats.topSportPercent = obj.getString("top_sport_percent");
        // optString does not throw, so a profile without a rating still parses, with the rating
        // set to optString's default.
        stats.predictionRating = obj.optString("prediction_rating");

        return stats;
    }
}
