package com.zendesk.sdk.feedback.impl;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

import java.util.List;

/**
 * Stand-in for the Zendesk support SDK (support tickets): a configuration for subclasses to
 * fill in. By default there is no additional info and there are no tags (null).
 */
public abstract class BaseZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration {

    @Override
    public String getAdditionalInfo() {
        return null;
    }

    @Override
    public List<String> getTags() {
        return null;
    }
}
