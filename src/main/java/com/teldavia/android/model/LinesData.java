/*
 * Parses a lines response into serializable objects, with the same structure as the experts
 * response but holding Lines entries. fromJson copies the envelope fields and passes "data" to
 * Data.fromJson. Data.fromJson builds a sorted list of available game ranges, a map from group key
 * to lists of Lines, and the position names. PositionName is also used by the experts parser, so a
 * change to its parsing affects both responses. Keys read with get* are required, and a missing
 * one aborts the parse with JSONException.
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

public class LinesData implements Serializable {

    public static final String TAG = LinesData.class.getSimpleName();

    public String result;
    public boolean success;
    public String returnType;
    public String type;
    public String subtype;
    public double duration;
    public Data data;

    public static LinesData fromJson(JSONObject jsonObject) throws JSONException {
        LinesData linesData = new LinesData();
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
        public ArrayList<PositionName> positionNames;
        public HashMap<String, ArrayList<Lines>> lines;

        {
            // Instance initializer, so the list exists before fromJson appends to it.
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
            // Comparing ids as integers gives numeric order; for example "10" and "2" sort as 2,
            // 10. A non-numeric id throws NumberFormatException.
            Collections.sort(data.gameRangesAvailable, new Comparator<GameRangeAvailableItem>() {

                @Override
                public int compare(final GameRangeAvailableItem object1, final GameRangeAvailableItem object2) {
                    return Integer.parseInt(object1.getId()) - Integer.parseInt(object2.getId());
                }
            });
            data.helpText = jsonObject.getString("help_text");
            data.emptyText = jsonObject.getString("empty_text");

            data.lines = new HashMap<String, ArrayList<Lines>>();
            // An absent or null "lines" key leaves lines as an empty map, never null.
            if (!jsonObject.isNull("lines")) {
                JSONObject linesJsonObject = jsonObject.getJSONObject("lines");
                // names() is null for an empty object, hence the null check in the loop condition.
                JSONArray lineKeys = linesJsonObject.names();
                for (int i = 0; lineKeys != null && i < lineKeys.length(); i++) {
                    JSONArray linesArray = linesJsonObject.getJSONArray(lineKeys.getString(i));
                    ArrayList<Lines> linesList = new ArrayList<Lines>(linesArray.length());
                    for (int j = 0; j < linesArray.length(); j++) {
                        // Each array element becomes one Lines entry, and the server's order
                        // within its group is kept.
                        Lines line = Lines.fromJson(linesArray.getJSONObject(j));
                        linesList.add(line);
                    }
                    data.lines.put(lineKeys.getString(i), linesList);
                }
            }

            data.positionNames = PositionName.fromJson(jsonObject);
            return data;
        }
    }

    /**
     * Display name for a position, parsed from single-entry objects such as {"A":"Alpha"}, which
     * yields key A and value Alpha.
     */
    public static class PositionName implements Serializable {
        public String key;
        public String value;

        public static ArrayList<PositionName> fromJson(JSONObject jsonObject) throws JSONException {
            ArrayList<PositionName> positionNames = new ArrayList<LinesData.PositionName>();
            JSONArray posNamesJsonArray = jsonObject.getJSONArray("position_names");
            for (int i = 0; i < posNamesJsonArray.length(); i++) {
                PositionName positionName = new PositionName();
                // Only the first key the iterator yields is used. An empty object makes next()
                // throw NoSuchElementException.
                String posName = posNamesJsonArray.getJSONObject(i).keys().next();
                String posValue = posNamesJsonArray.getJSONObject(i).getString(posName);
                positionName.key = posName;
                positionName.value = posValue;
                positionNames.add(positionName);
            }

            return positionNames;
        }

        /**
         * Returns the display value, so anything that renders the item through toString shows the
         * value, not the key.
         */
        @Override
        public String toString() {
            return value;
        }

    }
}
