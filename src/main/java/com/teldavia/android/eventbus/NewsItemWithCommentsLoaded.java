package com.teldavia.android.eventbus;

import com.teldavia.android.model.newsitem.NewsItemResponse;

/**
 * Event carrying a news item loaded together with its comments.
 */
public class NewsItemWithCommentsLoaded {
    private NewsItemResponse mNewsItemResponse;

    public NewsItemWithCommentsLoaded(NewsItemResponse newsItemResponse) {
        this.mNewsItemResponse = newsItemResponse;
    }

    public NewsItemResponse getNewsItemResponse() {
        return mNewsItemResponse;
    }
}
