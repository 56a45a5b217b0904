/*
 * Builds the whole profile response. ProfileData.fromJson reads the envelope fields, then
 * Data.fromJson parses the nested data object by delegating to the User, Stats, PlayerExpertise
 * and WeekPrediction parsers. Each of these throws JSONException on a missing required key, and
 * nothing here catches it, so one bad required field aborts the entire parse; only Player entries
 * inside weeks are dropped one by one.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileData implements Serializable {
    public static final String TAG = ProfileData.class.getSimpleName();
    public String result;
    public boolean success;
    public String returnType;
    public String type;
    public String subtype;
    public double duration;
    public Data data;

    public static class Data implements Serializable {
        public User user;
        public Stats stats;
        public List<PlayerExpertise> playerExpertises;
        public List<WeekPrediction> weekPredictions;

        /**
         * user and stats are optional: isNull is true for a missing key or a JSON null, so either
         * field then stays null.
         */
        public static Data fromJson(JSONObject obj) throws JSONException {
            Data data = new Data();

            if (!obj.isNull("user")) {
                data.user = User.fromJson(obj.getJSONObject("user"));
            }

            if (!obj.isNull("stats")) {
                data.stats = Stats.fromJson(obj.getJSONObject("stats"));
            }

            // optJSONArray returns null for a missing or non-array value, so playerExpertises
            // stays null in that case, whereas an empty array gives an empty list; callers must
            // handle both.
            JSONArray array = obj.optJSONArray("player_expertise");

            if (array != null) {
                data.playerExpertises = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); ++i) {
                    // getJSONObject throws if an element is not an object, and that ends the whole
                    // parse.
                    JSONObject jsonObject = array.getJSONObject(i);
                    PlayerExpertise playerExpertise = PlayerExpertise.fromJson(jsonObject);

                    if (playerExpertise != null) {
                        data.playerExpertises.add(playerExpertise);
                    }
                }
            }

            // Same pattern for weekly predictions, reusing the array variable.
            array = obj.optJSONArray("predictions_by_week");

            if (array != null) {
                data.weekPredictions = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); ++i) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    WeekPrediction weekPrediction = WeekPrediction.fromJson(jsonObject);

                    if (weekPrediction != null) {
                        data.weekPredictions.add(weekPrediction);
                    }
                }
            }

            return data;
        }
    }

    public static ProfileData fromJson(JSONObject obj) throws JSONException {
        ProfileData profileData = new ProfileData();

        profileData.result = obj.getString("result");
        profileData.success = obj.getBoolean("success");
        profileData.returnType = obj.getString("return_type");
        profileData.type = obj.getString("type");
        profileData.subtype = obj.getString("subtype");
        profileData.duration = obj.getDouble("duration");
        // data is required here, even though its inner sections are optional.
        profileData.data = Data.fromJson(obj.getJSONObject("data"));

        return profileData;
    }
}
