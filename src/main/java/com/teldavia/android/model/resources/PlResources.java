/*
 * Gson model of the resources response that maps only the data object and its categories list, so
 * other keys such as success are not read here.
 */
package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response of resources: {"success":true,"data":{"categories":[ResourcesCategory]}}.
 */
public class PlResources {
    @SerializedName("data")
    private ResourcesData resourcesData;

    public ResourcesData getResourcesData() {
        return resourcesData;
    }

    public static class ResourcesData {
        @SerializedName("categories")
        private ArrayList<ResourcesCategory> resourcesCategories;

        /**
         * Null when the data object has no categories key.
         */
        public ArrayList<ResourcesCategory> getResourcesCategories() {
            return resourcesCategories;
        }
    }
}
