/*
 * Handles clicks on the feedback dialog's submit button. It notifies the dialog's listener,
 * disables the button and the text field, shows the progress bar, and sends the typed text through
 * the feedback connector.
 */
package com.zendesk.sdk.rating.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zendesk.sdk.feedback.FeedbackConnector;

import java.util.ArrayList;

class b implements View.OnClickListener {
    final FeedbackDialog f;
    final View a;
    final EditText b;
    final ProgressBar c;
    final FeedbackConnector d;
    final Context e;

    b(FeedbackDialog dialog, View submitButton, EditText feedbackText, ProgressBar progressBar, FeedbackConnector connector, Context context) {
        this.f = dialog;
        this.a = submitButton;
        this.b = feedbackText;
        this.c = progressBar;
        this.d = connector;
        this.e = context;
    }

    @Override
    public void onClick(View v) {
        if (f.mFeedbackListener != null) {
            f.mFeedbackListener.onSubmissionStarted();
        }

        // Disabling the button and the field before sending blocks further clicks and edits while
        // the request is in flight.
        a.setEnabled(false);
        b.setEnabled(false);
        c.setVisibility(View.VISIBLE);

        final String feedback = b.getText().toString();
        // Sends an empty attachment list, and passes the captured text to the callback as well.
        d.sendFeedback(feedback, new ArrayList<String>(), new c(this, feedback));
    }
}
