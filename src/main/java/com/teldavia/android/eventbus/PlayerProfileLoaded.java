/*
 * Wraps the UserProfile passed to the constructor; getPlayerProfile returns that same object, null
 * included.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.UserProfile;

public class PlayerProfileLoaded {
    private UserProfile playerProfile;

    public PlayerProfileLoaded(UserProfile userProfile) {
        playerProfile = userProfile;
    }

    public UserProfile getPlayerProfile() {
        return playerProfile;
    }
}
