/*
 * Holds shared string constants and one helper that hides the soft keyboard for whichever view has
 * focus in an activity. Only hideKeyboard does any work, and it tolerates a null activity or the
 * absence of a focused view by leaving the keyboard alone.
 */
package com.teldavia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

public class ActivityUtils {

    /**
     * Log tag from the class's simple name, used by the debug log in hideKeyboard.
     */
    private static final String TAG = ActivityUtils.class.getSimpleName();

    /**
     * Each value is matched as an exact string, so editing one means anything put under the old
     * string is no longer found under the new one.
     */
    public static final String SHARED_PREF_EMAIL_KEY = "EMAIL";

    public static final String SHARED_PREF_APP_TOKEN_KEY = "APPTOKEN";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String ARG_PLAYER_ID = "player_id";
    public static final String ARG_RESOURCE_NAME = "arg_resource_name";
    public static final String ARG_PLAYERS_POSITION = "arg_player_position";
    public static final String ARG_SPORT = "arg_sport";
    public static final String ARG_NEWS_ITEM_TITLE = "arg_news_item_title";
    public static final String ARG_URL = "arg_url";
    public static final String ARG_DISPLAY_NAME = "arg_display_name";
    public static final String NEWS_ITEM_ID = "news_item_id";
    public static final String ARG_SELECTED_POS = "arg_selected_pos";
    public static final String ARG_TYPE = "arg_type";
    public static final String ARG_SHOW_KEYBORD_AFTER_OPENING = "arg_show_keyboard_after_opening";
    public static final String IS_OPENING_OWN_PROFILE_ARG = "is_opening_my_profile";
    public static final String ARG_DEELINK = "agr_deeplink";
    public static final String ARG_BRANCH_DEELINK = "agr_branch_deeplink";
    public static final String ARG_SELECT_RESOURCE_CENTER = "arg_select_resource_center";
    public static final String ARG_USER_PROFILE_DATA = "arg_user_profile_data";
    public static final String ARG_CATEGORY_RESOURCES = "arg_categroy_resources";
    public static final String ARG_SILENTLY = "arg_silently";
    public static final String ARG_FOLLOW_STATUS = "arg_follow_status";
    public static final String ARG_SELECTED_RESOURCE_CATEGORY = "arg_selected_resource_category";
    public static final String ARG_CATEGORY_ID = "arg_category_id";
    public static final String ARG_FILTER_DATA = "arg_filter_data";
    public static final String ARG_EXCLUDED_NEWS_SOURCES = "arg_excluded_news_sources";
    public static final String ARG_NEWS_FEED_TYPE = "arg_news_feed_type";
    public static final String ARG_DIALOG_MSG = "arg_dialog_msg";
    public static final String ARG_NOTIFICATIONS_STATE = "arg_notifications_state";
    public static final String ARG_OPENED_FROM_NOTIFICATION = "arg_opened_from_notification";
    public static final String OPENED_FROM_VERSION_BAR = "opened_from_version_bar";

    /**
     * Uses the focused view only for its window token, which tells the input method manager which
     * window's keyboard to close.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // With nothing focused there is no window token to pass, so the method returns without
            // touching the keyboard and without logging.
            View v = activity.getCurrentFocus();
            if (v == null)
                return;

            // HIDE_NOT_ALWAYS asks the system not to hide a keyboard the user opened explicitly.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // A null activity is reported to both Crashlytics and logcat instead of throwing, so
            // callers may pass null.
            Crashlytics.log("ActivityUtils->hideKeyboard method: activity instance is null");
            Log.d(TAG, "activity null");
        }
    }



}
