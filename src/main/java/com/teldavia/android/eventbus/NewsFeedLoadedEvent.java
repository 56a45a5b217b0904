package com.teldavia.android.eventbus;

import com.teldavia.android.model.NewsFeedData;

/**
 * Event carrying a loaded page of the news feed.
 */
public class NewsFeedLoadedEvent {
    private NewsFeedData mNewsFeedData;

    public NewsFeedLoadedEvent(NewsFeedData newsFeedData) {
        this.mNewsFeedData = newsFeedData;
    }

    public NewsFeedData getNewsFeedData() {
        return mNewsFeedData;
    }
}
