/*
 * Keeps one list of news items in a single eagerly created instance; addNewsListItems replaces the
 * stored reference rather than appending, and getNewsListItems returns null until a list is first
 * set.
 */
package com.teldavia.android.utils;

import com.teldavia.android.model.NewsListItem;

import java.util.ArrayList;

public class ViewPagerItemsHolder {
    private static final ViewPagerItemsHolder sInstance = new ViewPagerItemsHolder();
    private ArrayList<NewsListItem> mNewsListItems = null;

    public static ViewPagerItemsHolder getInstance() {
        return sInstance != null ?
                sInstance : new ViewPagerItemsHolder();
    }

    public void addNewsListItems(ArrayList<NewsListItem> newsListItems) {
        mNewsListItems = newsListItems;
    }

    public ArrayList<NewsListItem> getNewsListItems() {
        return mNewsListItems;
    }
}
