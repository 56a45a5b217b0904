package com.teldavia.android.listener;

import com.teldavia.android.model.NewsSourceState;

import java.util.ArrayList;

/**
 * Told when a news source is switched on or off; receives the state of every source.
 */
public interface NewsSourceSelectedListener {
    void onNewsSourceSelected(ArrayList<NewsSourceState> newsSourceStates);
}
