package com.teldavia.android.listener;

/**
 * Told when notifications for a player are switched on or off.
 */
public interface EnableDisableNotification {
    void onEnabledDisabledNotifications(boolean enableDisableNotifications, String playerId);
}
