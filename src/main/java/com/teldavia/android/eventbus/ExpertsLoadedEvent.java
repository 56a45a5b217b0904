package com.teldavia.android.eventbus;

import com.teldavia.android.model.ExpertsData;

/**
 * Event carrying the experts data once it has been loaded.
 */
public class ExpertsLoadedEvent {
    private ExpertsData mExpertsData;

    public ExpertsLoadedEvent(ExpertsData expertsData) {
        this.mExpertsData = expertsData;
    }

    public ExpertsData getExpertsData() {
        return mExpertsData;
    }
}
