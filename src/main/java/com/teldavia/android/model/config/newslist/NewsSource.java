/*
 * Holds one news source read from JSON through Gson's @SerializedName keys, plus a local checked
 * flag that callers toggle; equality depends on the source name alone.
 */
package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

public class NewsSource {
    @SerializedName("source_name")
    private String sourceName;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("icon")
    private String sourceIcon;
    private boolean isChecked;

    public NewsSource(String sourceName, String displayName, String sourceIcon) {
        this.sourceName = sourceName;
        this.displayName = displayName;
        this.sourceIcon = sourceIcon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    @Override
    public boolean equals(Object o) {
        // Two sources are equal when their source names match, or when both names are null,
        // whatever their display names, icons or checked flags; a null or non-NewsSource argument
        // gives false.
        boolean equals = false;
        if (o != null) {
            if (o instanceof NewsSource) {
                NewsSource item = (NewsSource) o;
                if (getSourceName() == null) {
                    equals = item.getSourceName() == null;
                } else {
                    equals = getSourceName().equals(item.getSourceName());
                }
            }
        }
        return equals;
    }
}
