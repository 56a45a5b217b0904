package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.mvp.utils.NewsFeedType;

/**
 * Home screen: which feed or tab is shown, and the login / Pro prompts.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface HomeView extends MvpView {

    void showNewsFeed(NewsFeedType newsFeedType);

    void showResourceCenter();

    void askToLogin();

    void showProRequiredDialog();

    void showProExpiredDialog();

    void selectTab(int index);

    void setSpinnerSelection(int index);
}
