/*
 * Expert record built from one org.json object. fromJson reads six keys with get* calls, so a
 * missing key or a value of the wrong type aborts with JSONException.
 */
package com.teldavia.android.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Expert implements Serializable {

    public String rank;
    public String id;
    public String username;
    public String accuracy;
    public int totalPredictions;
    public String imageUrl;

    public static Expert fromJson(JSONObject jsonObject) throws JSONException {
        Expert expert = new Expert();
        expert.rank = jsonObject.getString("rank");
        expert.id = jsonObject.getString("id");
        expert.username = jsonObject.getString("username");
        expert.accuracy = jsonObject.getString("accuracy");
        // total_predictions must be an int or a numeric string that org.json can coerce to an int.
        expert.totalPredictions = jsonObject.getInt("total_predictions");
        expert.imageUrl = jsonObject.getString("image_url");
        return expert;
    }
}
