/*
 * Wraps the app's server endpoints in Java methods that each build a URL, send one HTTP request
 * through PlayerlineRestClient, read the body with HttpResponseUtils.readResponse and turn it into
 * a model object. Feed-style reads go out as POST with a token and email when LoginUtils reports a
 * logged-in user, and as GET otherwise. Player lists and resources always use GET, while account,
 * follow, comment, vote, notification, config and payment calls use POST. Parameters for
 * user-bound calls come from getAuthentificationPostData, which throws TokenNothingException
 * before any request is made if no token is stored. Bodies are parsed with Gson, org.json or
 * JsonParseUtils, and most parse failures end in handleJsonParseException, which always throws a
 * ServerErrorException carrying the body, URL and parameters.
 */
package com.teldavia.android.api;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.teldavia.android.Constants;
import com.teldavia.android.api.rest.PlayerlineRestClient;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.rest.exception.TokenNothingException;
import com.teldavia.android.api.utils.HttpResponseUtils;
import com.teldavia.android.api.utils.JsonParseUtils;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.model.FlagUnflagResponse;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.model.NewsFeedData;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.Ads;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.PostCommentResponse;
import com.teldavia.android.model.followed.AddRemoveFollowPlayerResponse;
import com.teldavia.android.model.followed.MyFollowedPlayers;
import com.teldavia.android.model.newsitem.NewsItemResponse;
import com.teldavia.android.model.notifications.EnableDisableNotificationsResponse;
import com.teldavia.android.model.player.PlayerProfileNewsData;
import com.teldavia.android.model.player.PlayersResponse;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.model.pro.ProModel;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.resources.PlResources;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.model.user.ResetPasswordResponse;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.utils.JsonUtil;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.PlayersCacheManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep nothing between calls apart from the Context. Every method builds its own
 * parameter list and Gson instance, so calls on one instance do not change each other's inputs.
 */
public class PlayerlineApiMethods {
    private static final String TAG = PlayerlineApiMethods.class.getSimpleName();
    /**
     * Used on every request: to build the URL, to check login state, to read the stored token and
     * email from SharedPreference, and as an argument to the rest client and the response reader.
     */
    private final Context mContext;

    public PlayerlineApiMethods(Context context) {
        mContext = context;
    }

    /**
     * Get newsItems for newsList screen.
     * @param selectedSport - selected sport (prop, nhl, nfl etc)
     * @param pageNumber - page number
     * @param followed - show only followed newsItems
     * @return - response
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public NewsFeedData getNewsList(String selectedSport, String pageNumber, boolean followed, String excludedSources) throws BaseRequestException {
        // buildApiUrl returns a template that still holds the %s placeholders, and String.format
        // fills them afterwards. For example, sport "nhl" and page "2" give a path ending in
        // /Api/v3/newslist/nhl/2.json. Both values are inserted as given, with no encoding.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newslist/%s/%s.json"), selectedSport, pageNumber);
        HttpURLConnection con;
        // The separator depends on whether the built URL already has a query string. A URL ending
        // in "2.json" becomes "2.json?exclude_sources=" plus the value, and one ending in "?a=b"
        // gets "&exclude_sources=" instead. The value is appended unencoded, and a null value
        // leaves the URL unchanged.
        if (excludedSources != null) {
            url = new StringBuilder(url).append(url.contains("?") ? "&exclude_sources=" : "?exclude_sources=").append(excludedSources).toString();
        }
        Log.d(TAG, "news_list url: " + url);
        List<Pair<String, String>> params = null;
        // Anonymous users leave params null. That null is what readResponse (through
        // getConvertedParams) and handleJsonParseException receive, so error reports for GET
        // requests carry no parameters. For logged-in users, TokenNothingException from
        // getAuthentificationPostData ends the call before any request is sent.
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            // The only_favorites flag rides in the POST body, so it takes effect only for
            // logged-in users. An anonymous GET ignores followed entirely.
            if (followed) {
                params.add(new Pair<String, String>(ApiParameters.ONLY_FAVORITES, "1"));
            }
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }

        // readResponse gets the same parameters that were posted, converted by
        // Utils.getConvertedParams. Parsing below starts only once it has returned a body.
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        NewsFeedData newsFeedData = null;
        try {
            // Four separate parses run over the same body string: news items, plain ad positions,
            // internal ad items keyed by position, and the next-items count. The second argument
            // to parseNewsList is 0 here, whereas getSubNewsList passes 15 and loadPlayerNews
            // passes 6.
            ArrayList<NewsListItem> newsList = JsonParseUtils.parseNewsList(responseStrBuilder.toString(), 0);
            ArrayList<Integer> adsIndexes = JsonParseUtils.getAdIndexes(responseStrBuilder.toString());
            HashMap<Integer, PLAdsItem> internalAdsItems = JsonParseUtils.getInternalAdsItems(responseStrBuilder.toString());
            int nextItems = JsonParseUtils.getNewsListNextItems(responseStrBuilder.toString());

            // The four results are combined into one NewsFeedData. If any parse throws
            // JSONException, none of them are kept, and the catch below turns the body into a
            // ServerErrorException.
            newsFeedData = new NewsFeedData(newsList, adsIndexes);
            newsFeedData.setInternalAdsItems(internalAdsItems);
            newsFeedData.setNextItems(nextItems);
        } catch (JSONException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }

        // On a normal return newsFeedData is never null, because every JSON error leaves through
        // the exception thrown from handleJsonParseException.
        return newsFeedData;
    }

    /**
     * Get newsItems for subNewsList screen.
     * @param selectedSport - selected sport (prop, nhl, nfl etc)
     * @param selectedPosition - selected position/category
     * @param pageNumber - page number
     * @return - response
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public NewsFeedData getSubNewsList(String selectedSport, String selectedPosition, String excludedSources, String pageNumber, boolean followed) throws BaseRequestException {
        // Same template pattern as getNewsList, with the position as a middle segment. For
        // example, "nhl", "C" and "3" give a path ending in /Api/v3/newslist/nhl/C/3.json. Unlike
        // getNewsList, the final URL is not logged.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newslist/%s/%s/%s.json"), selectedSport, selectedPosition, pageNumber);
        HttpURLConnection con;
        if (excludedSources != null) {
            url = new StringBuilder(url).append(url.contains("?") ? "&exclude_sources=" : "?exclude_sources=").append(excludedSources).toString();
        }
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            if (followed) {
                params.add(new Pair<String, String>(ApiParameters.ONLY_FAVORITES, "1"));
            }
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        NewsFeedData newsFeedData = null;
        try {
            // Same parse sequence as getNewsList apart from the 15 passed to parseNewsList.
            // Reading the internal ad items after building NewsFeedData changes nothing, since
            // every parse works on the same unchanged body string.
            ArrayList<NewsListItem> newsList = JsonParseUtils.parseNewsList(responseStrBuilder.toString(), 15);
            ArrayList<Integer> adsIndexes = JsonParseUtils.getAdIndexes(responseStrBuilder.toString());
            int nextItems = JsonParseUtils.getNewsListNextItems(responseStrBuilder.toString());

            newsFeedData = new NewsFeedData(newsList, adsIndexes);
            HashMap<Integer, PLAdsItem> internalAdsItems = JsonParseUtils.getInternalAdsItems(responseStrBuilder.toString());
            newsFeedData.setInternalAdsItems(internalAdsItems);
            newsFeedData.setNextItems(nextItems);
        } catch (JSONException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }

        return newsFeedData;
    }

    /**
     * Get lines.
     * @param selectedSport - selected sport (prop, nhl, nfl etc)
     * @param gameRange - gameRange
     * @return - response
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public LinesData getLines(String selectedSport, String gameRange) throws BaseRequestException {
        HttpURLConnection con;
        String url;
        // Without a game range, the sport goes straight into the path. With one, game_range is
        // handed to buildUrlWithParams, whose result becomes the request URL, so the range is part
        // of the URL rather than of any POST body below. The %s placeholder must come back from
        // buildUrlWithParams intact for String.format to insert the sport.
        if (gameRange == null) {
            url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/lines/%s.json"), selectedSport);
        } else {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<String, String>(ApiParameters.GAME_RANGE, gameRange));
            url = String.format(PlayerlineApiUrl.buildUrlWithParams(mContext, "/Api/v3/lines/%s.json", params, true),
                    selectedSport);
        }
        // This params is a fresh variable. The game-range list in the else branch has gone out of
        // scope and only shaped the URL, so a logged-in POST carries token and email but no
        // game_range field.
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        // The whole response body is written to the debug log before parsing.
        Log.d(TAG, "Lines response: " + responseStrBuilder.toString());
        LinesData linesData = null;
        try {
            // LinesData.fromJson receives the parsed root object. A JSONException from either the
            // JSONObject constructor or fromJson ends in a ServerErrorException after the stack
            // trace is printed.
            linesData = LinesData.fromJson(new JSONObject(responseStrBuilder.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }
        return linesData;
    }

    /**
     * Get experts.
     * @param selectedSport - selected sport (prop, nhl, nfl etc)
     * @param gameRange - gameRange
     * @return - response
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public ExpertsData getExperts(String selectedSport, String gameRange) throws BaseRequestException {
        HttpURLConnection con;
        String url;
        if (gameRange == null) {
            // Mirrors getLines for the experts endpoint: the same game-range handling in the URL,
            // the same GET/POST choice, and a parse error again becomes a ServerErrorException.
            url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/experts/%s.json"), selectedSport);
        } else {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<String, String>(ApiParameters.GAME_RANGE, gameRange));
            url = String.format(PlayerlineApiUrl.buildUrlWithParams(mContext, "/Api/v3/experts/%s.json", params, true),
                    selectedSport);
        }
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        ExpertsData expertsData = null;
        try {
            expertsData = ExpertsData.fromJson(new JSONObject(responseStrBuilder.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }
        return expertsData;
    }

    /**
     * Get player's profile.
     * @param playerId - playerId
     * @return - PlayerProfile entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public UserProfile getPlayerProfile(String playerId) throws BaseRequestException {
        // The body is parsed into UserProfile, whose data part later receives the ad settings
        // found in the same body.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerprofile/%s.json"), playerId);
        List<Pair<String, String>> params = null;
        HttpURLConnection con;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        UserProfile playerProfile = null;
        try {
            // Gson maps the whole body onto UserProfile. A JsonSyntaxException ends the call with
            // a ServerErrorException, so the ad pass below runs only after a successful mapping.
            playerProfile = gson.fromJson(responseStrBuilder.toString(), UserProfile.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        // ADS
        try {
            // A second pass with org.json over the same body reads the ad settings. When parseAds
            // returns null, the ad type and ads are left as Gson set them.
            Object adsObj = JsonParseUtils.parseAds(new JSONObject(responseStrBuilder.toString()));
            if (adsObj != null) {
                // The runtime type of the result picks the ad source. A String selects
                // AdsType.FLURRY with no ad item. Anything else is cast to PLAdsItem, marked
                // INTERNAL and placed as the bottom item of a new Ads object.
                if (adsObj instanceof String) {
                    playerProfile.data.setAdsType(AdsType.FLURRY);
                } else {
                    PLAdsItem plAdsItem = (PLAdsItem) adsObj;
                    playerProfile.data.setAdsType(AdsType.INTERNAL);
                    Ads internalAds = new Ads();
                    internalAds.setItemBottom(plAdsItem);
                    playerProfile.data.setAds(internalAds);
                }
            }
        } catch (JSONException e) {
            // Ad parsing errors are only printed, so a profile with malformed ad data is still
            // returned, just without ad settings.
            e.printStackTrace();
        }
        return playerProfile;
    }

    /**
     * Get user's profile.
     * @param userId - userId
     * @return - UserProfile entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public ProfileData getUserProfile(String userId) throws BaseRequestException {
        // Same GET/POST choice as the feed calls. ProfileData.fromJson builds the result from the
        // root JSON object.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/userprofile/%s.json"), userId);
        List<Pair<String, String>> params = null;
        HttpURLConnection con;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        ProfileData profileData = null;
        try {
            // JsonSyntaxException is caught alongside JSONException from building the root object.
            // Both branches end in handleJsonParseException and so in a ServerErrorException.
            profileData = ProfileData.fromJson(new JSONObject(responseStrBuilder.toString()));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }
        return profileData;
    }

    /**
     * Update user's profile.
     * @param username
     * @param firstName
     * @param lastName
     * @param city
     * @param state
     * @param country
     * @return ProfileData
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public ProfileData updateUserProfile(String username, String firstName, String lastName,
                                         String city, String state, String country, String userAvatarPath) throws BaseRequestException {
        // Sends the edited fields as a POST to a fixed update endpoint and returns the profile the
        // server sends back.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/userprofile/update.json");
        List<Pair<String, String>> params = new ArrayList<>();
        // The stored email is sent only when Utils.isEmailValid accepts it; otherwise the token
        // alone identifies the user. The preference is read a second time when the pair is built.
        String email = SharedPreference.getData(mContext, SharedPreference.EMAIL);
        if (Utils.isEmailValid(email)) {
            params.add(new Pair<String, String>(ApiParameters.EMAIL, SharedPreference.getData(mContext, SharedPreference.EMAIL)));
        }
        // The token is read straight from SharedPreference rather than through
        // getAuthentificationPostData. A missing token therefore raises no TokenNothingException
        // in this method, and the request is still sent.
        params.add(new Pair<String, String>(ApiParameters.TOKEN, SharedPreference.getData(mContext, SharedPreference.APPTOKEN)));
        params.add(new Pair<String, String>(ApiParameters.USERNAME, username));
        params.add(new Pair<String, String>(ApiParameters.FIRST_NAME, firstName));
        params.add(new Pair<String, String>(ApiParameters.LAST_NAME, lastName));
        // city, state and country must be non-null, since isEmpty is called on each. An empty
        // string drops that field from the request instead of sending a blank value. username,
        // first name and last name are always added.
        if (!city.isEmpty()) {
            params.add(new Pair<String, String>(ApiParameters.CITY, city));
        }
        if (!state.isEmpty()) {
            params.add(new Pair<String, String>(ApiParameters.STATE, state));
        }
        if (!country.isEmpty()) {
            params.add(new Pair<String, String>(ApiParameters.COUNTRY, country));
        }
        StringBuilder responseStrBuilder;
        // With no avatar path, the fields go as a normal POST and readResponse reads the body.
        // With a path, executePostWithAttachedFile sends the file along with the same fields and
        // returns the body itself, so no connection is handled here.
        if (userAvatarPath == null) {
            HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
            responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        } else {
            responseStrBuilder = PlayerlineRestClient.executePostWithAttachedFile(mContext, url, params, userAvatarPath);
        }
        ProfileData profileData = null;
        try {
            profileData = ProfileData.fromJson(new JSONObject(responseStrBuilder.toString()));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }
        return profileData;
    }

    /**
     * Load player's news.
     * @param playerId - playerId
     * @param pageNumber - pageNumber
     * @return - PlayerProfileNewsData entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public PlayerProfileNewsData loadPlayerNews(String playerId, String pageNumber)
            throws BaseRequestException {
        // Player id and page fill the template in that order. For example, "123" and "2" give a
        // path ending in /Api/v3/playerprofilenews/123/2.json.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerprofilenews/%s/%s.json"),
                playerId, pageNumber);
        List<Pair<String, String>> params = null;
        HttpURLConnection con;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        PlayerProfileNewsData playerProfileNewsData = null;
        try {
            // Only news items and the next-items count are read here; no ad positions are parsed
            // for player news. parseNewsList gets 6 as its second argument.
            ArrayList<NewsListItem> newsList = JsonParseUtils.parseNewsList(responseStrBuilder.toString(), 6);
            int nextItems = JsonParseUtils.getNewsListNextItems(responseStrBuilder.toString());
            playerProfileNewsData = new PlayerProfileNewsData(newsList, nextItems);
        } catch (JSONException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }

        return playerProfileNewsData;
    }

    /**
     * Login method.
     * @param email - user's email
     * @param password - user's password
     * @return - LoginResult entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public LoginResult login(String email, String password) throws BaseRequestException {
        // Email and password go as a POST without token parameters, and nothing is read from
        // SharedPreference.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/login.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>(ApiParameters.EMAIL, email));
        params.add(new Pair<String, String>(ApiParameters.PASSWORD, password));
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        LoginResult loginResult = null;
        try {
            // The login outcome is whatever Gson maps from the body. A body that is not valid JSON
            // for LoginResult becomes a ServerErrorException. A well-formed failure reply is
            // returned as an ordinary LoginResult for the caller to inspect.
            loginResult = gson.fromJson(responseStrBuilder.toString(), LoginResult.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return loginResult;
    }

    /**
     * Register method.
     * @param screenName - user's screen name
     * @param email - user's email
     * @param password - user's password
     * @return - LoginResult entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public LoginResult register(String screenName, String email, String password) throws BaseRequestException {
        // Registration posts the screen name, email and password under the screenname, email and
        // password keys. The reply is parsed with the same LoginResult model as login.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/register.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>(ApiParameters.SCREEN_NAME, screenName));
        params.add(new Pair<String, String>(ApiParameters.EMAIL, email));
        params.add(new Pair<String, String>(ApiParameters.PASSWORD, password));
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        LoginResult registerResult = null;
        try {
            registerResult = gson.fromJson(responseStrBuilder.toString(), LoginResult.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return registerResult;
    }

    /**
     * Reports a pro extension with payment details and needs a stored token. With silently set, a
     * reply that Gson cannot map is only logged to Crashlytics, and null is returned instead of a
     * ServerErrorException. Errors thrown while sending or reading the request propagate in both
     * modes.
     */
    public ProModel proExtend(String extendBy, String paymentToken, String paymentDt, String paymentType,
                              String orderId, boolean silently) throws BaseRequestException {
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/extend.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<String, String>(ApiParameters.EXTEND_BY, extendBy));
            // payment_token is left out when null. extend_by, payment_dt, payment_type and
            // order_id are added after the token and email pairs.
            if (paymentToken != null) {
                params.add(new Pair<String, String>(ApiParameters.PAYMENT_TOKEN, paymentToken));
            }
            params.add(new Pair<String, String>(ApiParameters.PAYMENT_DT, paymentDt));
            params.add(new Pair<String, String>(ApiParameters.PAYMENT_TYPE, paymentType));
            params.add(new Pair<String, String>(ApiParameters.ORDER_ID, orderId));
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        ProModel proModel = null;
        try {
            proModel = gson.fromJson(responseStrBuilder.toString(), ProModel.class);
        } catch (JsonSyntaxException e) {
            // The mapping error is logged to Crashlytics in both modes before the silently flag
            // decides whether to throw.
            Crashlytics.logException(e);
            if (!silently) {
                // this method throws exception
                handleJsonParseException(responseStrBuilder.toString(), url, params);
            }
        }
        return proModel;
    }

    /**
     * Sends a purchase receipt together with the restore value. Any BaseRequestException from
     * building, sending or reading the request is printed and swallowed, and a reply Gson cannot
     * map is ignored. In each of these cases the method returns null instead of throwing.
     */
    public BaseResponseItem proSendReceipt(String receipt, String restore) throws BaseRequestException {
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/receipt.json");
        BaseResponseItem proModel = null;
        try {
            List<Pair<String, String>> params = getAuthentificationPostData();
            if (params != null) {
                params.add(new Pair<String, String>(ApiParameters.RECEIPT, receipt));
                params.add(new Pair<String, String>(ApiParameters.RESTORE, restore));
            }
            HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
            StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            try {
                proModel = gson.fromJson(responseStrBuilder.toString(), BaseResponseItem.class);
            } catch (JsonSyntaxException e) {}
        } catch (BaseRequestException ex) {
            ex.printStackTrace();
        }
        return proModel;
    }

    /**
     * Posts only the token and email to the cancel endpoint and maps the reply to ProModel. A JSON
     * error becomes a ServerErrorException.
     */
    public ProModel proCancelMembership() throws BaseRequestException {
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/cancel.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        ProModel proModel = null;
        try {
            proModel = gson.fromJson(responseStrBuilder.toString(), ProModel.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return proModel;
    }

    /**
     * Same request and parsing steps as proCancelMembership, sent to the expire endpoint.
     */
    public ProModel proExpireMembership() throws BaseRequestException {
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/expire.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        ProModel proModel = null;
        try {
            proModel = gson.fromJson(responseStrBuilder.toString(), ProModel.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return proModel;
    }

    /**
     * Get app config and save it to the file.
     * @return true if config was loaded and saved successfully
     * @throws BaseRequestException
     */
    public boolean getAppConfigAndSaveToFile() throws BaseRequestException {
        // Fetches the app config and hands the raw body to ConfigManager to store. Unlike the feed
        // calls it always uses POST: logged-in users send token and email, and anonymous users
        // send a POST with null params.
        boolean saved = false;
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/config.json");
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            // create post params
            params = getAuthentificationPostData();
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        if (responseStrBuilder.toString() != null) {
            // save config response to the file
            InputStream stream = ConfigManager.getInstance().saveToFile(mContext, responseStrBuilder.toString());
            // Success is judged only by saveToFile returning a non-null stream. This method does
            // not check whether the body is valid JSON.
            if (stream != null) {
                saved = true;
            }
        }
        return saved;
    }

    public String registerGcm() throws BaseRequestException {
        return "";
    }

    /**
     * Send device information to api to register it for push notifications.
     * @param token
     * @param silently
     * @return
     * @throws BaseRequestException
     */
    public BaseResponseItem sendGcmRegisterId(String token, boolean silently) throws BaseRequestException {
        // Registers the device's push token. Authentication pairs are added only for logged-in
        // users, so an anonymous device registers with the device fields alone.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/log/push_token.json");
        BaseResponseItem response = null;
        try {
            List<Pair<String, String>> params;
            // authentication params are sent only for logged in user
            if (LoginUtils.isLoggedIn(mContext)) {
                params = getAuthentificationPostData();
            } else {
                params = new ArrayList<>();
            }
            // The app id is a fixed string, so the same value is sent whatever package the Context
            // belongs to.
            params.add(new Pair<String, String>(ApiParameters.APP_ID, "com.teldavia.android.nhl"));
            // Device id, device name and push token follow. The device name and the token are also
            // written to the debug log.
            params.add(new Pair<String, String>(ApiParameters.DEVICE_ID, Utils.getDeviceId(mContext)));
            Log.d(TAG, "device_name: " + Utils.getDeviceName());
            params.add(new Pair<String, String>(ApiParameters.DEVICE_NAME, Utils.getDeviceName()));
            Log.d(TAG, "regId: " + token);
            params.add(new Pair<String, String>(ApiParameters.PUSH_TOKEN, token));
            HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
            StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            try {
                response = gson.fromJson(responseStrBuilder.toString(), BaseResponseItem.class);
            } catch (JsonSyntaxException e) {
                Crashlytics.logException(e);
                // Same silently rule as proExtend: the mapping error always goes to Crashlytics,
                // and only a non-silent call goes on to handleJsonParseException.
                if (!silently) {
                    // this method throws exception
                    handleJsonParseException(responseStrBuilder.toString(), url, params);
                }
            }
        } catch (BaseRequestException ex) {
            // A BaseRequestException raised while building, sending or reading the request is
            // logged to Crashlytics and printed, so the caller sees null rather than an exception.
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Enable push notifications for the specific player by his player_id.
     * @param playerId
     * @return EnableDisableNotificationsResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public EnableDisableNotificationsResponse enablePlayerNotifications(String playerId)
            throws BaseRequestException {
        // The player id appears twice: in the URL path, and as a player_id field after token and
        // email. The response is then stamped with that id, so the result records which player it
        // refers to.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/notifications/enable/%s.json"),
                playerId);
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<String, String>(ApiParameters.PLAYER_ID, playerId));
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        EnableDisableNotificationsResponse response = null;
        try {
            response = gson.fromJson(responseStrBuilder.toString(), EnableDisableNotificationsResponse.class);
            if (response != null) {
                response.setPlayerId(playerId);
            }
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return response;
    }

    /**
     * Disable push notifications for the specific player by his player_id.
     * @param playerId
     * @return EnableDisableNotificationsResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public EnableDisableNotificationsResponse disablePlayerNotifications(String playerId)
            throws BaseRequestException {
        // Same flow as enablePlayerNotifications against the disable path, including stamping the
        // reply with the player id.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/notifications/disable/%s.json"),
                playerId);
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<String, String>(ApiParameters.PLAYER_ID, playerId));
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        EnableDisableNotificationsResponse response = null;
        try {
            response = gson.fromJson(responseStrBuilder.toString(), EnableDisableNotificationsResponse.class);
            if (response != null) {
                response.setPlayerId(playerId);
            }
        }
        catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return response;
    }

    /**
     * Get followed players for the specific sport.
     * @param selectedSport
     * @return MyFollowedPlayers entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public MyFollowedPlayers getMyFollowedPlayers(String selectedSport)
            throws BaseRequestException {
        // The sport is sent as a sport field only when non-empty, so "" sends just token and
        // email. selectedSport must be non-null, because isEmpty is called on it.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/myfavplayers.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null && !selectedSport.isEmpty()) {
            params.add(new Pair<String, String>(ApiParameters.SELECTED_SPORT, selectedSport));
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        MyFollowedPlayers followedPlayers = null;
        try {
            followedPlayers = gson.fromJson(responseStrBuilder.toString(), MyFollowedPlayers.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return followedPlayers;
    }

    /**
     * Get resources for the specific sport.
     * @param selectedSport
     * @return PlResources entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public PlResources getResources(String selectedSport)
            throws BaseRequestException {
        // Always a GET with no authentication pairs, whatever the login state. Null parameters go
        // to both readResponse and any error report.
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/resources/%s.json"), selectedSport);
        HttpURLConnection con = PlayerlineRestClient.executeGetRequest(mContext, url);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, null);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        PlResources resources = null;
        try {
            resources = gson.fromJson(responseStrBuilder.toString(), PlResources.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, null);
        }
        return resources;
    }

    /**
     * Get players for the specific sport.
     * @param selectedSport
     * @return PlayersResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public PlayersResponse getPlayers (String selectedSport, boolean reload) throws BaseRequestException {
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerlist/%s.json"), selectedSport);
        StringBuilder responseStrBuilder = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // Player lists are cached per sport by PlayersCacheManager. The cache is consulted first
        // unless reload is set, and a successful download refreshes it.
        PlayersCacheManager cacheManager = new PlayersCacheManager(mContext);
        String playersInJson = "";
        // A cached copy is read only when one exists and reload is false; otherwise playersInJson
        // stays "".
        if (cacheManager.isPlayersCached(selectedSport) && !reload) {
            Log.d(TAG, "players cached for " + selectedSport);
            playersInJson = cacheManager.getCachedPlayersInJsonString(cacheManager.getCachedPlayers(selectedSport));
        }
        // Cached text that Utils.isXml flags is discarded and forces a download, so it never
        // reaches the Gson parse below. The "" left by a skipped cache read goes through this
        // check too.
        if (Utils.isXml(playersInJson)) {
            Log.d(TAG, "players are in XML");
            playersInJson = null;
            reload = true;
        } else {
            Log.d(TAG, "players are NOT in XML");
        }

        Log.d(TAG, "cached players from file: " + playersInJson);
        // Trace: with "nhl" cached, reload false and the cache not flagged, no request is made.
        // Reload true, a flagged cache or an empty cache string each lead to the GET below.
        if (playersInJson != null && !playersInJson.isEmpty() && !reload) {
            Log.d(TAG, "cached players from file is OK. No need to make API request!");
        } else {
            // we need to make API request
            if (reload) {
                Log.d(TAG, "reload players cache");
            } else {
                Log.d(TAG, "cached players from file is null or empty");
            }
            // The download is a GET with no authentication, whatever the login state.
            HttpURLConnection con = PlayerlineRestClient.executeGetRequest(mContext, url);
            responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, null);
            boolean cached = false;
            if (responseStrBuilder != null) {
                PlayersResponse playersResponse = null;
                try {
                    playersResponse = gson.fromJson(responseStrBuilder.toString(), PlayersResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // this method throws exception
                    handleJsonParseException(responseStrBuilder.toString(), url, null);
                }
                // The body is written to the cache only when it maps to a PlayersResponse with
                // success set and non-null players data. A JsonSyntaxException instead ends the
                // call with a ServerErrorException before anything is cached.
                if (playersResponse != null && playersResponse.success) {
                    if (playersResponse.getPlayersData() != null) {
                        cacheManager.cachePlayers(responseStrBuilder.toString(), selectedSport);
                        // After caching, the JSON is read back from the cache rather than reused
                        // from the body. A fresh download and a cache hit are therefore parsed
                        // from the same cached form.
                        playersInJson = cacheManager.getCachedPlayersInJsonString(cacheManager.getCachedPlayers(selectedSport));
                        cached = true;
                    } else {
                        Log.d(TAG, "Players are null");
                    }
                } else {
                    Log.d(TAG, "Players response is invalid");
                }
            }
            // When the body was not cached (an unsuccessful reply or missing players data), the
            // raw body is parsed below as it is, so the caller still gets the server's reply
            // object.
            if (!cached && responseStrBuilder != null) {
                playersInJson = responseStrBuilder.toString();
            }
        }
        PlayersResponse players = null;
        try {
            // One final Gson parse serves every path: a cache hit, freshly cached data, or the
            // uncached raw body.
            players = gson.fromJson(playersInJson, PlayersResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(playersInJson, url, null);
        }
        return players;
    }

    /**
     * Add player to my followed players.
     * @param playerId
     * @return AddRemoveFollowPlayerResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public AddRemoveFollowPlayerResponse addFollowedPlayer(String playerId) throws BaseRequestException {
        // Adds one player by posting player_id after the token and email pairs.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/addfavplayer.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<String, String>(ApiParameters.PLAYER_ID, playerId));
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        AddRemoveFollowPlayerResponse response = null;
        try {
            response = gson.fromJson(responseStrBuilder.toString(), AddRemoveFollowPlayerResponse.class);
        }
        catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return response;
    }

    /**
     * Remove player from my followed players.
     * @param playerIds
     * @return AddRemoveFollowPlayerResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public AddRemoveFollowPlayerResponse removeFollowedPlayer(String playerIds) throws BaseRequestException {
        // Posts the given ids under player_ids in one request. The string is sent as passed, with
        // no splitting or joining here.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/deletefavplayers.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<String, String>(ApiParameters.PLAYER_IDS, playerIds));
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        AddRemoveFollowPlayerResponse response = null;
        try {
            response = gson.fromJson(responseStrBuilder.toString(), AddRemoveFollowPlayerResponse.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return response;
    }

    /**
     * Vote (predict) line for the specific player.
     * @param playerId - player id
     * @param type - prediction type
     * @param selectedSport - selected sport
     * @param typeId
     * @param lineValue - line value
     * @param comment - comment for prediction
     * @param newsId - newsItem's id
     * @return PredictLineForPlayerResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public PredictLineForPlayerResponse predictLine(String playerId, String type, String selectedSport, String typeId,
                                             String lineValue, String comment, String newsId) throws BaseRequestException {
        // Records a vote. params is used without a null check, since getAuthentificationPostData
        // either returns a new list or throws. A missing token therefore stops the vote before any
        // field is added.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/vote.json");
        List<Pair<String, String>> params = getAuthentificationPostData();

        params.add(new Pair<String, String>(ApiParameters.PLAYER_ID, playerId));
        params.add(new Pair<String, String>(ApiParameters.TYPE, type));
        params.add(new Pair<String, String>(ApiParameters.SPORT_NAME, selectedSport));
        params.add(new Pair<String, String>(ApiParameters.TYPE_ID, typeId));
        params.add(new Pair<String, String>(ApiParameters.LINE_VALUE, lineValue));
        // The comment is optional: null or empty leaves the comment field out, while news_id is
        // always added.
        if (comment != null && !comment.isEmpty()) {
            params.add(new Pair<String, String>(ApiParameters.COMMENT, comment));
        }
        params.add(new Pair<String, String>(ApiParameters.NEWS_ID, newsId));
        // Every vote carries action=vote as a fixed field.
        params.add(new Pair<String, String>(ApiParameters.ACTION, "vote"));
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        PredictLineForPlayerResponse response = null;
        try {
            response = gson.fromJson(responseStrBuilder.toString(), PredictLineForPlayerResponse.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        // The reply is stamped with the type that was sent, overwriting any prediction type
        // already set on the result.
        if (response != null) {
            response.setPredictionType(type);
        }
        return response;
    }

    /**
     * Get player's comments.
     * @param playerId - player id
     * @param newsItemId - id of newsItem if we get comments for this newsItem
     * @param pageNumber - pageNumber
     * @return - PlayerComments entity
     * @throws com.teldavia.android.api.rest.exception.BaseRequestException
     */
    public PlayerComments getPlayerComments(String playerId, String newsItemId, String pageNumber) throws BaseRequestException {
        String url;
        // For example, player "55", news item "900" and page "1" give
        // /Api/v3/playercomments/55/900/1.json. A null news item id gives
        // /Api/v3/playercomments/55/1.json.
        if (newsItemId != null) {
            url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playercomments/%s/%s/%s.json"),
                    playerId, newsItemId, pageNumber);
        } else {
            url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playercomments/%s/%s.json"),
                    playerId, pageNumber);
        }
        List<Pair<String, String>> params = null;
        HttpURLConnection con;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        PlayerComments playerComments = null;
        try {
            // Gson maps the comments first. Ad positions are then read with org.json from the same
            // body, because values under data.comments_ads.insert_after may be strings or objects.
            playerComments = gson.fromJson(responseStrBuilder.toString(), PlayerComments.class);
            // create local variables for ads indexes and insert_after items
            ArrayList<Integer> adIndexes = new ArrayList<>();
            HashMap<Integer, PLAdsItem> internalAdItems = new HashMap<>();

            JSONObject jsonObject = null;
            try {
                // JSON errors in this inner block are caught locally, so broken ad data leaves
                // both ad collections empty without affecting the comments. Only a
                // JsonSyntaxException from the outer Gson parse becomes a ServerErrorException.
                jsonObject = new JSONObject(responseStrBuilder == null ? "" : responseStrBuilder.toString());
                // create adsIndexes array and get insertAfter items data
                JSONObject newsObj = jsonObject.optJSONObject("data");

                if (newsObj != null && !newsObj.isNull("comments_ads")) {
                    JSONObject newslistAdsObj = newsObj.getJSONObject("comments_ads");
                    Log.d(TAG, "comments_ads_json: " + newslistAdsObj.toString());

                    try {
                        // Each insert_after key is a position. A String value marks a plain ad
                        // slot in adIndexes; any other value is mapped by Gson to PLAdsItem and
                        // stored under that position. For example, {"5":"a","2":"b","9":{...}}
                        // gives adIndexes [2, 5] and an internal item at 9. Keys must parse as
                        // integers.
                        if (newslistAdsObj.has("insert_after")) {
                            JSONObject insertAfterObj = newslistAdsObj.getJSONObject("insert_after");

                            if (insertAfterObj != null) {
                                Iterator<String> keys = insertAfterObj.keys();

                                while (keys.hasNext()) {
                                    String currentKey = keys.next();
                                    Object object = insertAfterObj.get(currentKey);
                                    if (object instanceof String) {
                                        adIndexes.add(Integer.parseInt(currentKey));
                                    } else {
                                        PLAdsItem plAdsItem = gson.fromJson(object.toString(), PLAdsItem.class);
                                        internalAdItems.put(Integer.parseInt(currentKey), plAdsItem);
                                    }
                                }
                                // Sorting makes adIndexes ascending whatever order keys() returns.
                                // Internal items need no sort, since they are looked up by
                                // position.
                                Collections.sort(adIndexes);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The collections are set even when empty, so a returned non-null PlayerComments has
            // non-null ad collections.
            if (playerComments != null) {
                playerComments.setAdsIndexes(adIndexes);
                playerComments.setInternalAdsItems(internalAdItems);
            }

            // Comment users are derived from the parsed comments by JsonUtil.getCommentUsers and
            // stored on the data object. This step is skipped when Gson produced no data part.
            if (playerComments != null && playerComments.playerCommentsData != null) {
                playerComments.playerCommentsData.setCommentUsers(JsonUtil.getCommentUsers(playerComments.playerCommentsData.comments));
            }
        }
        catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return playerComments;
    }

    /**
     * Reset password for the user with given credentials(username or email).
     * @param usernameOrEmail
     * @return ResetPasswordResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public ResetPasswordResponse resetPassword(String usernameOrEmail) throws BaseRequestException {
        // Posts only reset_user, with no token, to a path outside the /Api/v3 prefix used by every
        // other call here.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/member/password-reset.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>(ApiParameters.RESET_USER, usernameOrEmail));
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        ResetPasswordResponse resetPasswordResponse = null;
        try {
            resetPasswordResponse = gson.fromJson(responseStrBuilder.toString(), ResetPasswordResponse.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return resetPasswordResponse;
    }

    /**
     * Flag or unflag comment with the specific id.
     * @param commentId
     * @param flag - true if we need to flag, false if we need to unflag
     * @return FlagUnflagResponse entity
     * @throws BaseRequestException - TokenNothingException, ServerUnavailableException or ServerErrorException
     */
    public FlagUnflagResponse flagUnflagComment(String commentId, boolean flag) throws BaseRequestException {
        String url;
        // The flag argument only picks the endpoint. Both endpoints get comment_id after token and
        // email, and both replies parse to FlagUnflagResponse.
        if (flag) {
            url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/flagcomment.json");
        } else {
            url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/unflagcomment.json");
        }
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<String, String>(ApiParameters.COMMENT_ID, commentId));
        }
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        FlagUnflagResponse response = null;
        try {
            response = gson.fromJson(responseStrBuilder.toString(), FlagUnflagResponse.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return response;
    }

    /**
     * Post comment for the specific player.
     * @param playerId - player id
     * @param newsItemId - id of newsItem if this is comment for newsItem
     * @param comment - comment body
     * @return PostCommentResponse entity
     * @throws com.teldavia.android.api.rest.exception.BaseRequestException
     */
    public PostCommentResponse postComment(String playerId, String newsItemId, String comment) throws BaseRequestException {
        // A comment needs a stored token: otherwise getAuthentificationPostData throws before any
        // field is added.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/postcomment.json");
        // we have to make POST request
        List<Pair<String, String>> params = getAuthentificationPostData();
        // This endpoint takes the player under "playerid", not the "player_id" key used by the
        // vote, follow and notification calls. The news item id is added only when non-null.
        params.add(new Pair<String, String>(ApiParameters.PLAYERID, playerId));
        if (newsItemId != null) {
            params.add(new Pair<String, String>(ApiParameters.NEWS_ITEM_ID, newsItemId));
        }
        params.add(new Pair<String, String>(ApiParameters.COMMENT, comment));
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        PostCommentResponse response = null;
        try {
            response = gson.fromJson(responseStrBuilder.toString(), PostCommentResponse.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return response;
    }

    /**
     * Authorization through social networks.
     * @param accessToken - access token for the user
     * @param userData - user's data in json format
     * @param loginType - selected login type (facebook etc)
     * @return LoginResult entity
     * @throws BaseRequestException - ServerUnavailableException or ServerErrorException
     */
    public LoginResult processSocialLogin(String accessToken, String userData, String loginType)
            throws BaseRequestException {
        // Uses the same endpoint as login but sends service, authorization and user fields instead
        // of email and password. The reply is mapped to LoginResult in the same way.
        String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/login.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>(ApiParameters.LOGIN_TYPE, loginType));
        params.add(new Pair<String, String>(ApiParameters.AUTHORIZATION, accessToken));
        params.add(new Pair<String, String>(ApiParameters.USER_DATA, userData));
        HttpURLConnection con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        LoginResult loginResult = null;
        try {
            loginResult = gson.fromJson(responseStrBuilder.toString(), LoginResult.class);
        } catch (JsonSyntaxException e) {
            // this method throws exception
            handleJsonParseException(responseStrBuilder.toString(), url, params);
        }
        return loginResult;
    }

    /**
     * Loads one news item with its comments and ad placement. The Gson mapping comes first. A
     * second pass with org.json fills flurryAdsIndex and internalAdItems from
     * data.comments_ads.insert_after and sets the bottom-ad flags from data.ads.item_bottom.
     * Comment users are derived last. Errors in the ad passes are only printed, so the item is
     * returned without ad data rather than failing.
     */
    public NewsItemResponse getNewsItemWithComments(String newsItemId) throws BaseRequestException {
        String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newsitemc/%s.json"), newsItemId);
        List<Pair<String, String>> params = null;
        HttpURLConnection con;
        if (LoginUtils.isLoggedIn(mContext)) {
            // we have to make POST request for logged in user
            params = getAuthentificationPostData();
            con = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            con = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder responseStrBuilder = HttpResponseUtils.readResponse(con, mContext, Utils.getConvertedParams(params));
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        NewsItemResponse newsItemResponse = null;
        try {
            // A JsonSyntaxException here ends the call with a ServerErrorException, so the ad
            // passes below run only after a successful mapping.
            newsItemResponse = gson.fromJson(responseStrBuilder.toString(), NewsItemResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // this method throws exception
            handleJsonParseException(responseStrBuilder != null ? responseStrBuilder.toString() : "", url, params);
        }
        JSONObject jsonObject = null;
        try {
            // A failure to build the root object is only printed and leaves jsonObject null. That
            // makes newsObj null and skips both ad passes.
            jsonObject = new JSONObject(responseStrBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // create adsIndexes array and get insertAfter items data
        JSONObject newsObj = jsonObject == null ? null : jsonObject.optJSONObject("data");
        if (newsObj != null && !newsObj.isNull("comments_ads")) {
            try {
                JSONObject newslistAdsObj = newsObj.getJSONObject("comments_ads");

                try {
                    if (newslistAdsObj.has("insert_after")) {
                        JSONObject insertAfterObj = newslistAdsObj.getJSONObject("insert_after");

                        if (insertAfterObj != null) {
                            Iterator<String> keys = insertAfterObj.keys();

                            while (keys.hasNext()) {
                                String currentKey = keys.next();
                                Object object = insertAfterObj.get(currentKey);
                                // Unlike getPlayerComments, plain ad positions are kept as key
                                // strings in flurryAdsIndex, in the order keys() returns them,
                                // with no parsing or sorting. Internal items are keyed by the
                                // parsed integer. Both writes go straight into the Gson-built data
                                // object.
                                if (object instanceof String) {
                                    newsItemResponse.getNewsItemData().flurryAdsIndex.add(currentKey);
                                } else {
                                    PLAdsItem plAdsItem = gson.fromJson(object.toString(), PLAdsItem.class);
                                    newsItemResponse.getNewsItemData().internalAdItems.put(Integer.parseInt(currentKey), plAdsItem);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Parsing ads
        try {
            // A present item_bottom turns on the ad above the comment field. A String value sets
            // needLoadAds. Any other value clears it and stores a PLAdsItem that
            // JsonUtil.parsePlAdsItem reads from the whole ads object, not from item_bottom alone.
            if (newsObj != null && !newsObj.isNull("ads")) {
                JSONObject adsJsonObj = newsObj.getJSONObject("ads");
                if (!adsJsonObj.isNull("item_bottom")) {
                    Object itemBottomObj = adsJsonObj.get("item_bottom");
                    if (itemBottomObj != null) {
                        newsItemResponse.getNewsItemData().setShowAdAboveCommentField(true);
                        if (itemBottomObj instanceof String) {
                            newsItemResponse.getNewsItemData().setNeedLoadAds(true);
                            Log.d(TAG, "ads_need_load");
                        } else {
                            newsItemResponse.getNewsItemData().setNeedLoadAds(false);
                            Log.d(TAG, "ads_from_api");
                            newsItemResponse.getNewsItemData().setPlAdsItem(JsonUtil.parsePlAdsItem(adsJsonObj));
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Comment users are computed only when Gson produced item data, as in getPlayerComments.
        if (newsItemResponse != null && newsItemResponse.getNewsItemData() != null) {
            newsItemResponse.getNewsItemData().setCommentUsers(JsonUtil.getCommentUsers(newsItemResponse.getNewsItemData().comments));
        }
        return newsItemResponse;
    }

    /**
     * Get authentication parameters for API requests (token and email).
     * @return list of params for API request
     * @throws TokenNothingException - if token is nothing
     */
    private List<Pair<String, String>> getAuthentificationPostData() throws BaseRequestException {
        // create post params
        List<Pair<String, String>> params = new ArrayList<>();
        // The token check runs before any pair is added, so a caller either gets a complete list
        // or a TokenNothingException and sends nothing.
        if (Utils.isTokenNothing(mContext)) {
            Log.d(TAG, "Token is nothing");
            throw new TokenNothingException();
        }
        // Returns a new mutable list on each call, token first and then email, so callers can
        // append their own fields without touching other requests. The email is taken as stored,
        // without the validity check that updateUserProfile applies.
        params.add(new Pair<String, String>(ApiParameters.TOKEN, SharedPreference.getData(mContext, SharedPreference.APPTOKEN)));
        params.add(new Pair<String, String>(ApiParameters.EMAIL, SharedPreference.getData(mContext, SharedPreference.EMAIL)));
        return params;
    }

    /**
     * Build server error event.
     * @param response - server response
     * @param url - url of the request
     * @param params - post params of this request
     * @return NetworkErrorEvent entity
     */
    private NetworkErrorEvent buildServerErrorEvent(String response, String url, List<Pair<String, String>> params) {
        // This default is used when the body is not JSON or has no message field. For example,
        // "<html>..." yields "Server error", while {"message":"Bad token"} yields "Bad token". The
        // body is parsed twice: once to test for the field and once to read it.
        String errorMessage = "Server error";
        try {
            if (new JSONObject(response).has("message")) {
                errorMessage = new JSONObject(response).optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Both return paths build the same event; a parse failure only prints the trace and
            // keeps the default message.
            return new NetworkErrorEvent(response, errorMessage, url, Utils.getConvertedParams(params));
        }
        return new NetworkErrorEvent(response, errorMessage, url, Utils.getConvertedParams(params));
    }

    /**
     * Create server error request exception on JSON parse error.
     * @param response
     * @param params
     * @throws ServerErrorException
     */
    private void handleJsonParseException(String response, String url, List<Pair<String, String>> params)
            throws ServerErrorException {
        // Records a debug line in Crashlytics naming the URL, then always throws. Callers' catch
        // blocks therefore never fall through to their return statements.
        Crashlytics.log(Log.DEBUG, TAG, "Handling JSON parsing error of " + url);
        // The exception carries the URL and a NetworkErrorEvent holding the raw body, the
        // extracted message, the URL and the converted parameters, so the handler can show or
        // report the server's reply.
        ServerErrorException serverErrorEx = new ServerErrorException(url);
        serverErrorEx.setServerResponse(buildServerErrorEvent(response, url, params));
        throw serverErrorEx;
    }


    /**
     * Form and query field names sent to the server; fields of an interface are implicitly public,
     * static and final. A constant's name does not always match its wire key: LOGIN_TYPE sends
     * "service", SCREEN_NAME sends "screenname" and SELECTED_SPORT sends "sport". Check the value
     * when matching a server field.
     */
    interface ApiParameters {
        // general
        String TOKEN = "token";
        String EMAIL = "email";
        String PASSWORD = "password";
        String USERNAME = "username";
        String SCREEN_NAME = "screenname";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String CITY = "city";
        String STATE = "state";
        String COUNTRY = "country";
        String AVATAR = "avatar";

        // login
        String LOGIN_TYPE = "service";
        String AUTHORIZATION = "authorization";
        String USER_DATA = "user";

        // push notifications
        String APP_ID = "app_id";
        String DEVICE_ID = "device_id";
        String DEVICE_NAME = "device_name";
        String PUSH_TOKEN = "push_token";

        // prediction
        String TYPE = "type";
        String SPORT_NAME = "sport_name";
        String TYPE_ID = "type_id";
        String LINE_VALUE = "line_value";
        String COMMENT = "comment";
        String NEWS_ID = "news_id";
        String ACTION = "action";
        String PLAYER_ID = "player_id";
        String PLAYER_IDS = "player_ids";
        String SELECTED_SPORT = "sport";
        /**
         * PLAYERID ("playerid") and PLAYER_ID ("player_id") are distinct keys. postComment uses
         * the former, and the vote, follow and notification calls use the latter.
         */
        String PLAYERID = "playerid";
        String NEWS_ITEM_ID = "newsitem_id";

        // flag a comment
        String COMMENT_ID = "comment_id";

        // lines
        String GAME_RANGE = "game_range";

        // my news
        String ONLY_FAVORITES = "only_favorites";

        // pro apis
        String PAYMENT_TOKEN = "payment_token";
        String PAYMENT_DT = "payment_dt";
        String PAYMENT_TYPE = "payment_type";
        String ORDER_ID = "order_id";
        String EXTEND_BY = "extend_by";
        String WEEK = "week";
        String RECEIPT = "receipt";
        String RESTORE = "restore";

        String RESET_USER = "reset_user";
    }
}
