/*
 * Holds one page of the news feed: the list items, the positions where Flurry ads go, an optional
 * map of internal ads by index, and the next-items marker. The lists are stored and returned
 * exactly as passed in, with no copying.
 */
package com.teldavia.android.model;

import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFeedData {

    /**
     * nextItems is 0 until setNextItems is called, and internalAdsItems stays null until it is
     * set.
     */
    private int nextItems;
    private ArrayList<NewsListItem> newsListItems;
    private ArrayList<Integer> flurryAdsIndexes;
    private HashMap<Integer, PLAdsItem> internalAdsItems;

    public NewsFeedData(ArrayList<NewsListItem> newsListItems,
                        ArrayList<Integer> flurryAdsIndexes) {
        this.newsListItems = newsListItems;
        this.flurryAdsIndexes = flurryAdsIndexes;
    }

    public ArrayList<NewsListItem> getNewsListItems() {
        return newsListItems;
    }

    public ArrayList<Integer> getFlurryAdsIndexes() {
        return flurryAdsIndexes;
    }

    public void setInternalAdsItems(HashMap<Integer, PLAdsItem> internalAdsItems) {
        this.internalAdsItems = internalAdsItems;
    }

    public HashMap<Integer, PLAdsItem> getInternalAdsItems() {
        return internalAdsItems;
    }

    public int getNextItems() {
        return nextItems;
    }

    public void setNextItems(int nextItems) {
        this.nextItems = nextItems;
    }
}
