/*
 * Sends the app's analytics to three services at once: Google Analytics, Flurry and Fabric
 * Answers. The public methods build or complete a string parameter map and then call one private
 * helper per service. Screen views go to trackContentView; named events go to trackEvent; sign-ups
 * and logins have their own methods. The nested interfaces hold the event names, categories,
 * parameter keys and screen names that callers pass in. Only the Google Analytics helpers need the
 * stored Context. Flurry and Answers are reached through their static entry points.
 */
package com.teldavia.android.utils.tracking;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldavia.android.R;

import java.util.HashMap;
import java.util.Map;

public class PLTrackingHelper {

    private final String TAG = PLTrackingHelper.class.getSimpleName();

    /**
     * Can be null. Each Google Analytics helper checks it and skips its hit when it is null, while
     * the Flurry and Answers calls still run.
     */
    private Context mContext;

    /**
     * The context is only used to get the GoogleAnalytics instance, so passing null turns off
     * Google Analytics output only.
     */
    public PLTrackingHelper(Context context) {
        this.mContext = context;
    }

    //Events constants
    public interface Categories {
        /**
         * Callers pass these as the category argument of trackEvent. Google Analytics receives it
         * as the event category, and Flurry and Answers receive it under the Params.CATEGORY key.
         */
        String NAVIGATION = "Navigation";
        String SHARE = "Share";
        String APP_STATES = "App States";
        String APP_RATING = "App Rating";
        String PLAYER = "Player";
        String USER = "User";
        String ADS = "Ads";
        String PRO = "Pro";
        String NOTIFICATIONS = "Notifications";
    }

    /**
     * Keys and a few fixed values for the parameter maps. OUTSIDE_REFERRER_TYPE and
     * SUBSCRIPTION_TYPE are the same key, "type", so a map that holds both keeps only the last
     * value put.
     */
    public interface Params {
        String CLICK = "Click";
        String CATEGORY = "Category";
        String METHOD = "method";
        String SUCCESS = "success";
        String FAILED = "failed";
        String NAME = "Name";
        String ID = "id";
        String USERNAME = "username";
        String SPORT = "sport";
        String PAGE = "page";
        String GAME_RANGE = "game_range";
        String FOLLOWED_PLAYERS = "Followed Players";
        String DESELCTED_SOURCES = "deselectedSources";
        String POSITION = "position";
        String URL = "url";
        String PLAYER_ID = "playerID";
        String PLAYER_NAME = "playerName";
        String PLAYER_POSITIONS = "playerPosition";
        String SOURCE_ID = "sourceID";
        String SOURCE_NAME = "sourceName";
        String SOURCE_TITLE = "sourceTitle";
        String NEWS_ITEM = "News Item";
        String LABEL = "label";
        String POPUP = "Popup";
        String WATCHING_SWITCH = "Watching Switch";
        String OUTSIDE_REFERRER_TYPE = "type";
        String OUTSIDE_REFERRER_AGENT = "agent";
        String APP_LAUNCH = "appLaunch";
        String APP_WAS_INACTIVE = "appWasInactive";
        String IN_APP_NOTIFICATION = "inAppNotification";
        String PLAYER_PROFILE = "Player Profile";
        String FOLLOWING = "following";
        String COMPLETE = "сomplete";
        String COMPLETE_IN_BACKGROUND = "completeInBackground";
        String TITLE = "title";
        String EMAIL = "email";
        String SUBSCRIPTION_TYPE = "type";
    }

    /**
     * Used as the name argument of trackEvent. That string becomes the Flurry event name, the
     * Answers custom event name and the Google Analytics event action.
     */
    public interface EventNames {
        String LAUNCH = "Launch";
        String LOGIN_PROMPT = "LoginPrompt";
        String LOGIN_FACEBOOK = "LoginFacebook";
        String LOGIN_GOOGLE = "LoginGoogle";
        String LOGIN_TWITTER = "LoginTwitter";
        String REGISTER = "Register";
        String LOGIN = "Login";

        String SIDE_MENU_SHOW = "SideMenuShown";

        String PLAYER_RECENT_ARTICLES = "PlayerRecentArticles";
        String PLAYER_WEEKLY_STATS = "PlayerWeeklyStats";
        String PLAYER_VIDEOS = "PlayerVideos";
        String PLAYER_TWEETS = "PlayerTweets";
        String PLAYER_BLOGS = "PlayerBlogs";
        String PLAYER_BIO = "PlayerBio";

        String FOLLOW_PLAYER = "FollowPlayer";
        String UNFOLLOW_PLAYER = "UnfollowPlayer";
        String NEWS_ITEM_SWIPE = "NewsItemSwipe";
        String NEWS_ITEM_SOURCE_OPEN = "NewsItemSourceOpen";

        String SPORT_CHANGE = "SportChange";

        String NAV_COMMENTS_TO_ITEM = "NavCommentsToItem";
        String NAV_COMMENTS_TO_PROFILE = "NavCommentsToProfile";

        String SHARING = "Sharing";

        String NEWS_ITEM_SHARING_MENU = "NewsItemSharingMenu";

        String FILTERS_CHANGED = "FiltersChanged";

        String RATING_POPUP_LOADED = "RatingPopupLoaded";
        String RATING_DELAY = "RatingDelay";
        String RATING_DECLINE = "RatingDecline";
        String RATING_RATE_NOW = "RatingRateNow";

        String SELECT_SPORT_HEADER_MENU = "SelectSportHeaderMenu";
        String SELECT_WEEK_HEADER_MENU = "SelectWeekHeaderMenu";
        String SELECT_POSITION_HEADER_MENU = "SelectPositionHeaderMenu";

        String RATE_PANEL_SHOW = "RatePanel > Show";
        String RATE_PANEL_RATE = "RatePanel > Rate";
        String RATE_PANEL_CANCEL = "RatePanel > Cancel";
        String RATE_PANEL_FEEDBACK = "RatePanel > Feedback";

        String APP_BECOME_ACTIVE = "AppBecomActive";
        String APP_BECOME_INAACTIVE = "AppBecomeInactive";
        String APP_ENTERED_BACKGROUND = "AppEnteredBackground";
        String APP_WILL_TERMINATE = "AppWillTerminate";

        String OPEN_NEWS_ITEM_WITH_NOTIFICATION_APP_LAUNCH = "OpenNewsItemWithNotification > appLaunch";
        String OPEN_NEWS_ITEM_WITH_NOTIFICATION_APP_WAS_INACTIVE = "OpenNewsItemWithNotification > appWasInactive";
        String OPEN_NEWS_ITEM_WITH_NOTIFICATION_IN_APP = "OpenNewsItemWithNotification > inAppNotification";

        String INTERNAL_AD_VIEW = "InternalAdView";
        String INTERNAL_AD_CLICK = "InternalAdClick";
        String OUTSIDE_REFERRER = "OutsideReferrer";

        String SHOW_IN_APP_NOTIFICATION = "ShowInAppNotification";

        String BECOME_PRO_POPUP_CLICK = "Become a Pro Popup Click";
        String BECOME_PRO_POPUP_LOAD = "Become a Pro Popup Load";
        String ATTEMPT_BECOME_PRO_BY_SUBSCRIPTION = "AttemptToBecomeProBySubscription";
    }

    /**
     * Passed as pageName to trackContentView. One string serves as the Google Analytics screen
     * name, the Flurry event name and the Answers content name.
     */
    public interface ScreenNames {
        String RESOURCES = "Resources";
        String RESOURCES_CATEGORY = "ResourcesCategory";
        String RESOURCES_ITEM = "ResorucesItem";
        String RESOURCES_MAIL_TO_ITEM = "ResourcesMailToItem";
        String SELECT_SPORT_NAV = "SelectSportNav";
        String PLAYER_LIST = "PlayerList";
        String NEWS_LIST = "NewsList";
        String FOLLOWED_NEWS_LIST = "FollowedNewsList";
        String INTERNAL_BROWSER = "InternalBrowser";
        String NEWS_ITEM = "NewsItem";
        String PLAYER_PROFILE_COMMENTS = "PlayerProfileComments";
        String PLAYER_PROFILE_NEWS = "PlayerProfileNews";
        String EMAIL_LOGIN = "EmailLogin";
        String EMAIL_SIGNUP = "EmailSignup";
        String EMAIL_LOST_PASSWORD = "EmailLostPassword";
        String FILTERS = "filters";
        String LINES = "Lines";
        String MY_MEMBERSHIP ="MyMembership";
        String USER_PROFILE = "UserProfile";
        String NOTIFICATIONS = "Notifications";
        String EXPERTS = "Experts";
        String ABOUT = "About";
        String ABOUT_LINKS = "AboutLinks";
        String TOS = "TOS";
        String PRIVACY = "Privacy";
        String FEEDBACK_TYPE_MESSAGE = "FeedbackTypeMessage";
        String FEEDBACK_ENTER_EMAIL = "FeedbackEnterEmail";
        String FOLLOWED_PLAYERS = "FollowedPlayers";
    }

    /**
     * A new tracker is built from the ga_app_tracker XML config on every call, so the screen name
     * set here affects only the single screen-view hit sent next.
     */
    private void trackContentViewGA(String pageName) {
        if (mContext != null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            if (analytics != null) {
                Tracker tracker = analytics.newTracker(R.xml.ga_app_tracker);
                if (tracker != null) {
                    tracker.setScreenName(pageName);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }
        }
    }

    /**
     * The numeric value is always set. The label is added only when it is non-null, so passing
     * null sends the event with category, action and value only.
     */
    private void trackEventGA(String category, String action, String label, long value) {
        if (mContext != null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            if (analytics != null) {
                Tracker tracker = analytics.newTracker(R.xml.ga_app_tracker);
                HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                if (tracker != null) {
                    event.setCategory(category);
                    event.setAction(action);
                    if (label != null) {
                        event.setLabel(label);
                    }
                    event.setValue(value);
                    tracker.send(event.build());
                }
            }
        }
    }

    /**
     * Same as the overload above but with no value field on the hit. trackEvent uses this one, and
     * trackSignUp and trackLogin use the valued one.
     */
    private void trackEventGA(String category, String action, String label) {
        if (mContext != null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            if (analytics != null) {
                Tracker tracker = analytics.newTracker(R.xml.ga_app_tracker);
                HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                if (tracker != null) {
                    event.setCategory(category);
                    event.setAction(action);
                    if (label != null) {
                        event.setLabel(label);
                    }
                    tracker.send(event.build());
                }
            }
        }
    }

    /**
     * The map goes to FlurryAgent as given. From trackContentView it can be null.
     */
    private void trackFlurryEvent(String name, Map<String, String> params) {
        FlurryAgent.logEvent(name, params);
    }

    /**
     * Every map entry becomes a custom attribute on the content-view event. With null params, only
     * the content name is logged.
     */
    private void trackContentViewFabric(String pageName, Map<String, String> params) {
        ContentViewEvent contentViewEvent = new ContentViewEvent();
        contentViewEvent.putContentName(pageName);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                contentViewEvent.putCustomAttribute(key, value);
            }
        }
        Answers.getInstance().logContentView(contentViewEvent);
    }

    /**
     * Builds an Answers custom event named after the event and copies each map entry in as a
     * custom attribute. Null params logs the bare event.
     */
    private void trackEventFabric(String name, Map<String, String> params) {
        CustomEvent customEvent = new CustomEvent(name);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                customEvent.putCustomAttribute(key, value);
            }
        }
        Answers.getInstance().logCustom(customEvent);
    }

    //============ public methods ==============//

    public void trackContentView(String pageName, Map<String, String> params) {
        // Google Analytics gets only the page name. Flurry and Answers also receive params. For
        // example, ScreenNames.NEWS_LIST with {sport: NFL} gives a GA screen "NewsList", a Flurry
        // event "NewsList" carrying sport=NFL, and an Answers content view "NewsList" with
        // attribute sport=NFL.
        trackContentViewGA(pageName);
        trackFlurryEvent(pageName, params);
        trackContentViewFabric(pageName, params);
    }

    public void trackEvent(String name, String category, String label, long value, Map<String, String> params) {
        // A null map is replaced by a new HashMap. Otherwise the caller's own map is changed: NAME
        // and CATEGORY are added, overwriting any earlier values under those keys. The label and
        // value arguments are not read in this overload.
        params = (params != null) ? params : new HashMap<String, String>();
        params.put(Params.NAME, name);
        params.put(Params.CATEGORY, category);
        trackFlurryEvent(name, params);
        trackEventFabric(name, params);
    }

    public void trackEvent(String name, String category, String label, Map<String, String> params) {
        // Same map handling as the overload above. For example, name "FollowPlayer", category
        // "Player" and params {playerID: 7} become {playerID: 7, Name: FollowPlayer, Category:
        // Player} for Flurry and Answers.
        params = (params != null) ? params : new HashMap<String, String>();
        params.put(Params.NAME, name);
        params.put(Params.CATEGORY, category);
        // Google Analytics gets category, name as the action, and the label, but none of the map
        // entries.
        trackEventGA(category, name, label);
        trackFlurryEvent(name, params);
        trackEventFabric(name, params);
    }

    /**
     * Expects a non-null map holding METHOD, SUCCESS and ID. SUCCESS counts as true only for
     * "true" in any case, so null or "yes" gives false. ID must parse as a long: {method: email,
     * success: true, id: 42} gives a GA User/Register event with value 42. A missing or
     * non-numeric ID throws NumberFormatException, but only after the Answers and Flurry events
     * have already been sent.
     */
    public void trackSignUp(Map<String, String> params) {
        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod(params.get(Params.METHOD))
                .putSuccess(Boolean.parseBoolean(params.get(Params.SUCCESS))));
        trackFlurryEvent(EventNames.REGISTER, params);
        trackEventGA(Categories.USER, EventNames.REGISTER, null, Long.valueOf(params.get(Params.ID)));
    }

    /**
     * Same shape and preconditions as trackSignUp, using LoginEvent and the Login event name. A
     * bad or missing ID throws at the Google Analytics step, after Answers and Flurry have logged.
     */
    public void trackLogin(Map<String, String> params) {
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(params.get(Params.METHOD))
                .putSuccess(Boolean.parseBoolean(params.get(Params.SUCCESS))));
        trackFlurryEvent(EventNames.LOGIN, params);
        trackEventGA(Categories.USER, EventNames.LOGIN, null, Long.valueOf(params.get(Params.ID)));
    }

    //=================//

    public Map<String, String> buildSelectedSportPageMap(String sport, String page) {
        // Returns a new mutable map, so it can be passed straight to trackEvent, which adds NAME
        // and CATEGORY to it.
        Map<String, String> params = new HashMap<>();
        params.put(Params.SPORT, sport);
        params.put(Params.PAGE, page);
        return params;
    }
}
