/*
 * Per-sport menu switches read from the lines and experts keys, each held in its own details
 * object.
 */
package com.teldavia.android.model.config.menu.local;

import com.google.gson.annotations.SerializedName;

public class MenuSportItem {

    @SerializedName("lines")
    private SportItemDetails lines;

    @SerializedName("experts")
    private SportItemDetails experts;


    /**
     * Wraps each flag in a details object, so neither section is null when built this way.
     */
    public MenuSportItem(boolean showLines, boolean showExperts) {
        lines = new SportItemDetails(showLines);
        experts = new SportItemDetails(showExperts);
    }

    public SportItemDetails getLines() {
        return lines;
    }

    public SportItemDetails getExperts() {
        return experts;
    }

}
