package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * News feed list.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface NewsFeedView extends MvpView {

    void startLoadNewsFeed();

    void failedLoadNewsFeed(ErrorType errorType, BaseServerEvent event);

    /**
     * Not kept in the view state; the loaded items live in the presenter.
     */
    @StateStrategyType(SkipStrategy.class)
    void successLoadNewsFeed();

    void emptyNewsFeedLoaded();

    void adLoaded();

    void adFailed();

    void hideProgress();
}
