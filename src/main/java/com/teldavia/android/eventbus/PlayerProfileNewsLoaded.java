/*
 * Carries a PlayerProfileNewsData reference from the constructor to getPlayerProfileNewsData, with
 * no copy or null check, so receivers see exactly what the sender passed.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.player.PlayerProfileNewsData;

public class PlayerProfileNewsLoaded {
    private PlayerProfileNewsData mPlayerProfileNewsData;

    public PlayerProfileNewsLoaded(PlayerProfileNewsData playerProfileNewsData) {
        this.mPlayerProfileNewsData = playerProfileNewsData;
    }

    public PlayerProfileNewsData getPlayerProfileNewsData() {
        return mPlayerProfileNewsData;
    }
}
