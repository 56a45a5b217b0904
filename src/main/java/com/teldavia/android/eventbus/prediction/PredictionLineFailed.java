/*
 * Event object carrying the error message of a failed line prediction, read back through its
 * getter.
 */
package com.teldavia.android.eventbus.prediction;

public class PredictionLineFailed {

    private String mErrorMessage;

    public PredictionLineFailed(String errorMessage) {

        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
