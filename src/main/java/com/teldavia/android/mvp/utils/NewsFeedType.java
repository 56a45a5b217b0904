package com.teldavia.android.mvp.utils;

/**
 * Which news list a feed screen shows: the whole feed, the feed of one position, or the feed of
 * the followed players.
 */
public enum NewsFeedType {
    NEWS_FEED,
    SUB_NEWS_FEED,
    FOLLOWED_NEWS_FEED
}
