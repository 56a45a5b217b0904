/*
 * Event object that carries a successful line prediction response, so a subscriber can read it
 * through the getter; it holds nothing else.
 */
package com.teldavia.android.eventbus.prediction;

import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;

public class PredictedLineSuccessfully {

    private PredictLineForPlayerResponse mPredictionResponse;

    public PredictedLineSuccessfully(PredictLineForPlayerResponse response) {

        mPredictionResponse = response;
    }

    public PredictLineForPlayerResponse getPredictionResponse() {
        return mPredictionResponse;
    }
}
