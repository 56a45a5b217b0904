package com.zendesk.sdk.model.settings;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the account's settings.
 */
public class MobileSettings {

    private final SdkSettings mSdkSettings = new SdkSettings();

    public SdkSettings getSdkSettings() {
        return mSdkSettings;
    }
}
