/*
 * View commands of the players list: start, failure, empty and filter calls are kept for replay,
 * while successLoadPlayers reaches only views attached when it is called.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * Players list with its filter.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface PlayersScreenView extends MvpView {

    void startLoadPlayers(boolean reload);

    /**
     * Kept for replay, so a reattached view shows the last failure again.
     */
    void failedLoadPlayers(ErrorType errorType, BaseServerEvent event);

    @StateStrategyType(SkipStrategy.class)
    void successLoadPlayers();

    void showPlayersEmptyView();

    void filterPerformed(boolean existPlayers);

    void hideProgress();
}
