/*
 * Wraps Android SharedPreferences in static helpers keyed by the string constants declared here.
 * The typed put/get pairs all share one private preferences file, write synchronously with commit,
 * and return fixed defaults ("nothing", false, 0) for missing keys. News filter settings live in a
 * second file: saveNewsFilterData writes three fields from a FilterData, getNewsFilterData
 * rebuilds one from them, and two clear methods wipe either the whole file or only the position
 * and excluded-sources entries. Every method opens the file afresh from the given Context, so the
 * class itself holds no state.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
	
	/**
	 * Holds the same text getData returns for a missing key or a caught exception, so callers can
	 * compare against this constant to detect an unset string.
	 */
	public static final String DEFAULT_STRING_VALUE = "nothing";
	
	/**
	 * Names a preferences file separate from the one the typed helpers use, so clearing the
	 * filters never touches keys stored through putData and its siblings.
	 */
	public static final String FILTER_SHARED_PREFS_NAME = "NewsFilterSharedPrefs";
	public static final String FILTER_ONLY_FOLLOW_PLAYERS = "NewsFilterOnlyFollowPlayers";
	public static final String FILTER_SELECTED_POSITION = "NewsFilterSelectedPosition";
	/**
	 * Stored as the single comma-separated string produced by FilterData and handed back unchanged
	 * on read.
	 */
	public static final String FILTER_EXCLUDED_SOURCES = "NewsFilterExcludedSources";

	
	public static final String SPORT_SPINNER_POSITION = "sport_spinner_position";
	public static final String USER_TYPE = "user_type";
    /**
     * The value text of each key, not the field name, is what lands on disk, so changing a value
     * makes data saved under the old text unreachable.
     */
    public static String USERNAME = "USERNAME";
    public static String ISLOGIN = "ISLOGIN";
    public static String IS_LOGGED_IN_TWITTER_ACCOUNT = "LOGGED_IN_TWITTER_ACCOUNT";
    public static String ACCOUNT = "ACCOUNT";
    public static String EMAIL = "EMAIL";
    public static String USER_ID = "USER_ID";
    public static String FBRESPONSE = "FBRESPONSE";
    public static String TWITTERRESPONSE = "TWITTERRESPONSE";
    public static String CRITTERCISM = "CRITTERCISM";
    public static String APPTOKEN = "APPTOKEN";
    public static String NEWSID = "NEWSID";
    public static String SESSION_ID = "SESSION_ID";
    public static String EXPIRES = "EXPIRES";
    public static String PREF_REGISTRATION_ID = "PREF_REGISTRATION_ID";
    public static String PREF_APP_VERSION = "PREF_APP_VERSION";
    public static String PREF_LAUNCHED = "PREF_LAUNCHED";
    public static String PREF_CONTACT_EMAIL = "PREF_CONTACT_EMAIL";
    public static String PREF_NAVIGATE = "PREF_NAVIGATE";
    public static String PREF_FOLLOW_INVALIDATE = "PREF_FOLLOW_INVALIDATE";
    public static String PREF_REFRESH_FEED = "PREF_REFRESH_FEED";
    public static String PREF_SUB_FEED_SWITCHED = "PREF_SUB_FEED_SWITCHED";
    public static String PREF_SUB_POSITION = "PREF_SUB_POSITION";
    public static String ENABLED_VERSION_BAR_OVERLAY = "ENABLED_VERSION_BAR_OVERLAY";
    public static String SHOW_SERVER_RESPONSE = "SHOW_SERVER_RESPONSE";
    public static String SHOW_LOGS = "SHOW_LOGS";
	public static String DEEP_LINKING_NEWS_ITEM_ID = "DEEP_LINKING_NEWS_ITEM_ID";
	public static String SHOW_FLURRY_ADS_ERRORS = "SHOW_FLURRY_ADS_ERRORS";
    public static String SUBSCRIBED_TO_PRO = "SUBSCRIBED_TO_PRO";
    public static String IS_PRO_VISIBLE = "IS_PRO_VISIBLE";
    public static String IS_SIDEMENU_DRAFTS_VISIBLE = "IS_SIDEMENU_DRAFTS_VISIBLE";
    public static String IS_SIDEMENU_PLAYER_NEWS_VISIBLE = "IS_SIDEMENU_PLAYER_NEWS_VISIBLE";
    public static String IS_SIDEMENU_PRO_VISIBLE = "IS_SIDEMENU_PRO_VISIBLE";
    public static String SENT_TOKEN_TO_SERVER = "sent_token_to_server";
    public static String MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE = "membership_expired_dialog_dismiss_date";
    public static String MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID = "membership_expired_dialog_dismiss_user_id";
    public static String MEMBERSHIP_DAYS_AFTER_LAST_PROMPT_SHOWN = "days_after_last_prompt_shown";
    public static String PREF_CRASH_HAPPENED_IN_THIS_VERSION = "PREF_CRASH_HAPPENED_IN_THIS_VERSION";
    /**
     * The stored key text differs from the field name; data is saved under
     * PREF_DATE_OF_LAST_INSTALL_OR_UPDATE.
     */
    public static String PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE = "PREF_DATE_OF_LAST_INSTALL_OR_UPDATE";
    public static String PREF_APP_USES_COUNT_FOR_THIS_VERSION = "PREF_APP_USES_COUNT_FOR_THIS_VERSION";
    public static String PREF_APP_USES_COUNT_TODAY = "PREF_APP_USES_COUNT_TODAY";
    public static String PREF_APP_USES_COUNT_OVERALL = "PREF_APP_USES_COUNT_OVERALL";
    public static String PREF_DAYS_LEFT_AFTER_LAST_CRASH = "PREF_DAYS_LEFT_AFTER_LAST_CRASH";
    public static String PREF_DATE_OF_LATEST_CRASH = "PREF_DATE_OF_LATEST_CRASH";
    public static String PREF_LAST_APP_LAUNCHED_DATE_IN_MILLIS = "PREF_LAST_LAUNCHED_DATE_IN_MILLIS";
    public static String IS_RATE_PANEL_IN_PREVIEW_MODE = "IS_RATE_PANEL_IN_PREVIEW_MODE";
    public static String RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS = "RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS";
    public static String IS_TEST_CASES_ENABLED = "IS_TEST_CASES_ENABLED";

    /**
     * Single file behind every put and get helper below; a key holds one value, so writing it with
     * a different type replaces the earlier value.
     */
    private static final String PREFERNCE_NAME = "myPrefs";

    public static void putData(Context ct, String key, String value) {
        SharedPreferences myPrefs = ct.getSharedPreferences(PREFERNCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(key, value);
        // commit writes to disk before returning; its boolean success result is not checked.
        prefsEditor.commit();

    }

    public static String getData(Context ct, String key) {
        // Starts at the same fallback as the getString default, so a caught exception still yields
        // "nothing".
        String prefName = "nothing";
        try {
            // A null Context makes this call throw NullPointerException, which the catch swallows,
            // leaving "nothing" as the result.
            SharedPreferences myPrefsRead = ct.getSharedPreferences(
                    PREFERNCE_NAME, Context.MODE_PRIVATE);
            prefName = myPrefsRead.getString(key, "nothing");
        } catch (NullPointerException e) {
            // Falls back to the default value
        }
        return prefName;
    }

    public static void putBooleanData(Context context, String key, boolean value) {
        SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERNCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public static boolean getBooleanData(Context context, String key) {
        SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERNCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false; a key stored with another type makes getBoolean throw
        // ClassCastException, which is not caught here.
        return myPrefs.getBoolean(key, false);
    }

    public static void putLongData(Context context, String key, long value) {
        SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERNCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    public static int getIntData(Context context, String key) {
        SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERNCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so a stored 0 cannot be told apart from an unset key.
        return myPrefs.getInt(key, 0);
    }

    public static void putIntData(Context context, String key, int value) {
        SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERNCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public static long getLongData(Context context, String key) {
        SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERNCE_NAME, Context.MODE_PRIVATE);
        // The int literal 0 widens to the long default; as with getIntData, 0 also means unset.
        return myPrefs.getLong(key, 0);
    }

    public static void saveNewsFilterData(Context context, FilterData filterData) {
        // A null FilterData is ignored, leaving the previously stored filter values in place.
        if (filterData != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILTER_SHARED_PREFS_NAME, Context
                    .MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(FILTER_ONLY_FOLLOW_PLAYERS, filterData.isOnlyFollowPlayers());
            editor.putString(FILTER_SELECTED_POSITION, filterData.getSelectedPlayerPosition());
            editor.putString(FILTER_EXCLUDED_SOURCES, filterData.getCommaSeparatedExcludedSources());
            // apply writes to disk in the background, unlike the commit used elsewhere in this
            // class; a getNewsFilterData right after still sees the new values because apply
            // updates the in-memory copy at once.
            editor.apply();
        }
    }

    public static FilterData getNewsFilterData(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(FILTER_SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        boolean onlyFollowPlayers = sharedPreference.getBoolean(FILTER_ONLY_FOLLOW_PLAYERS, false);
        // Missing entries fall back to false and empty strings, so after a clear this builds a
        // FilterData with no position and no excluded sources.
        String selectedPlayerPosition = sharedPreference.getString(FILTER_SELECTED_POSITION, "");
        String excludedNewsSourcesInStr = sharedPreference.getString(FILTER_EXCLUDED_SOURCES, "");

        return new FilterData(onlyFollowPlayers, selectedPlayerPosition, excludedNewsSourcesInStr);
    }

    /**
     * Removes every key in the filter file, including the only-follow-players flag.
     */
    public static void clearNewsFilterData(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(FILTER_SHARED_PREFS_NAME, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Keeps FILTER_ONLY_FOLLOW_PLAYERS; a later getNewsFilterData returns the kept flag together
     * with empty position and excluded-sources strings.
     */
    public static void clearNewsFilterPositionsAndExcludedSourcesData(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(FILTER_SHARED_PREFS_NAME, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.remove(FILTER_SELECTED_POSITION);
        editor.remove(FILTER_EXCLUDED_SOURCES);
        editor.commit();
    }
}
