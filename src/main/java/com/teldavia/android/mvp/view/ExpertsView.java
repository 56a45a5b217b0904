/*
 * Declares six experts-screen calls: load start, load failure, load success, an empty result with
 * its text, and expert or game-range selection by position. The class-level AddToEndSingleStrategy
 * keeps one queued call per method.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(value = AddToEndSingleStrategy.class)
public interface ExpertsView extends BaseMvpView {
    void startLoadExperts ();
    void failedLoadExperts (ErrorType errorType, BaseServerEvent event);
    void successLoadExperts ();
    void emptyExpertsLoaded (String emptyText);
    void onExpertSelected (int position);
    void onGameRangeSelected(int position);
}
