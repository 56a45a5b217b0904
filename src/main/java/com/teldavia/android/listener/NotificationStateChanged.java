package com.teldavia.android.listener;

/**
 * Told once notifications for a player have been switched on the server; receives the player id
 * and the server's message.
 */
public interface NotificationStateChanged {
    void onNotificationStateChanged(String playerId, String message);
}
