/*
 * Holds analytics event names and parameter values as string constants, plus one helper that sends
 * an event through FlurryAgent. logFlurryEvent takes an event name and two optional values, turns
 * the non-null ones into a parameter map under the fixed keys ServerAPI and UIElement, and logs
 * the event with that map. The class holds no state beyond these constants.
 */
package com.teldavia.android.utils.ads;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    /**
     * Event names are sent exactly as written, so changing a value changes the event name that
     * gets recorded.
     */
    public static final String APP_LAUNCH = "AppLaunch";

    public static final String ACTION_APP_LAUNCH = "appLaunchAction";

    // Login/Sign Up screens
    public static final String LOGIN_OPTIONS = "LoginOptions";
    public static final String EMAIL_LOGIN = "EmailLogin";
    public static final String EMAIL_SIGNUP = "EmailSignup";
    public static final String EMAIL_LOST_PASSWORD = "EmailLostPassword";
    public static final String LOGIN_TWITTER = "LoginTwitter";
    public static final String LOGIN_FACEBOOK = "LoginFacebook";
    public static final String LOGIN_GOOGLE = "LoginGoogle";


    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_PASSWORD_RESET = "passwordReset";

    // Select Sport Screen
    public static final String SELECT_SPORT = "SelectSport";

    // Player List
    public static final String PLAYER_LIST = "PlayerList";
    public static final String FOLLOWED_PLAYERS = "FollowedPlayers";

    public static final String FOLLOW_PLAYER = "FollowPlayer";
    public static final String UNFOLLOW_PLAYER = "UnfollowPlayer";
    public static final String ACTION_FOLLOW_PLAYER = "addFavPlayer";
    public static final String ACTION_UNFOLLOW_PLAYER = "deleteFavPlayers";

    // SideMenu
    public static final String SIDE_MENU = "SideMenu";
    
    // News List
    public static final String NEWS_LIST = "NewsList";
    public static final String NEWS_LIST_OFFENSE = "NewsListOffense";
    public static final String NEWS_LIST_DEFENSE = "NewsListDefense";
    public static final String NEWS_LIST_QB = "NewsListQB";
    public static final String NEWS_LIST_RB = "NewsListRB";
    public static final String NEWS_LIST_WR = "NewsListWR";
    public static final String NEWS_LIST_TE = "NewsListTE";
    public static final String NEWS_LIST_K = "NewsListK";
    public static final String ACTION_NEWS_LIST = "newsList";

    // Followed News List
    public static final String FOLLOWED_NEWS_LIST = "FollowedNewsList";

    // Recent Articles
    public static final String RECENT_ARTICLES = "RecentArticles";

    // News Item
    public static final String NEWS_ITEM_TITLE = "NewsItemTitle";
    public static final String NEWS_ITEM_SWIPE = "NewsItemSwipe";
    public static final String ACTION_NEWS_ITEM_C = "newsItemC";
    public static final String ACTION_NEWS_ITEM_SWIPE = "newsItemSwipe";
    public static final String NEWS_ITEM = "NewsItem";

    // Post Comment
    public static final String POST_COMMENT = "PostComment";
    public static final String ACTION_PLAYER_COMMENTS = "playerComments";

    // Player Profile
    public static final String PLAYER_PROFILE = "PlayerProfile";
    public static final String PLAYER_PROFILE_COMMENTS = "PlayerProfileComments";
    public static final String PLAYER_PROFILE_NEWS = "PlayerProfileNews";

    // Player Bio
    public static final String PLAYER_BIO = "PlayerBio";
    /**
     * The constant name and its value differ; the text recorded is "Lines".
     */
    public static final String WEEKLY_LINES = "Lines";
    public static final String PLAYER_VIDEOS = "PlayerVideos";
    /**
     * The value contains spaces and parentheses and is sent unchanged as the event or parameter
     * text.
     */
    public static final String WEEKLY_STATS_OFFENSE_ONLY = "WeeklyStats (Offense Only)";
    public static final String TWEETS = "Tweets";
    public static final String BLOGS = "Blogs";

    // Sharing
    public static final String SHARING = "Sharing";

	// About
	public static final String ABOUT = "About";
    public static final String TOS = "TOS";
    public static final String PRIVACY = "Privacy";
    public static final String ABOUT_WEBPAGE = "AboutWebpage";

    public static final String RATING_POPUP = "RatingPopup";
    public static final String RATING_RATE_NOW = "RatingRateNow";
    public static final String RATING_DELAY = "RatingDelay";
    public static final String RATING_DECLINE = "RatingDecline";

    public static final String LOGOUT = "Logout";

    // Feedback
    public static final String FEEDBACK_TYPE_MESSAGE = "FeedbackTypeMessage";
    /**
     * The constant name ends in a lowercase l while its value reads FeedbackEnterEmail; code must
     * refer to the constant by its own spelling.
     */
    public static final String FEEDBACK_ENTER_EMAIl = "FeedbackEnterEmail";
	
	/**
	 * Logs an event in Flurry with the provided params.
	 * 
	 * @param eventName
	 *            Event name to report.
	 * @param serverAPIName
	 *            Server API value to report.
	 * @param uiElementName
	 *            UI element value to report.
	 */
	public static void logFlurryEvent(String eventName, String serverAPIName, String uiElementName) {
		// A new map is built on each call, so parameters never carry over from one event to the
		// next.
		Map<String, String> flurryParams = new HashMap<String, String>();

		// Null arguments are left out rather than sent as values; when both are null the event is
		// logged with an empty map.
		if (serverAPIName != null) {
			flurryParams.put("ServerAPI", serverAPIName);
		}

		if (uiElementName != null) {
			flurryParams.put("UIElement", uiElementName);
		}

		// For example, logFlurryEvent(LOGOUT, null, "x") logs the event Logout with the single
		// parameter UIElement=x.
		FlurryAgent.logEvent(eventName, flurryParams);
	}
}
