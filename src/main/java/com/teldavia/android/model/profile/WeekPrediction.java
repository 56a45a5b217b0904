/*
 * Parses one week's block of the predictions_by_week array: the sport, the week number and the
 * players the user made predictions on.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekPrediction implements Serializable {
    private static final String TAG = WeekPrediction.class.getSimpleName();
    public String sportName;
    public int sportId;
    public int week;
    public List<Player> players;

    public static WeekPrediction fromJson(JSONObject obj) throws JSONException {
        WeekPrediction weekPrediction = new WeekPrediction();
        weekPrediction.sportId = obj.getInt("sport_id");
        weekPrediction.sportName = obj.getString("sport_name");
        weekPrediction.week = obj.getInt("week");

        // players is required; a missing key throws to Data.fromJson.
        JSONArray array = obj.getJSONArray("players");
        weekPrediction.players = new ArrayList<>(array.length());

        for (int i = 0; i < array.length(); ++i) {
            JSONObject jsonObject = array.getJSONObject(i);
            Player player = Player.fromJson(jsonObject);

            // Player.fromJson returns null for a bad entry, so that entry is skipped instead of
            // failing the week. For example, three players with one lacking team_name yield a list
            // of two.
            if (player != null) {
                weekPrediction.players.add(player);
            }
        }

        return weekPrediction;
    }
}
