package com.teldavia.android.eventbus;

import com.teldavia.android.model.player.Player;

import java.util.ArrayList;

/**
 * Event carrying the players loaded for a sport, together with the sport they were requested for.
 */
public class PlayersLoaded {
    private String mSportType;
    private ArrayList<Player> mPlayers;

    public PlayersLoaded(String sportType, ArrayList<Player> players) {
        this.mSportType = sportType;
        this.mPlayers = players;
    }

    public String getSportType() {
        return mSportType;
    }

    public ArrayList<Player> getPlayers() {
        return mPlayers;
    }
}
