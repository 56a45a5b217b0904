package com.teldavia.android.eventbus.follow;

import com.teldavia.android.model.followed.AddRemoveFollowPlayerResponse;

/**
 * Event carrying the server response after a player has been followed.
 */
public class AddedFollowedPlayerEvent {
    private AddRemoveFollowPlayerResponse mResponse;

    public AddedFollowedPlayerEvent(AddRemoveFollowPlayerResponse response) {
        this.mResponse = response;
    }

    public AddRemoveFollowPlayerResponse getResponse() {
        return mResponse;
    }
}
