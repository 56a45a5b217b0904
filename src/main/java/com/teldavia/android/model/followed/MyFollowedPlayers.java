/*
 * Gson unwraps the followed players through data, then players; this class does not extend
 * BaseResponseItem, so success is not read.
 */
package com.teldavia.android.model.followed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response of myfavplayers: {"success":true,"data":{"players":[FollowedPlayer]}}.
 */
public class MyFollowedPlayers {
    @SerializedName("data")
    private MyFollowedPlayersData myFollowedPlayersData;

    /**
     * Null when the response has no data key; check it before asking for the players.
     */
    public MyFollowedPlayersData getMyFollowedPlayersData() {
        return myFollowedPlayersData;
    }

    public static class MyFollowedPlayersData {
        @SerializedName("players")
        private ArrayList<FollowedPlayer> followedPlayers;

        public ArrayList<FollowedPlayer> getFollowedPlayers() {
            return followedPlayers;
        }
    }
}
