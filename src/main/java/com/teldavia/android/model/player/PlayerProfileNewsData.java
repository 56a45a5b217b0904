/*
 * Pairs a list of news items for a player profile with an int count of further items, both fixed
 * at construction; the getter returns the list itself, not a copy.
 */
package com.teldavia.android.model.player;

import com.teldavia.android.model.NewsListItem;

import java.util.ArrayList;

public class PlayerProfileNewsData {
    private ArrayList<NewsListItem> newsListItems;
    private int nextItems;

    public PlayerProfileNewsData(ArrayList<NewsListItem> newsListItems, int nextItems) {
        this.newsListItems = newsListItems;
        this.nextItems = nextItems;
    }

    public ArrayList<NewsListItem> getNewsListItems() {
        return newsListItems;
    }

    public int getNextItems() {
        return nextItems;
    }
}
