/*
 * One sport menu item's "enabled" key; with no no-arg constructor, Gson leaves a missing key
 * false.
 */
package com.teldavia.android.model.config.menu.local;

import com.google.gson.annotations.SerializedName;

public class SportItemDetails {
    @SerializedName("enabled")
    private boolean enabled;

    public SportItemDetails(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
