package com.zendesk.sdk.model.settings;

import java.util.List;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the rate-my-app settings, of which
 * only the tags added to its feedback are used.
 */
public class RateMyAppSettings {

    private final List<String> mTags;

    public RateMyAppSettings(List<String> tags) {
        mTags = tags;
    }

    public List<String> getTags() {
        return mTags;
    }
}
