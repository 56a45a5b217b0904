package com.teldavia.android.model;

/**
 * A player row of the legacy XML player list. Only the FeedItem fields are used.
 */
public class PlayerItem extends FeedItem {

    public PlayerItem() {
    }
}
