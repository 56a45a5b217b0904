package com.teldavia.android.model.player;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the player list. The match count is client side only; the search filter uses it to
 * rank names that start with the search text first.
 */
public class Player {
    @SerializedName(value = "pid", alternate = {"id"})
    private String id;

    @SerializedName(value = "pname", alternate = {"name"})
    private String name;

    @SerializedName("position")
    private String position;

    private transient int matchCount = 0;

    public Player() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void incrementMatchCount() {
        matchCount++;
    }

    public void resetMatchCount() {
        matchCount = 0;
    }
}
