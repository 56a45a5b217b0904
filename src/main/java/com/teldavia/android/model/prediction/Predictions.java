/*
 * Holds a prediction's status, comment requirement, title and lines as Gson reads them, plus a
 * deserializer that accepts two JSON shapes for the lines value.
 */
package com.teldavia.android.model.prediction;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class Predictions {
    @SerializedName("status")
    public String predictionStatus;
    @SerializedName("require_prediction_comment")
    public String requirePredictionComment;
    @SerializedName("title")
    public String predictionTitle;
    @SerializedName("lines")
    public Lines predictionLines;


    /**
     * A JSON array for lines yields a default-constructed Lines instead of a type-mismatch
     * failure; any other value is parsed by a fresh default Gson, which ignores adapters
     * registered on the calling Gson. It only acts where registered for Lines.
     */
    public static class LinesDeserializer implements JsonDeserializer<Lines> {
        @Override
        public Lines deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonArray) {
                return new Lines();
            }
            return new Gson().fromJson(json, Lines.class);
        }
    }
}
