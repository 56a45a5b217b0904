package com.teldavia.android;

import android.app.Application;
import android.text.format.DateUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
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
        countAppUse();
    }

    /**
     * Counts this launch for the rate panel's rules (RatePanelManager.canShow): when this version
     * was installed or updated, and the uses today, of this version and overall.
     */
    private void countAppUse() {
        long now = System.currentTimeMillis();
        String version = Utils.getAppVersion(this);
        if (!version.equals(SharedPreference.getData(this, SharedPreference.PREF_APP_VERSION))) {
            SharedPreference.putData(this, SharedPreference.PREF_APP_VERSION, version);
            SharedPreference.putLongData(this, SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE, now);
            SharedPreference.putIntData(this, SharedPreference.PREF_APP_USES_COUNT_FOR_THIS_VERSION, 0);
        }
        boolean usedToday = DateUtils.isToday(SharedPreference.getLongData(this,
                SharedPreference.PREF_LAST_APP_LAUNCHED_DATE_IN_MILLIS));
        SharedPreference.putIntData(this, SharedPreference.PREF_APP_USES_COUNT_TODAY,
                (usedToday ? SharedPreference.getIntData(this, SharedPreference.PREF_APP_USES_COUNT_TODAY) : 0) + 1);
        for (String count : new String[] {SharedPreference.PREF_APP_USES_COUNT_FOR_THIS_VERSION,
                SharedPreference.PREF_APP_USES_COUNT_OVERALL}) {
            SharedPreference.putIntData(this, count, SharedPreference.getIntData(this, count) + 1);
        }
        SharedPreference.putLongData(this, SharedPreference.PREF_LAST_APP_LAUNCHED_DATE_IN_MILLIS, now);
    }
}
