package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResourcesCategory {
    @SerializedName("category")
    private String category;

    @SerializedName("icon")
    private String icon;

    /**
     * Passed to the category screen as an Intent extra, so the items are Serializable.
     */
    @SerializedName("items")
    private ArrayList<ResourceItem> resourceItems;

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<ResourceItem> getResourceItems() {
        return resourceItems;
    }
}
