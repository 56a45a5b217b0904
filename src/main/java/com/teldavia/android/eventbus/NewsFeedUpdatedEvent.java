package com.teldavia.android.eventbus;

/**
 * Event posted when the news feed list has been updated.
 */
public class NewsFeedUpdatedEvent {
}
