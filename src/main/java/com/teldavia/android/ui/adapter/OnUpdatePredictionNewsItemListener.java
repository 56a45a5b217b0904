package com.teldavia.android.ui.adapter;

import com.teldavia.android.model.prediction.NewsListPredictionItem;

/**
 * Told by NewsInfoAdapter when the user predicts higher or lower on a prediction row.
 */
public interface OnUpdatePredictionNewsItemListener {
    void onStartPredictionItemUpdate(NewsListPredictionItem sourceItem, int listPosition);
}
