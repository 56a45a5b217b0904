/*
 * App configuration read by Gson, with refresh, pro, news list, draft tool, notification, rate,
 * networking and menu sections under their JSON keys. The constructor sets only the first five
 * sections. Rate, networking and menu are filled only by deserialization, so on an instance built
 * by hand their getters return null.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.config.menu.MenuConfig;
import com.teldavia.android.model.config.networking.NetworkingConfig;
import com.teldavia.android.model.config.newslist.AppConfigNewsList;
import com.teldavia.android.model.pro.ProConfig;

public class AppConfigData {

    @SerializedName("refresh")
    private AppConfigRefresh refresh;

    @SerializedName("pro_config")
    private ProConfig proConfig;

    @SerializedName("newslist")
    private AppConfigNewsList appConfigNewsList;

    @SerializedName("drafttool")
    private AppConfigDraftTool appConfigDraftTool;

    @SerializedName("notifications")
    private ConfigNotifications appConfigNotifications;

    /**
     * Read through getRateConfig, whose name differs from the field name.
     */
    @SerializedName("rate")
    private RateConfig appConfigRate;

    @SerializedName("networking")
    private NetworkingConfig networkingConfig;

    @SerializedName("menu")
    private MenuConfig menuConfig;

    /**
     * This constructor takes arguments, so Gson does not call it when deserializing. It exists for
     * code that builds the configuration directly.
     */
    public AppConfigData(AppConfigRefresh appConfigRefresh,
                         ProConfig proConfig,
                         AppConfigNewsList appConfigNewsList,
                         AppConfigDraftTool appConfigDraftTool,
                         ConfigNotifications configNotifications) {
        this.refresh = appConfigRefresh;
        this.proConfig = proConfig;
        this.appConfigNewsList = appConfigNewsList;
        this.appConfigDraftTool = appConfigDraftTool;
        this.appConfigNotifications = configNotifications;
    }

    public AppConfigRefresh getRefresh() {
        return refresh;
    }

    public ProConfig getProConfig() {
        return proConfig;
    }

    public AppConfigNewsList getAppConfigNewsList() {
        return appConfigNewsList;
    }

    public AppConfigDraftTool getAppConfigDraftTool() {
        return appConfigDraftTool;
    }

    public ConfigNotifications getAppConfigNotifications() {
        return appConfigNotifications;
    }

    public RateConfig getRateConfig() {
        return appConfigRate;
    }

    public NetworkingConfig getNetworkingConfig() {
        return networkingConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }
}
