package com.zendesk.sdk.rating.ui;

import android.view.View;

import com.zendesk.sdk.feedback.FeedbackConnector;
import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the send callback of the feedback
 * dialog's submit handler (b). On success the dialog's listener is told and the dialog closes;
 * on error the form is enabled again so the feedback can be resent. The
 * text itself has already been sent, so it is not kept.
 */
class c implements FeedbackConnector.Callback {
    final b mSubmitHandler;

    c(b submitHandler, String feedback) {
        this.mSubmitHandler = submitHandler;
    }

    @Override
    public void onSuccess() {
        if (mSubmitHandler.f.mFeedbackListener != null) {
            mSubmitHandler.f.mFeedbackListener.onSubmissionCompleted();
        }
        mSubmitHandler.f.dismiss();
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        mSubmitHandler.a.setEnabled(true);
        mSubmitHandler.b.setEnabled(true);
        mSubmitHandler.c.setVisibility(View.GONE);
        if (mSubmitHandler.f.mFeedbackListener != null) {
            mSubmitHandler.f.mFeedbackListener.onSubmissionError(errorResponse);
        }
    }
}
