package com.teldavia.android.eventbus.follow;

import com.teldavia.android.model.followed.AddRemoveFollowPlayerResponse;

/**
 * Event carrying the server response after followed players have been removed.
 */
public class RemovedFollowedPlayerEvent {
    private AddRemoveFollowPlayerResponse mResponse;

    public RemovedFollowedPlayerEvent(AddRemoveFollowPlayerResponse response) {
        this.mResponse = response;
    }

    public AddRemoveFollowPlayerResponse getResponse() {
        return mResponse;
    }
}
