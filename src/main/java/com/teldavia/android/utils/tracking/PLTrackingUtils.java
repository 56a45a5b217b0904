/*
 * Static helpers that send a single tracking action to Google Analytics, Answers and Flurry, plus
 * constant sets for event categories, labels and actions. trackEvent is the entry point that
 * combines the three single-service helpers, which are marked deprecated. The label argument
 * drives both the Answers content view and the Flurry event name. screenName reaches only Google
 * Analytics, and fromScreen reaches only Flurry.
 */
package com.teldavia.android.utils.tracking;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldavia.android.R;

import java.util.HashMap;
import java.util.Map;

public class PLTrackingUtils {

    @Deprecated
    public static void sendAnalyticsEvent(Context context, String eventCategory, String eventAction,
                                          String label, String screenName) {
        // No null checks here, unlike the helper class, so callers must supply a usable context. A
        // new tracker is built from ga_app_tracker on each call, with advertising ID collection
        // switched on and the screen name set before the event hit.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        Tracker tracker = analytics.newTracker(R.xml.ga_app_tracker);
        tracker.setScreenName(screenName);
        tracker.enableAdvertisingIdCollection(true);
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory(eventCategory);
        // The action is optional and is skipped when null. The label is set even when null.
        if (eventAction != null) {
            event.setAction(eventAction);
        }
        event.setLabel(label);
        tracker.send(event.build());
    }

    @Deprecated
    public static void logFlurryEvent(String eventName, String fromScreen) {
        // A null fromScreen sends the event with an empty map. Otherwise the map holds one entry
        // under "UIElement".
        Map<String, String> eventParams = new HashMap<>();
        if (fromScreen != null) {
            eventParams.put("UIElement", fromScreen);
        }
        FlurryAgent.logEvent(eventName, eventParams);
    }

    @Deprecated
    public static void logContentView(String action) {
        // One string fills the content name, type and ID. For example, "NewsList" gives name, type
        // and ID all equal to "NewsList".
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(action)
                .putContentType(action)
                .putContentId(action));
    }

    //=================//

    public static void trackEvent(Context context, String eventCategory, String eventAction,
                                  String label, String screenName, String fromScreen) {
        // For example, category Categories.SHARE, action Actions.SHARE_VIA_SMS and label
        // Labels.SHARING_SMS produce the GA event Share/ShareViaSMS/SharingSMS. They also produce
        // an Answers content view "SharingSMS" and a Flurry event "SharingSMS" with UIElement set
        // to fromScreen.
        sendAnalyticsEvent(context, eventCategory, eventAction, label, screenName);
        logContentView(label);
        logFlurryEvent(label, fromScreen);
    }

    //=================//

    public interface ScreenNames {}

    /**
     * Event category strings for sendAnalyticsEvent and trackEvent. Some values contain spaces,
     * such as "Player profile" and "Sign up", and those are sent exactly as written.
     */
    public interface Categories {
        String APP_LAUNCH = "AppLaunch";
        String FEEDBACK = "Feedback";
        String ABOUT = "About";
        String PRIVACY = "Privacy";
        String LINES = "Lines";
        String NEWS_LIST = "NewsList";
        String PLAYER_LIST = "PlayerList";
        String PLAYER_PROFILE = "Player profile";
        String FOLLOWING = "Following";
        String SPORT_SELECTION = "SportSelection";
        String LOGIN = "Login";
        String SIGNUP = "Sign up";
        String LOGOUT = "Logout";
        String LOST_PASSWORD = "LostPassword";
        String SIDE_MENU = "SideMenu";
        String SHARE = "Share";
        String NEWS_ITEM = "NewsItem";
        String RATING = "Rating";
    }

    /**
     * Passed as the label to trackEvent. Each value is sent to Google Analytics as the event label
     * and reused as the Answers content name and the Flurry event name.
     */
    public interface Labels {
        String WEEKLY_LINES = "WeeklyLines";

        String NEWS_LIST = "NewsList";
        String NEWS_LIST_QB = "NewsListQB";
        String NEWS_LIST_RB = "NewsListRB";
        String NEWS_LIST_WR = "NewsListWR";
        String NEWS_LIST_TE = "NewsListTE";
        String NEWS_LIST_K = "NewsListK";
        String NEWS_LIST_DEFENSE = "NewsListDefense";
        String NEWS_LIST_OFFENSE = "NewsListOffense";

        String PLAYER_LIST = "PlayerList";

        String PLAYER_PROFILE = "PlayerProfile";
        String PLAYER_PROFILE_NEWS = "PlayerProfileNews";
        String RECENT_ARTICLES = "RecentArticles";
        String PLAYER_VIDEOS = "PlayerVideos";
        /**
         * The string sent is the value, "WeeklyStatsOffenseOnly", not the constant's name.
         */
        String PLAYER_STATS = "WeeklyStatsOffenseOnly";
        String TWEETS = "Tweets";
        String BLOGS = "Blogs";
        String PLAYER_BIO = "PlayerBio";
        String FOLLOW_PLAYER = "FollowPlayer";
        String UNFOLLOW_PLAYER = "UnfollowPlayer";

        String NEWS_ITEM = "NewsItem";
        String NEWS_ITEM_SWIPE = "NewsItemSwipe";
        String SHARING_FACBOOK = "SharingFacebook";
        String SHARING_TWITTER = "SharingTwitter";
        String SHARING_GOOGLE_PLUS = "SharingGoogle+";
        String SHARING_MAIL = "SharingMail";
        String SHARING_SMS = "SharingSMS";
        String SHARING_ICON_TAPPED = "SharingIconTapped";

        String FOLLOWED_NEWS_LIST = "FollowedNewsList";

        String FOLLOWED_PLAYERS = "FollowedPlayers";

        String LOGIN_OPTIONS = "LoginOptions";

        String EMAIL_LOGIN = "EmailLogin";
        String EMAIL_SIGNUP = "EmailSignup";

        String LOGOUT = "Logout";
        String EMAIL_LOST_PASSWORD = "EmailLostPassword";
        String SIDE_MENU = "SideMenu";

        String ABOUT = "About";

        String TOS = "TOS";
        String PRIVACY = "Privacy";
        String FEEDBACK_ENTER_EMAIL = "FeedbackEnterEmail";
        String FEEDBACK_TYPE_MESSAGE = "FeedbackTypeMessage";

        String LOGIN_FACEBOOK = "LoginFacebook";
        String LOGIN_TWITTER = "LoginTwitter";
        String LOGIN_GOOGLE = "LoginGoogle";

        String APP_LAUNCH = "AppLaunch";

        String SELECT_SPORT = "SelectSport";

        String RATING_POPUP = "RatingPopup";
        String RATING_DECLINE = "RatingDecline";
        String RATING_DELAY = "RatingDelay";
        String RATING_RATE_NOW = "RatingRateNow";

        String ABOUT_WEBPAGE = "AboutWebpage";
    }

    /**
     * Event action strings for Google Analytics. They are not sent to Flurry or Answers by
     * trackEvent.
     */
    public interface Actions {
        String ABOUT_SCREEN_OPENED = "AboutScreenOpened";
        String LINES_SCREEN_OPENED = "LinesScreenOpened";
        String NAVIGATION_DRAWER_OPENED = "SideMenuOpened";
        String FOLLOW_PLAYER = "FollowPlayer";
        String UNFOLLOW_PLAYER = "UnfollowPlayer";
        String FOLLOWED_PLAYERS = "FollowedPlayers";
        String NEWS_ITEM_LOAD = "NewsItemLoad";
        String NEWS_ITEM_SWIPE = "NewsItemSwipe";
        String SHARE = "Share";
        String SHARE_VIA_EMAIL = "ShareViaEmail";
        String SHARE_VIA_GOOGLE_PLUS = "ShareViaGoogle+";
        String SHARE_VIA_FACEBOOK = "ShareViaFacebook";
        String SHARE_VIA_TWITTER = "ShareViaTwitter";
        String SHARE_VIA_SMS = "ShareViaSMS";
        String FOLLOWED_NEWS_LIST = "FollowedNewsList";
        String LOGIN = "Login";
        String FEEDBACK = "Feedback";
        String LOGOUT = "Logout";
        String PLAYER_PROFILE_LOAD = "PlayerProfileLoad";
        String PLAYER_PROFILE_NEWS_LOADED = "PlayerProfileNewsLoaded";
        String SIGNUP = "Signup";
        String RESET_PASSWORD = "ResetPassword";
        String NEWS_LIST = "NewsList";
        String PLAYER_BTNS_CLICK = "PlayerBtnsClick";
        String APP_LAUNCH = "AppLaunch";
        String NEWS_LIST_LOAD = "NewsListLoad";
        String SELECT_SPORT = "SelectSport";
        String PLAYER_LIST_LOADED = "PlayerListLoaded";
        String ABOUT = "About";
        String PRIVACY = "Privacy";
        String RATING = "Rating";
        String SUBMIT_PREDICTION = "SubmitPrediction";
        String FLAG_COMMENT = "FlagComment";
        String UNFLAG_COMMENT = "UnflagComment";
    }
}
