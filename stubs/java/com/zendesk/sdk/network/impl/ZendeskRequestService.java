package com.zendesk.sdk.network.impl;

import android.util.Log;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.CustomField;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.model.network.Identity;

import java.util.List;

/**
 * Stand-in for the Zendesk support SDK (support tickets): there is no support desk here, so a
 * request is taken in by keeping it as the last request (readable through getLastRequest) and
 * writing it to the Android log.
 */
public class ZendeskRequestService {

    private static final String TAG = "ZendeskRequestService";

    private static volatile Request sLastRequest;

    /**
     * Told how sending a request goes.
     */
    public interface SubmissionListener {

        void onSubmissionStarted();

        void onSubmissionCompleted();

        void onSubmissionCancel();

        void onSubmissionError(ErrorResponse errorResponse);
    }

    /**
     * One support request as it was sent.
     */
    public static class Request {
        public final String subject;
        public final String message;
        public final String additionalInfo;
        public final List<String> tags;
        public final List<CustomField> customFields;
        public final Identity identity;

        Request(String subject, String message, String additionalInfo, List<String> tags,
                List<CustomField> customFields, Identity identity) {
            this.subject = subject;
            this.message = message;
            this.additionalInfo = additionalInfo;
            this.tags = tags;
            this.customFields = customFields;
            this.identity = identity;
        }

        @Override
        public String toString() {
            return "Request(subject=" + subject + ", message=" + message + ", additionalInfo="
                    + additionalInfo + ", tags=" + tags + ", customFields=" + customFields
                    + ", identity=" + identity + ")";
        }
    }

    /**
     * Sends the message with the configuration's subject, additional info and tags (none when the
     * configuration is null), and the identity and custom fields set in ZendeskConfig.
     */
    public static Request createRequest(String message, ZendeskFeedbackConfiguration configuration) {
        Request request = new Request(
                configuration != null ? configuration.getRequestSubject() : null,
                message,
                configuration != null ? configuration.getAdditionalInfo() : null,
                configuration != null ? configuration.getTags() : null,
                ZendeskConfig.INSTANCE.getCustomFields(),
                ZendeskConfig.INSTANCE.getIdentity());
        sLastRequest = request;
        Log.d(TAG, "createRequest " + request);
        return request;
    }

    /**
     * The last request sent, or null when none was.
     */
    public static Request getLastRequest() {
        return sLastRequest;
    }
}
