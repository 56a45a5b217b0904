package com.teldavia.android.eventbus.notifications;

/**
 * Event posted once notifications for a player have been enabled or disabled on the server. It
 * carries the player id, the server's message and the new state.
 */
public class NotificationsStateChangedEvent {
    private String mPlayerId;
    private String mMessage;
    private boolean mEnabled;

    public NotificationsStateChangedEvent(String playerId, String message, boolean enabled) {
        this.mPlayerId = playerId;
        this.mMessage = message;
        this.mEnabled = enabled;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
