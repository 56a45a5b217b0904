/*
 * Wraps a PlayerComments result for event bus subscribers; the constructor stores the reference as
 * given, with no null check.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.comments.PlayerComments;

/**
 * Event carrying the comments loaded for a player.
 */
public class PlayerCommentsLoaded {
    private PlayerComments mPlayerComments;

    public PlayerCommentsLoaded(PlayerComments playerComments) {
        this.mPlayerComments = playerComments;
    }

    public PlayerComments getPlayerComments() {
        return mPlayerComments;
    }
}
