/*
 * One sport's news list settings: its news sources and position filters, read by Gson. With no
 * no-arg constructor, a missing list stays null, and the getters return the held lists, not
 * copies.
 */
package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigNewsListItem {
    @SerializedName("news_sources")
    private ArrayList<NewsSource> newsSources;

    @SerializedName("player_positions")
    private ArrayList<PlayerPosition> playerPositions;

    public ConfigNewsListItem(ArrayList<NewsSource> newsSources, ArrayList<PlayerPosition> playerPositions) {
        this.newsSources = newsSources;
        this.playerPositions = playerPositions;
    }

    public ArrayList<NewsSource> getNewsSources() {
        return newsSources;
    }

    public ArrayList<PlayerPosition> getPlayerPositions() {
        return playerPositions;
    }
}
