/*
 * Holds the app's configuration sections in one lazily created shared instance. saveToFile writes
 * raw JSON to a "config" file in the app cache directory. init later reads that file, parses it
 * with Gson into AppConfig, and copies each non-null section into its field, so sections missing
 * from the JSON keep their earlier values. initWithDefaultData fills every section except the
 * draft tool from hard-coded defaults; calling it before init gives those getters a value even
 * when the cached file is absent or cannot be parsed. Getters hand out the stored section objects
 * directly, and the sport helpers pick per-sport entries from the news-list and menu sections.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.teldavia.android.db.DataBaseHelper;
import com.teldavia.android.model.config.AppConfig;
import com.teldavia.android.model.config.AppConfigData;
import com.teldavia.android.model.config.AppConfigDraftTool;
import com.teldavia.android.model.config.ConfigNotifications;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.model.config.menu.MenuConfig;
import com.teldavia.android.model.config.menu.global.Global;
import com.teldavia.android.model.config.menu.local.Local;
import com.teldavia.android.model.config.menu.local.MenuSportItem;
import com.teldavia.android.model.config.networking.NetworkingConfig;
import com.teldavia.android.model.config.newslist.AppConfigNewsList;
import com.teldavia.android.model.config.newslist.ConfigNewsListItem;
import com.teldavia.android.model.pro.ProConfig;
import com.teldavia.android.model.pro.ProConfigContent;
import com.teldavia.android.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ConfigManager {
    private static ConfigManager sInstance;
    private final static String TAG = ConfigManager.class.getSimpleName();
    /**
     * Shared by the notification, rate and networking defaults built in initWithDefaultData.
     */
    private static final int DEFAULT_RETRY_COUNT = 1;
    /**
     * Both timeouts default to 30 and are passed to NetworkingConfig with the long one first.
     */
    private static final int DEFAULT_LONG_TIMEOUT_AFTER_S = 30;
    private static final int DEFAULT_TIMEOUT_AFTER_S = 30;
    private static final String DEFAULT_PROMPT_CTA = "Please enable notifications to get alerts for specific players and more...";
    private static final int DEFAULT_PROMPT_EVERY_X_HOURS = 1;
    private static final int DEFAULT_MIN_SESSIONS_AFTER_NEW_VERSION = 2;
    private static final int DEFAULT_MIN_DAYS_AFTER_NEW_VERSION = 1;
    private static final String DEFAULT_TEXT_INTRO_QUESTION = "Enjoying Rosterbox?";
    private static final String DEFAULT_TEXT_INTRO_ANSWER_Y = "Yes!";
    private static final String DEFAULT_TEXT_INTRO_ANSWER_N = "Not Really";
    private static final String DEFAULT_TEXT_RATE_QUESTION = "How about rating us on the Google Play then?";
    private static final String DEFAULT_TEXT_RATE_ANSWER_Y = "OK, sure!";
    private static final String DEFAULT_TEXT_RATE_ANSWER_N = "No";
    private static final String DEFAULT_TEXT_FEEDBACK_QUESTION = "Would you mind giving us some feedback?";
    private static final String DEFAULT_TEXT_FEEDBACK_ANSWER_Y = "Yes!";
    private static final String DEFAULT_TEXT_FEEDBACK_ANSWER_N = "Not Really";
    private static final int DEFAULT_HAVE_NOT_ASKED_X_DAYS = 30;
    private static final int DEFAULT_MIN_NEWS_ITEMS_READ_THIS_SESSION = 7;
    private static final int DEFAULT_MIN_PREV_SESSIONS_TODAY = 1;
    private static final String DEFAULT_MEMBERSHIP_TYPE = "install_referral";
    private static final String DEFAULT_PRO_EXPIRES_DT = "";
    private static final String DEFAULT_MESSAGE_PRO_REQUIRED = "You need to be a Rosterbox Pro member to use this functionality.";
    /**
     * Each section field is replaced only by a non-null section from a parsed config or by
     * initWithDefaultData. The getters return these same objects, so changes made through them are
     * seen by every caller.
     */
    private ProConfig mProConfig;
    private AppConfigDraftTool mAppConfigDraftTool;
    private ConfigNotifications mAppConfigNotifications;
    private RateConfig mRateConfig;
    private AppConfigNewsList mAppConfigNewsList;
    private NetworkingConfig mNetworkingConfig;
    private MenuConfig mMenuConfig;

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * Reads the file written by saveToFile. A missing file gives a null stream and only a debug
     * log. Empty or malformed JSON makes parseConfig return null, and the fields stay as they
     * were. Example: a file containing only a rate section replaces mRateConfig and keeps the
     * other six fields.
     */
    public void init(Context context) {
        InputStream configInputStream = loadConfigFromFile(context);
        if (configInputStream != null) {
            String configInJson = getConfigInJson(configInputStream);
            AppConfig appConfig = parseConfig(configInJson);
            // The sections sit inside the AppConfigData wrapper, so JSON without it is handled
            // like a parse failure.
            if (appConfig != null && appConfig.getAppConfigData() != null) {
                AppConfigData configData = appConfig.getAppConfigData();
                // Each null check keeps the current value, such as a default, when that section is
                // absent from the JSON.
                if (configData.getProConfig() != null) {
                    mProConfig = configData.getProConfig();
                }
                if (configData.getAppConfigDraftTool() != null) {
                    mAppConfigDraftTool = configData.getAppConfigDraftTool();
                }
                if (configData.getAppConfigNotifications() != null) {
                    mAppConfigNotifications = configData.getAppConfigNotifications();
                }
                if (configData.getRateConfig() != null) {
                    mRateConfig = configData.getRateConfig();
                }
                if (configData.getAppConfigNewsList() != null) {
                    mAppConfigNewsList = configData.getAppConfigNewsList();
                }
                if (configData.getNetworkingConfig() != null) {
                    mNetworkingConfig = configData.getNetworkingConfig();
                }
                if (configData.getMenuConfig() != null) {
                    mMenuConfig = configData.getMenuConfig();
                }
            } else {
                Log.d(TAG, "Failed to obtain config data");
            }
        } else {
            Log.d(TAG, "Failed to obtain config.");
        }
    }

    /**
     * Overwrites the cache file with the JSON encoded in the platform default charset. Returns a
     * new stream over the written file, which the caller must close. Returns null when the JSON is
     * null or empty, or when writing fails.
     */
    public InputStream saveToFile(Context context, String configInJson) {
        InputStream is = null;
        if (configInJson != null && !configInJson.isEmpty()) {
            File cacheFile = getConfigFile(context);
            try {
                if (cacheFile != null) {
                    final OutputStream output = new FileOutputStream(cacheFile);
                    // The finally block closes the output even if write or flush throws. The
                    // IOException then reaches the catch below, and null is returned.
                    try {
                        output.write(configInJson.getBytes());
                        output.flush();
                    } finally {
                        output.close();
                    }
                    is = new FileInputStream(cacheFile);
                } else {
                    Log.d(TAG, "Config file is null.");
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        } else {
            Log.d(TAG, "Config is empty");
        }
        return is;
    }

    /**
     * saveToFile and loadConfigFromFile both use this path, so what is written is what init reads.
     * The system may clear the cache directory, and init then only logs and keeps the current
     * fields.
     */
    private File getConfigFile(Context context) {
        File directory = context.getCacheDir();
        return new File(directory, "config");
    }

    /**
     * Returns null instead of throwing when the file does not exist yet.
     */
    private InputStream loadConfigFromFile(Context context) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(getConfigFile(context));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "Cache file not found!");
        }
        return fileInputStream;
    }

    /**
     * Returns "" if conversion fails. Gson turns "" into null, so init treats it as missing
     * config.
     */
    private String getConfigInJson(InputStream configStream) {
        String jsonToReturn = "";
        try {
            jsonToReturn = IOUtils.convertStreamToString(configStream);
        } catch (Exception e) {
            Log.d(TAG, "Unnable to convert input stream to string");
            e.printStackTrace();
        }
        return jsonToReturn;
    }

    /**
     * Only JsonParseException is caught. This includes malformed JSON and type mismatches, because
     * JsonSyntaxException is a subclass.
     */
    private AppConfig parseConfig(String configInJson) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        AppConfig config = null;
        try {
            config = gson.fromJson(configInJson, AppConfig.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "Unable to parse config", e);
        }

        return config;
    }


    /**
     * Replaces the existing sections unconditionally, so calling it after init throws away the
     * loaded values. mAppConfigDraftTool is not set here and keeps whatever init gave it, or null.
     */
    public void initWithDefaultData() {
        mProConfig = new ProConfig();
        ProConfigContent proConfigContent = new ProConfigContent();
        proConfigContent.initWithDefaults();
        mProConfig.setProConfigContent(proConfigContent);

        mAppConfigNotifications = new ConfigNotifications(DEFAULT_RETRY_COUNT, DEFAULT_PROMPT_CTA, false);

        // Arguments in order: retry count, minimum sessions and days after a new version, minimum
        // news items read this session, days since last asked, then the intro, rate and feedback
        // question-and-answer text triples.
        mRateConfig = new RateConfig(DEFAULT_RETRY_COUNT, DEFAULT_MIN_SESSIONS_AFTER_NEW_VERSION,
                DEFAULT_MIN_DAYS_AFTER_NEW_VERSION, DEFAULT_MIN_NEWS_ITEMS_READ_THIS_SESSION,
                DEFAULT_HAVE_NOT_ASKED_X_DAYS, DEFAULT_TEXT_INTRO_QUESTION, DEFAULT_TEXT_INTRO_ANSWER_Y,
                DEFAULT_TEXT_INTRO_ANSWER_N, DEFAULT_TEXT_RATE_QUESTION, DEFAULT_TEXT_RATE_ANSWER_Y,
                DEFAULT_TEXT_RATE_ANSWER_N, DEFAULT_TEXT_FEEDBACK_QUESTION, DEFAULT_TEXT_FEEDBACK_ANSWER_Y,
                DEFAULT_TEXT_FEEDBACK_ANSWER_N);

        // The fourth argument is an empty Integer list.
        mNetworkingConfig = new NetworkingConfig(DEFAULT_LONG_TIMEOUT_AFTER_S, DEFAULT_TIMEOUT_AFTER_S, DEFAULT_RETRY_COUNT, new ArrayList<Integer>());

        mAppConfigNewsList = new AppConfigNewsList();
        mAppConfigNewsList.setRestrictFollowedNewslistToPro(false);

        // Global and Local are created with their no-argument constructors. isLinesEnabledForSport
        // and isExpertsEnabledForSport read per-sport items from Local, so their results depend on
        // what that constructor sets up.
        mMenuConfig = new MenuConfig(new Global(), new Local());

    }

    public AppConfigDraftTool getConfigDraftTool() {
        return mAppConfigDraftTool;
    }

    public ConfigNotifications getConfigNotifications() {
        return mAppConfigNotifications;
    }

    public RateConfig getRateConfig() {
        return mRateConfig;
    }

    public ProConfig getProConfig() {
        return mProConfig;
    }

    public void setProConfig(ProConfig proConfig) {
        mProConfig = proConfig;
    }

    /**
     * Unlike the overload below, this one reads the entry from the database helper instead of the
     * in-memory news list.
     */
    public ConfigNewsListItem getNewsListItem(Context context, String sport) {
        return DataBaseHelper.getInstance(context).getNewsListItemData(sport);
    }

    /**
     * The sport is upper-cased, so "nba" and "NBA" both match, and any other sport returns null.
     * sport must be non-null, and mAppConfigNewsList must already be set by init or
     * initWithDefaultData.
     */
    public ConfigNewsListItem getNewsListItem(String sport) {
        ConfigNewsListItem item = null;
        switch (sport.toUpperCase()) {
            case "NFL": {
                item = mAppConfigNewsList.getNfl();
                break;
            }
            case "NBA": {
                item = mAppConfigNewsList.getNba();
                break;
            }
            case "MLB": {
                item = mAppConfigNewsList.getMlb();
                break;
            }
            case "NHL": {
                item = mAppConfigNewsList.getNhl();
                break;
            }
            default:
                break;
        }
        return item;
    }

    public AppConfigNewsList getAppConfigNewsList() {
        return mAppConfigNewsList;
    }

    public NetworkingConfig getNetworkingConfig() {
        return mNetworkingConfig;
    }

    public MenuConfig getMenuConfig() {
        return mMenuConfig;
    }

    /**
     * Throws if the sport's menu item or its lines entry is null. isExpertsEnabledForSport has the
     * same requirement for its experts entry.
     */
    public boolean isLinesEnabledForSport(String sport) {
        return getMenuSportItemForSport(sport).getLines().isEnabled();
    }

    public boolean isExpertsEnabledForSport(String sport) {
        return getMenuSportItemForSport(sport).getExperts().isEnabled();
    }

    /**
     * Unlike getNewsListItem, matching is case-sensitive, and any other value, such as "nba",
     * falls back to the NFL item instead of null. mMenuConfig must be set before this is called.
     */
    private MenuSportItem getMenuSportItemForSport(String sport) {
        final Local menuLocal = mMenuConfig.getLocal();
        MenuSportItem menuSportItem;
        switch (sport) {
            case "NFL":
                menuSportItem = menuLocal.getNfl();
                break;
            case "NBA":
                menuSportItem = menuLocal.getNba();
                break;
            case "MLB":
                menuSportItem = menuLocal.getMlb();
                break;
            case "NHL":
                menuSportItem = menuLocal.getNhl();
                break;
            default:
                menuSportItem = menuLocal.getNfl();
                break;
        }
        return menuSportItem;
    }

}
