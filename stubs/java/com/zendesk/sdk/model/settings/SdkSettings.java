package com.zendesk.sdk.model.settings;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the SDK part of the account's
 * settings. No settings are fetched here, so there are no rate-my-app settings (null).
 */
public class SdkSettings {

    public RateMyAppSettings getRateMyAppSettings() {
        return null;
    }
}
