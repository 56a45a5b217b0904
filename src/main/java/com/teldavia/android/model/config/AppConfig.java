package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Top level of config.json. Only the "data" object is kept; the envelope keys are not read.
 */
public class AppConfig {
    @SerializedName("data")
    private AppConfigData appConfigData;

    public AppConfig(AppConfigData appConfigData) {
        this.appConfigData = appConfigData;
    }

    public AppConfigData getAppConfigData() {
        return appConfigData;
    }
}
