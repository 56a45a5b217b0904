package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

/**
 * A position filter: the name shown in the filter screen and the value the filter selects.
 */
public class PlayerPosition {
    @SerializedName("display_name")
    private String displayName;

    @SerializedName("filter_name")
    private String filterName;

    public PlayerPosition(String displayName, String filterName) {
        this.displayName = displayName;
        this.filterName = filterName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFilterName() {
        return filterName;
    }
}
