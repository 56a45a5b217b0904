/*
 * Wraps another feedback configuration. It passes that configuration's subject and additional info
 * through unchanged and merges its tags with the tags from the rate-my-app settings. When the
 * wrapped configuration is null, the subject and info are null.
 */
package com.zendesk.sdk.rating.ui;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.settings.RateMyAppSettings;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.util.CollectionUtils;

import java.util.List;

class i implements ZendeskFeedbackConfiguration {
    final RateMyAppDialog.Builder b;
    final ZendeskFeedbackConfiguration a;

    i(RateMyAppDialog.Builder builder, ZendeskFeedbackConfiguration configuration) {
        this.b = builder;
        this.a = configuration;
    }

    @Override
    public String getAdditionalInfo() {
        return a != null ? a.getAdditionalInfo() : null;
    }

    @Override
    public String getRequestSubject() {
        return a != null ? a.getRequestSubject() : null;
    }

    @Override
    public List<String> getTags() {
        final List<String> settingsTags;
        // Reads the settings from the shared ZendeskConfig instance on every call, so the tags
        // follow the current settings. When there are no rate-my-app settings, that side
        // contributes null.
        final RateMyAppSettings settings = ZendeskConfig.INSTANCE.getSettings().getSdkSettings().getRateMyAppSettings();
        if (settings == null) {
            settingsTags = null;
        } else {
            settingsTags = settings.getTags();
        }
        // Either side may be null here, and the merge is left to CollectionUtils.combineLists.
        return CollectionUtils.combineLists(settingsTags, a != null ? a.getTags() : null);
    }
}
