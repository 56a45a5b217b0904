/*
 * Parses one entry of the player_expertise array into a PlayerExpertise. Every key is required,
 * and a missing one throws JSONException to the caller instead of returning null.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerExpertise implements Serializable {
    private static final String TAG = PlayerExpertise.class.getSimpleName();
    public String id;
    public String firstName;
    public String lastName;
    public int predictionCount;
    public String predictionAccuracy;

    public static PlayerExpertise fromJson(JSONObject obj) throws JSONException {
        PlayerExpertise playerExpertise = new PlayerExpertise();

        playerExpertise.id = obj.getString("id");
        playerExpertise.firstName = obj.getString("first_name");
        playerExpertise.lastName = obj.getString("last_name");
        // The count is read as an int, while accuracy is kept as the server's string, so no
        // formatting or rounding is applied here.
        playerExpertise.predictionCount = obj.getInt("prediction_count");
        playerExpertise.predictionAccuracy = obj.getString("prediction_accuracy");

        return playerExpertise;
    }
}
