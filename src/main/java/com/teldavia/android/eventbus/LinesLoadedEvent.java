package com.teldavia.android.eventbus;

import com.teldavia.android.model.LinesData;

/**
 * Event carrying the lines data once it has been loaded.
 */
public class LinesLoadedEvent {
    private LinesData mLinesData;

    public LinesLoadedEvent(LinesData linesData) {
        this.mLinesData = linesData;
    }

    public LinesData getLinesData() {
        return mLinesData;
    }
}
