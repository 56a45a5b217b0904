package com.teldavia.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.branch.referral.Branch;

/**
 * Sets up what the screens expect to be ready before the first one: the config (built-in values,
 * then the cached config), the image loader, the SDKs and this build's sport.
 */
public class App extends Application {
    private static final String SPORT = "NHL";

    @Override
    public void onCreate() {
        super.onCreate();
        if (SharedPreference.DEFAULT_STRING_VALUE.equals(SharedPreference.getData(this, "SPORT_ITEM"))) {
            SharedPreference.putData(this, "NEWS_TYPE", SPORT);
            SharedPreference.putData(this, "SPORT_ITEM", SPORT);
        }
        ConfigManager.getInstance().initWithDefaultData();
        ConfigManager.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Branch.getAutoInstance(this);
        ZendeskConfig.INSTANCE.init(this, getString(R.string.zendesk_url), getString(R.string.zendesk_app_id),
                getString(R.string.zendesk_client_id));
    }
}
