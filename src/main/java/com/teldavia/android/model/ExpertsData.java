/*
 * Parses an experts response envelope from org.json into plain serializable objects. fromJson
 * copies the top-level status fields and hands the "data" object to Data.fromJson. Data.fromJson
 * builds a numerically sorted list of game ranges, a map from group key to parsed Expert lists,
 * and the position names through LinesData.PositionName. Every key read with get* is required, so
 * one missing field aborts the whole parse with JSONException.
 */
package com.teldavia.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertsData implements Serializable {

    public static final String TAG = ExpertsData.class.getSimpleName();

    public String result;
    public boolean success;
    public String returnType;
    public String type;
    public String subtype;
    public double duration;
    public Data data;

    public static ExpertsData fromJson(JSONObject jsonObject) throws JSONException {
        ExpertsData linesData = new ExpertsData();
        linesData.result = jsonObject.getString("result");
        linesData.success = jsonObject.getBoolean("success");
        linesData.returnType = jsonObject.getString("return_type");
        linesData.type = jsonObject.getString("type");
        linesData.subtype = jsonObject.getString("subtype");
        linesData.duration = jsonObject.getDouble("duration");
        linesData.data = Data.fromJson(jsonObject.getJSONObject("data"));
        return linesData;
    }

    public static class Data implements Serializable {
        public String gameRange;
        public ArrayList<GameRangeAvailableItem> gameRangesAvailable;
        public String helpText;
        public String emptyText;
        public ArrayList<LinesData.PositionName> positionNames;
        public HashMap<String, ArrayList<Expert>> experts;

        {
            // Runs before fromJson fills the list, so gameRangesAvailable is never null, even on a
            // freshly constructed Data.
            gameRangesAvailable = new ArrayList<GameRangeAvailableItem>();
        }

        public static Data fromJson(JSONObject jsonObject) throws JSONException {
            Data data = new Data();
            data.gameRange = jsonObject.getString("game_range");
            JSONObject gameRangeJsonObject = jsonObject.getJSONObject("game_ranges_available");
            Iterator<String> itr = gameRangeJsonObject.keys();
            while (itr.hasNext()) {
                String gameRangeKey = itr.next();
                data.gameRangesAvailable.add(new GameRangeAvailableItem(gameRangeKey, gameRangeJsonObject.getString(gameRangeKey)));
            }
            // Sorts by the integer value of each item's id, so ids "7", "1", "30" come out 1, 7,
            // 30 rather than the string order 1, 30, 7. A non-numeric id throws
            // NumberFormatException.
            Collections.sort(data.gameRangesAvailable, new Comparator<GameRangeAvailableItem>() {

                @Override
                public int compare(final GameRangeAvailableItem object1, final GameRangeAvailableItem object2) {
                    return Integer.parseInt(object1.getId()) - Integer.parseInt(object2.getId());
                }
            });
            data.helpText = jsonObject.getString("help_text");
            data.emptyText = jsonObject.getString("empty_text");

            data.experts = new HashMap<String, ArrayList<Expert>>();
            // isNull is true for an absent key as well as an explicit null; in both cases experts
            // stays an empty map, not null.
            if (!jsonObject.isNull("experts")) {
                JSONObject expertsJsonObject = jsonObject.getJSONObject("experts");
                // names() returns null for an empty object, which the loop condition guards
                // against.
                JSONArray expertsArray = expertsJsonObject.names();
                for (int i = 0; expertsArray != null && i < expertsArray.length(); i++) {
                    // Each group key must map to an array of expert objects, and each element is
                    // parsed with the top-level Expert.fromJson.
                    JSONArray linesArray = expertsJsonObject.getJSONArray(expertsArray.getString(i));
                    ArrayList<Expert> linesList = new ArrayList<Expert>(linesArray.length());
                    for (int j = 0; j < linesArray.length(); j++) {
                        Expert expert = Expert.fromJson(linesArray.getJSONObject(j));
                        linesList.add(expert);
                    }
                    data.experts.put(expertsArray.getString(i), linesList);
                }
            }

            // position_names is read from this same data object, not from the envelope.
            data.positionNames = LinesData.PositionName.fromJson(jsonObject);
            return data;
        }
    }
}
