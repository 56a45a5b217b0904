package com.teldavia.android.model.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Response of notifications/enable and notifications/disable:
 * {"success":true,"data":{"message":"…"}}. The player id is not in the JSON; the request sets it.
 */
public class EnableDisableNotificationsResponse {
    @SerializedName("data")
    public Data data;

    private String playerId;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public static class Data {
        @SerializedName("message")
        public String message;
    }
}
