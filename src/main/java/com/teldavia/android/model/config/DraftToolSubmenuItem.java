/*
 * One draft tool submenu entry, its label and link read from "display_name" and "url"; Gson leaves
 * a missing key null.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

public class DraftToolSubmenuItem {
    @SerializedName("display_name")
    private String displayName;

    @SerializedName("url")
    private String url;

    public DraftToolSubmenuItem(String displayName, String url) {
        this.displayName = displayName;
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }
}
