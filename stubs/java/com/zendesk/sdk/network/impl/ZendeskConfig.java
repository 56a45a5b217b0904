package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.util.Log;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.CustomField;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.model.settings.MobileSettings;

import java.util.List;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the SDK's configuration, which the
 * requests sent through the stand-in read (identity, custom fields, contact configuration).
 */
public enum ZendeskConfig {
    INSTANCE;

    private static final String TAG = "ZendeskConfig";

    private Identity mIdentity;
    private List<CustomField> mCustomFields;
    private ZendeskFeedbackConfiguration mContactConfiguration;
    private final MobileSettings mSettings = new MobileSettings();

    /**
     * Nothing is fetched from the account at the given URL; the call is only logged.
     */
    public void init(Context context, String url, String applicationId, String oauthClientId) {
        Log.d(TAG, "init " + url + ", application " + applicationId);
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setCustomFields(List<CustomField> customFields) {
        mCustomFields = customFields;
    }

    public List<CustomField> getCustomFields() {
        return mCustomFields;
    }

    public void setContactConfiguration(ZendeskFeedbackConfiguration contactConfiguration) {
        mContactConfiguration = contactConfiguration;
    }

    public ZendeskFeedbackConfiguration getContactConfiguration() {
        return mContactConfiguration;
    }

    public MobileSettings getSettings() {
        return mSettings;
    }
}
