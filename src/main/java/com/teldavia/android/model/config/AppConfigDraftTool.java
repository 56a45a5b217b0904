/*
 * Draft tool menu entry from the config: an enabled flag plus its submenu entries.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfigDraftTool {
    /**
     * There is no no-arg constructor, so Gson sets fields directly and a missing key reads as
     * false.
     */
    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("submenu")
    private ArrayList<DraftToolSubmenuItem> submenuItems;

    public AppConfigDraftTool(boolean enabled, ArrayList<DraftToolSubmenuItem> submenuItems) {
        this.enabled = enabled;
        this.submenuItems = submenuItems;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Null when the config has no "submenu" key.
     */
    public ArrayList<DraftToolSubmenuItem> getSubmenuItems() {
        return submenuItems;
    }
}
