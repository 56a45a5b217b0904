package com.teldavia.android.model.player;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

import java.util.ArrayList;

/**
 * Response of playerlist: {"success":true,"data":{"players":[Player]}}. The selected sport is not
 * in the JSON; the service sets it from the request.
 */
public class PlayersResponse extends BaseResponseItem {
    @SerializedName("data")
    private PlayersData playersData;

    private String selectedSport;

    public PlayersData getPlayersData() {
        return playersData;
    }

    public String getSelectedSport() {
        return selectedSport;
    }

    public void setSelectedSport(String selectedSport) {
        this.selectedSport = selectedSport;
    }

    public static class PlayersData {
        @SerializedName("players")
        private ArrayList<Player> players;

        public ArrayList<Player> getPlayers() {
            return players;
        }
    }
}
