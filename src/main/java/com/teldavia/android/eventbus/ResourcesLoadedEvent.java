package com.teldavia.android.eventbus;

import com.teldavia.android.model.resources.PlResources;

/**
 * Event carrying the resources loaded for a sport.
 */
public class ResourcesLoadedEvent {
    private PlResources mResources;

    public ResourcesLoadedEvent(PlResources resources) {
        this.mResources = resources;
    }

    public PlResources getResources() {
        return mResources;
    }
}
