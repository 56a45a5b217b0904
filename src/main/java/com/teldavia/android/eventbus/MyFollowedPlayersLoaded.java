package com.teldavia.android.eventbus;

import com.teldavia.android.model.followed.FollowedPlayer;

import java.util.ArrayList;

/**
 * Event carrying the user's followed players; the list is null when the response held none.
 */
public class MyFollowedPlayersLoaded {
    private ArrayList<FollowedPlayer> mFollowedPlayers;

    public MyFollowedPlayersLoaded(ArrayList<FollowedPlayer> followedPlayers) {
        this.mFollowedPlayers = followedPlayers;
    }

    public ArrayList<FollowedPlayer> getFollowedPlayers() {
        return mFollowedPlayers;
    }
}
