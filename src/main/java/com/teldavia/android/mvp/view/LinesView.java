/*
 * View commands of the weekly lines screen; each method's last call is kept under
 * AddToEndSingleStrategy, so a reattached view gets its last selections and load outcome again.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * Weekly lines screen.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface LinesView extends MvpView {

    void startLoadLines();

    void failedLoadLines(ErrorType errorType, BaseServerEvent event);

    void successLoadLines();

    /**
     * The empty case takes its text from the caller.
     */
    void emptyLinesLoaded(String emptyText);

    void onLineSelected(int position);

    void onGameRangeSelected(int position);

    void hideProgress();
}
