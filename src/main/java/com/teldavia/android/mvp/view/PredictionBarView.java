package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * Prediction bar shown on feed, news item and player profile screens.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface PredictionBarView extends MvpView {

    void startPredictLine();

    /**
     * Not kept in the view state, so a view that attaches later does not add the prediction
     * again.
     */
    @StateStrategyType(SkipStrategy.class)
    void successPredictLine(PredictLineForPlayerResponse response);

    void failedPredictLine(ErrorType errorType, BaseServerEvent event);
}
