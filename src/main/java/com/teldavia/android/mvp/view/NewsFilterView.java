package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * News filter screen: the feed choice (all, followed only, a position), the news sources, and the
 * login / Pro gates.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface NewsFilterView extends MvpView {

    void onSelectedAllNews();

    void onSelectedFollowedNewsOnly();

    void onSelectedPlayerPosition();

    void onSelectedNewsSource();

    void askLogin();

    void showProRequiredDialog();

    void checkSaveButtonState();

    void onFilterDataSaved();
}
