/*
 * Parses one ranked entry of a lines response: the rank and opponent, the player, one prediction
 * line and an optional expert. Each nested static class has its own fromJson, and Lines.fromJson
 * calls them in turn on sub-objects of the same JSON entry. Inside this class the name Expert
 * refers to the nested Lines.Expert, not the top-level model Expert, and the two read different
 * keys.
 */
package com.teldavia.android.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Lines implements Serializable {
    public String rank;
    public String opponent;
    public Player player;
    public Line line;
    public Expert expert;

    public static Lines fromJson(JSONObject jsonObject) throws JSONException {
        Lines lines = new Lines();
        lines.rank = jsonObject.getString("rank");
        lines.opponent = jsonObject.getString("opponent");
        lines.player = Player.fromJson(jsonObject.getJSONObject("player"));

        // The line object may arrive under "line" or "lines". "lines" is used only when it holds a
        // JSON object; otherwise "line" is required.
        String lineStr = "line";
        if (jsonObject.optJSONObject("lines") != null) {
            lineStr = "lines";
        }

        lines.line = Line.fromJson(jsonObject.getJSONObject(lineStr));
        boolean hasExpert = jsonObject.optJSONObject("expert") != null;
        // The expert is parsed only when it is present as a non-empty object, so {} or a missing
        // key leaves expert null.
        if (hasExpert && jsonObject.optJSONObject("expert").length() != 0) {
            lines.expert = Expert.fromJson(jsonObject.getJSONObject("expert"));
        }

        return lines;
    }

    public static class Player implements Serializable {
        public long id;
        public String name;
        public String imageUrl;
        public String team;

        public static Player fromJson(JSONObject jsonObject) throws JSONException {
            Player player = new Player();
            // optString yields "" for a missing id, and in that case player_id is read instead;
            // for example {"player_id":12} gives id 12.
            player.id = jsonObject.getLong(TextUtils.isEmpty(jsonObject.optString("id")) ? "player_id" : "id");
            player.name = jsonObject.getString("name");
            player.imageUrl = jsonObject.getString("image_url");
            player.team = jsonObject.getString("team");
            return player;
        }
    }

    public static class Line implements Serializable {
        public String name;
        public String predicted;
        public String actual;

        public static Line fromJson(JSONObject jsonObject) throws JSONException {
            Line line = new Line();
            line.name = jsonObject.getString("name");
            line.predicted = jsonObject.getString("predicted");
            line.actual = jsonObject.getString("actual");
            return line;
        }
    }

    public static class Expert implements Serializable {
        public String id;
        public String username;
        public String accuracy;
        public String lastPredictionDate;
        public int totalPredictions;

        public static Expert fromJson(JSONObject jsonObject) throws JSONException {
            Expert expert = new Expert();
            expert.id = jsonObject.getString("id");
            expert.username = jsonObject.getString("username");
            expert.accuracy = jsonObject.getString("accuracy");
            // last_prediction_dt is optional and stays null when absent.
            if (jsonObject.has("last_prediction_dt")) {
                expert.lastPredictionDate = jsonObject.getString("last_prediction_dt");
            }
            expert.totalPredictions = jsonObject.getInt("total_predictions");
            return expert;
        }
    }
}
