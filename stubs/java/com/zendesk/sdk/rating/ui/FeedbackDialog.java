package com.zendesk.sdk.rating.ui;

import android.support.v4.app.DialogFragment;

import com.zendesk.sdk.network.impl.ZendeskRequestService;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the rate-my-app feedback dialog, as far
 * as its submit handler (b) and send callback (c) use it: the listener told about the
 * submission.
 */
public class FeedbackDialog extends DialogFragment {

    ZendeskRequestService.SubmissionListener mFeedbackListener;
}
