package com.zendesk.sdk.feedback;

import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskRequestService;

import java.util.List;

/**
 * Stand-in for the Zendesk support SDK (support tickets): sends feedback text as a support
 * request with the given configuration, through the stand-in ZendeskRequestService.
 */
public class FeedbackConnector {

    /**
     * Told whether the feedback was sent.
     */
    public interface Callback {

        void onSuccess();

        void onError(ErrorResponse errorResponse);
    }

    private final ZendeskFeedbackConfiguration mConfiguration;

    public FeedbackConnector(ZendeskFeedbackConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * The attachments are not uploaded anywhere; the request carries the text only.
     */
    public void sendFeedback(String feedback, List<String> attachments, Callback callback) {
        ZendeskRequestService.createRequest(feedback, mConfiguration);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
