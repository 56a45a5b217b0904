/*
 * Gson-mapped prediction attached to a comment. Every field stays a raw string, so callers must
 * parse numeric-looking values such as week or year themselves.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

public class CommentPrediction {
    @SerializedName("id")
    public String id;

    @SerializedName("type_id")
    public String typeId;

    @SerializedName("value")
    public String value;

    @SerializedName("vs")
    public String vs;

    @SerializedName("player_id")
    public String playerId;

    @SerializedName("game_time")
    public String gameTime;

    @SerializedName("week")
    public String week;

    @SerializedName("year")
    public String year;

    @SerializedName("direction")
    public String direction;
}
