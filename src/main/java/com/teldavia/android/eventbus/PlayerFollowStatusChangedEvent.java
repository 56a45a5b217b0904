package com.teldavia.android.eventbus;

/**
 * Event posted when the follow status of the shown player changes.
 */
public class PlayerFollowStatusChangedEvent {
    private boolean mFollowing;

    public PlayerFollowStatusChangedEvent(boolean following) {
        this.mFollowing = following;
    }

    public boolean isFollowing() {
        return mFollowing;
    }
}
