package com.zendesk.sdk.feedback;

import java.util.List;

/**
 * Stand-in for the Zendesk support SDK (support tickets): what a feedback request carries
 * besides the user's message.
 */
public interface ZendeskFeedbackConfiguration {

    String getAdditionalInfo();

    String getRequestSubject();

    List<String> getTags();
}
