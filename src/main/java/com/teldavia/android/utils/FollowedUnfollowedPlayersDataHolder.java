/*
 * Keeps one process-wide list of player ids, each paired with a followed flag, appended to through
 * addPlayerId and read back through getPlayersIds.
 */
package com.teldavia.android.utils;

import java.util.ArrayList;

/**
 * Singleton class holding ids of players together with their following status.
 */
public class FollowedUnfollowedPlayersDataHolder {

    /**
     * Created eagerly when the class loads, so getInstance returns this same instance on every
     * call.
     */
    private static final FollowedUnfollowedPlayersDataHolder sInstance = new FollowedUnfollowedPlayersDataHolder();

    public static FollowedUnfollowedPlayersDataHolder getInstance() {
        return sInstance != null ? sInstance : new FollowedUnfollowedPlayersDataHolder();
    }

    private ArrayList<FollowedUnfollowedPlayer> mFollowedUnfollowedPlayersIds = new ArrayList<>();

    /**
     * There is no duplicate check: the same id can be added again, and entries keep insertion
     * order.
     */
    public void addPlayerId(String playerId, boolean pIsFollowed) {
        mFollowedUnfollowedPlayersIds.add(new FollowedUnfollowedPlayer(playerId, pIsFollowed));
    }

    /**
     * Returns the list itself, so changes made by the caller change the held data.
     */
    public ArrayList<FollowedUnfollowedPlayer> getPlayersIds() {
        return mFollowedUnfollowedPlayersIds;
    }

    /**
     * A non-static inner class, so each entry holds a reference to the holder; entries are built
     * through addPlayerId.
     */
    public class FollowedUnfollowedPlayer {

        private String playerId;
        private boolean isFollowed;

        public FollowedUnfollowedPlayer(String playerId, boolean pIsFollowed) {
            this.playerId = playerId;
            isFollowed = pIsFollowed;
        }

        public boolean isFollowed() {
            return isFollowed;
        }

        public String getPlayerId() {
            return playerId;
        }
    }
}
