/*
 * Runs one call to the app's HTTP API on a background thread and hands the parsed result to an
 * IPlayerLineView listener. The operation code given to a constructor picks the URL in run. It
 * also decides whether the request is a GET, a URL-encoded POST or a multipart POST, and whether
 * the body is parsed as JSON or walked as XML. A static flag lets only one instance do this work
 * at a time, and results, empty data and failures all go back through the listener's
 * onConnectionError with the error type in its third argument; server failures and alerts are also
 * posted on the event bus. Player lists are cached as XML files in the app cache directory and
 * read from there once the file exists.
 */
package com.teldavia.android.io.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavia.android.api.PlayerlineApiUrl;
import com.teldavia.android.api.rest.HttpHelper;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.io.gcm.FcmHelper;
import com.teldavia.android.listener.GcmRegisterIdSent;
import com.teldavia.android.listener.NotificationStateChanged;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.model.FeedItem;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.PlayerItem;
import com.teldavia.android.model.notifications.EnableDisableNotificationsResponse;
import com.teldavia.android.model.prediction.NewsItemPrediction;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.JsonUtil;
import com.teldavia.android.utils.LogFileWriter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Start an instance with start(); the listener and operation are fixed by the constructor, and the
 * listener setters, setPositionForSubNewsFeed and pageNo must be set before start so run sees
 * them.
 */
public class PlayerLineInfoThread extends Thread {
	/**
	 * Operation codes stored in mSelectedApiOperation; they are compared by value only, so gaps in
	 * the numbering carry no meaning.
	 */
	public final static int GET_NEWS = 0;
	public final static int GET_LINES = 1;
	public static final int GET_PLAYERS = 2;
	public static final int GET_NEWS_ITEM = 3;
    public static final int GET_SUB_NEWS = 15;
	public static final int GET_PLAYER_PROFILE_NEWS = 6;
	public static final int GET_FAVORITE_NEWS = 7;
	public static final int ADD_FAVORITE_PLAYER = 8;
	public static final int DELETE_FAVORITE_PLAYER = 9;
    public static final int FLAG_COMMENT = 10;
    public static final int UNFLAG_COMMENT = 11;
	public static final int GET_EXPERTS = 12;
	public static final int GET_USER_PROFILE = 13;
	public static final int GET_PLAYER_PROFILE_JSON = 14;
    public static final int ENABLE_NOTIFICATIONS = 16;
    public static final int DISABLE_NOTIFICATIONS = 17;
    public static final int REQUEST_GCM_REGISTER = 18;
    public static final int SEND_GCM_REGISTER_ID = 19;
    public static final int GET_NEWS_ITEM_WITH_COMMNETS = 20;
    public static final int UPDATE_USER_PROFILE = 21;

	/**
	 * Static and shared by all instances; run resets it to false at its start and sets it to true
	 * only when the XML walk fails.
	 */
	public static boolean isError = false;
	/**
	 * Player rows collected by parsePlayersFeed; cleared at the start of run and handed to the
	 * listener after the XML walk, so it stays empty for XML operations that carry no rows.
	 */
	private List<FeedItem> FeedItems = new ArrayList<FeedItem>();
	/**
	 * Item type stamped onto parsed items: 3 for player lists, 7 for player profile news, 1 for
	 * favorite news.
	 */
	private int type;
	/**
	 * Page number placed in news URLs; run overwrites it with the constructor id for GET_NEWS,
	 * GET_SUB_NEWS and GET_FAVORITE_NEWS, while GET_PLAYER_PROFILE_NEWS uses whatever the caller
	 * assigned, empty by default.
	 */
	public String pageNo = "";
	/**
	 * Middle path segment of the sub news URL, between the sport and the page number.
	 */
	private String mSubNewsFeedPosition = "";
	/**
	 * Path format for the player list; the %s receives the sport, e.g. "NFL" gives
	 * "/Api/v3/playerlist/NFL.xml".
	 */
	public static final String playerline_players_feed = "/Api/v3/playerlist/%s.xml";

    /**
     * Names of the fields sent in POST bodies; UPDATE_USER_PROFILE also reads its values from the
     * Intent extras under these same names.
     */
    public interface ApiParameters {
        String EMAIL = "email";
        String TOKEN = "token";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String USERNAME = "username";
        String CITY = "city";
        String STATE = "state";
        String COUNTRY = "country";
        String USER_AVATAR_FILEPATH = "avatar";
        String PLAYER_ID = "player_id";
        String PLAYER_IDS = "player_ids";
        String ONLY_FAVORITES = "only_favorites";
        String DEVICE_ID = "device_id";
        String APP_ID = "app_id";
        String PUSH_TOKEN = "push_token";
    }

	/**
	 * Error type sent with every callback; it starts as NO_ERROR and is overwritten by the network
	 * check in the constructor and by failures in run, so a success callback carries whatever
	 * value it holds at that moment.
	 */
	private NetworkErrorTypes mErrorType = NetworkErrorTypes.NO_ERROR;

	private Context mContext;
	/**
	 * Static, so each constructor call replaces the listener that every instance, including one
	 * already running, reports to.
	 */
	private static IPlayerLineView activity;
	private String id;
	/**
	 * Operation code set in the constructor; it drives every branch in run.
	 */
	private int mSelectedApiOperation;
	private String serverResponse = "";
	private SharedPreference mSharedPreference;
	/**
	 * Parameters of the last POST, kept so the NetworkErrorEvent posted on failure can carry them;
	 * they stay null for GET requests.
	 */
	private List<BasicNameValuePair> mPostParams;

    private GcmRegisterIdSent mGcmRegisterIdSentListener;
    private NotificationStateChanged mNotificationStateChangedListener;

    /**
     * Set only by the Intent constructor; UPDATE_USER_PROFILE reads its extras, so that operation
     * needs this constructor.
     */
    private Intent mRequestDataIntent;
	public static final String TAG = PlayerLineInfoThread.class.getSimpleName();
    public static final String CRASHLYTICS_TAG = "PlayerlineInfoThread";

	/**
	 * Static guard, read and set inside a lock on the class at the start of run and cleared on the
	 * exit paths of the request.
	 */
	public static boolean allreadyRunning = false;

	/**
	 * Derives the context from the listener: an Activity is used directly, a support Fragment
	 * gives its activity's application context, and any other listener leaves mContext null. No
	 * network at this point records NO_INTERNET_CONNECTION, but run still goes ahead. ID is the
	 * page, week, sport or player value, depending on the operation.
	 */
	public PlayerLineInfoThread(IPlayerLineView listener, int apiAction, String ID) {
		activity = listener;
        if(activity instanceof Activity) mContext = (Context) activity;
        else if (activity instanceof Fragment) mContext = ((Fragment) activity).getActivity().getApplicationContext();
		mSelectedApiOperation = apiAction;
		id = ID;

		if (!NetworkStateChecker.isNetworkAvailable(mContext)) {
			mErrorType = NetworkErrorTypes.NO_INTERNET_CONNECTION;
		}
	}

    /**
     * Same context and network handling as the other constructor, but runtime data comes in an
     * Intent instead of an id, so id stays null; only UPDATE_USER_PROFILE reads the Intent.
     */
    public PlayerLineInfoThread(IPlayerLineView listener, int apiAction, Intent runTimeData) {
        activity = listener;
        if(activity instanceof Activity) mContext = (Context) activity;
        else if (activity instanceof Fragment) mContext = ((Fragment) activity).getActivity().getApplicationContext();
        mSelectedApiOperation = apiAction;
        mRequestDataIntent = runTimeData;

        if (!NetworkStateChecker.isNetworkAvailable(mContext)) {
            mErrorType = NetworkErrorTypes.NO_INTERNET_CONNECTION;
        }
    }

    /**
     * Called after a successful SEND_GCM_REGISTER_ID response; optional, since run checks it for
     * null.
     */
    public void setGcmRegisterIdSentListener(GcmRegisterIdSent listener) {
        mGcmRegisterIdSentListener = listener;
    }

    /**
     * Called with the id and the server message after ENABLE_NOTIFICATIONS or
     * DISABLE_NOTIFICATIONS succeeds; run calls it without a null check, so set it before starting
     * those operations.
     */
    public void setNotificationStateChangedListener(NotificationStateChanged listener) {
        mNotificationStateChangedListener = listener;
    }

	/**
	 * Example: position "top" with sport "NFL" and page "2" gives
	 * "/Api/v3/newslist/NFL/top/2.json".
	 */
	public void setPositionForSubNewsFeed(String position) {
		mSubNewsFeedPosition = position;
	}

	/**
	 * Claims the shared running flag, builds the URL for the operation, sends the request, then
	 * parses the response as JSON or XML and reports through the listener. If another instance
	 * already holds the flag, it reports null data at once and leaves the flag alone, since that
	 * instance clears it.
	 */
	public void run() {
		Log.d(TAG, "PLThread started");
		boolean busy;
		// Reading and setting the flag in one locked step keeps two threads from both seeing it
		// clear.
		synchronized (PlayerLineInfoThread.class) {
			busy = allreadyRunning;
			allreadyRunning = true;
		}
		if (busy) {
			activity.onConnectionError(null, false, mErrorType, null, null);
		} else {
			isError = false;

			InputStream mInputStream = null;
			// Stays empty when no branch below matches, and new URL then fails with
			// MalformedURLException.
			String FeedURL = "";
			// Defaults to the constructor id; the player profile and notification branches format
			// it into their paths unchanged.
			String sportType = id;

			if (!FeedItems.isEmpty()) {
				FeedItems.clear();
				Log.d(TAG, "FeedItems clear");
			}

			File playerListCache = null;

			// Compared with "TRUE" below to choose between an authenticated POST and a plain GET.
			String isLogin = SharedPreference.getData(mContext, SharedPreference.ISLOGIN);
			if (mSelectedApiOperation != REQUEST_GCM_REGISTER) {
				if (mSelectedApiOperation == GET_NEWS) {
					// id is the page number, and a stored sport of "nothing" counts as unset and
					// falls back to NFL; e.g. id "2" with no sport gives
					// "/Api/v3/newslist/NFL/2.json".
					pageNo = id;
					sportType = SharedPreference.getData(mContext, "SPORT_ITEM");
					if (sportType.equals("nothing"))
						sportType = "NFL";
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newslist/%s/%s.json"), sportType, pageNo);
				} else if (mSelectedApiOperation == GET_SUB_NEWS) {
					pageNo = id;
					sportType = SharedPreference.getData(mContext, "SPORT_ITEM");
					if (sportType.equals("nothing"))
						sportType = "NFL";
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newslist/%s/%s/%s.json"), sportType, mSubNewsFeedPosition, pageNo);
				} else if (mSelectedApiOperation == GET_LINES) {
					sportType = SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase();
					// id "0" means no week. With sport "NFL" and id "5", the %s in the lines path
					// receives "nfl.json?week=5", which completes the lines path.
					String param = id.equals("0") ? sportType + ".json" : sportType + ".json?week=" + id;
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/lines/%s"), param);
				} else if (mSelectedApiOperation == GET_EXPERTS) {
					// id "0" leaves out the week; otherwise id "4" makes the path end in
					// "experts/.json?week=4".
					String param = id.equals("0") ? ".json" : ".json?week=" + id;
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/experts/%s"), param);
				} else if (mSelectedApiOperation == GET_USER_PROFILE) {
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/userprofile/%s.json"), id);
				} else if (mSelectedApiOperation == GET_PLAYERS) {
					// The cache file name depends only on the sport, so each sport has its own
					// cached list.
					sportType = SharedPreference.getData(mContext, "SPORT_ITEM");
					playerListCache = getPlayerListCache(sportType);
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, playerline_players_feed), sportType);
					type = 3;
				} else if (mSelectedApiOperation == GET_PLAYER_PROFILE_NEWS) {
					// pageNo is not taken from id in this branch, so the path uses the public
					// field as the caller left it.
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerprofilenews/%s/%s.json"), sportType, pageNo);
					type = 7;
				} else if (mSelectedApiOperation == GET_FAVORITE_NEWS) {
					pageNo = id;
					mSharedPreference = new SharedPreference();
					sportType = SharedPreference.getData(mContext, "SPORT_ITEM");
					// Same path as GET_NEWS and differs by the only_favorites field posted below;
					// a sport of "nothing" is not replaced here.
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newslist/%s/%s.json"), sportType, pageNo);
					type = 1;
				} else if (mSelectedApiOperation == ADD_FAVORITE_PLAYER) {
					FeedURL = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/addfavplayer");
				} else if (mSelectedApiOperation == DELETE_FAVORITE_PLAYER) {
					FeedURL = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/deletefavplayers");
				} else if (mSelectedApiOperation == FLAG_COMMENT) {
					FeedURL = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/flagcomment.json");
				} else if (mSelectedApiOperation == UNFLAG_COMMENT) {
					FeedURL = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/unflagcomment.json");
				} else if (mSelectedApiOperation == GET_PLAYER_PROFILE_JSON) {
					FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerprofile/%s.json"), sportType);
				} else if (mSelectedApiOperation == ENABLE_NOTIFICATIONS) {
                    FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/notifications/enable/%s.json"), sportType);
                } else if (mSelectedApiOperation == DISABLE_NOTIFICATIONS) {
                    FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/notifications/disable/%s.json"), sportType);
                } else if (mSelectedApiOperation == SEND_GCM_REGISTER_ID) {
                    FeedURL = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/log/push_token.json");
                } else if (mSelectedApiOperation == GET_NEWS_ITEM_WITH_COMMNETS) {
                    FeedURL = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newsitemc/%s.json"), id);
                } else if (mSelectedApiOperation == UPDATE_USER_PROFILE) {
                    FeedURL = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/userprofile/update.json");
                }

				Log.d(TAG, "Feed URL = " + FeedURL);
				Crashlytics.log(CRASHLYTICS_TAG + "making API request with URL: " + FeedURL);

				HttpURLConnection connection = null;

				try {
					// The cookie, timeouts and user agent are set here, before any stream is
					// opened, because headers cannot change once the connection is made.
					connection = (HttpURLConnection) new URL(FeedURL).openConnection();

					String sessionId = SharedPreference.getData(mContext, SharedPreference.SESSION_ID);
					// Sends the stored session id, which the Set-Cookie loop below refreshes after
					// each response.
					connection.addRequestProperty("Cookie", HttpHelper.getCookiesStr(mContext, sessionId));
					connection.setConnectTimeout(HttpHelper.CONNECTION_TIMEOUT);
					connection.setReadTimeout(HttpHelper.WAIT_RESPONSE_TIMEOUT);
					connection.setRequestProperty("User-Agent", Utils.getUserAgent(mContext));
					connection.setDoOutput(true);
					connection.setDoInput(true);

					// Operations outside this list POST only when the user is logged in and
					// otherwise fall back to GET; operations in the list always POST and need a
					// stored token.
					if (mSelectedApiOperation != GET_FAVORITE_NEWS && mSelectedApiOperation != ADD_FAVORITE_PLAYER && mSelectedApiOperation != GET_NEWS_ITEM && mSelectedApiOperation != DELETE_FAVORITE_PLAYER && mSelectedApiOperation != ENABLE_NOTIFICATIONS && mSelectedApiOperation != DISABLE_NOTIFICATIONS && mSelectedApiOperation != SEND_GCM_REGISTER_ID && mSelectedApiOperation != UPDATE_USER_PROFILE) {
						if (isLogin.equals("TRUE")) {
							// Modify header AND Post parameters
							connection.setRequestMethod("POST");
							List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
							if (mSelectedApiOperation == GET_FAVORITE_NEWS) {
								postParams.add(new BasicNameValuePair(ApiParameters.ONLY_FAVORITES, "0"));
							}
							// Token and email are added only when a token is stored; an empty list
							// still makes a POST with an empty body.
							if (!Utils.isTokenNothing(mContext)) {
								postParams.add(new BasicNameValuePair(ApiParameters.TOKEN, SharedPreference.getData(mContext, SharedPreference.APPTOKEN)));
								postParams.add(new BasicNameValuePair(ApiParameters.EMAIL, SharedPreference.getData(mContext, SharedPreference.EMAIL)));
							}

							// Checked again just before the body is written; if the network is
							// gone, the listener hears NO_INTERNET_CONNECTION and the running flag
							// is cleared before returning.
							if (!NetworkStateChecker.isNetworkAvailable(mContext)) {
								Log.d(TAG, "No internet connection!");
								mErrorType = NetworkErrorTypes.NO_INTERNET_CONNECTION;
								activity.onConnectionError(null, false, mErrorType, null, null);
								allreadyRunning = false;
								return;
							}

							// Opening the output stream connects, so the request method above must
							// already be set.
							OutputStream os = connection.getOutputStream();
							UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParams);
							form.writeTo(os);
							os.flush();
							Log.d(TAG, "Posting: " + FeedURL);

							// Kept for the NetworkErrorEvent posted if the response fails.
							mPostParams = postParams;
						} else {
							connection.setRequestMethod("GET");
							Log.d(TAG, "Getting: " + FeedURL);
						}
					} else {
						// Post parameters AND modify header
						connection.setRequestMethod("POST");
						// Initial capacity only; the list grows past three for GCM registration
						// and profile updates.
						List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>(3);
						// used to retrieve only favorite posts
						if (mSelectedApiOperation == GET_FAVORITE_NEWS) {
							postParams.add(new BasicNameValuePair(ApiParameters.ONLY_FAVORITES, "1"));
						}
						// A token stored as "nothing" counts as missing; the listener receives
						// TOKEN_NOTHING and no request is sent.
						if (SharedPreference.getData(mContext, SharedPreference.APPTOKEN).equals("nothing")) {
							activity.onConnectionError(null, false, NetworkErrorTypes.TOKEN_NOTHING, null, null);
							allreadyRunning = false;
							return;
						}
						postParams.add(new BasicNameValuePair(ApiParameters.TOKEN, SharedPreference.getData(mContext, SharedPreference.APPTOKEN)));
						postParams.add(new BasicNameValuePair(ApiParameters.EMAIL, SharedPreference.getData(mContext, SharedPreference.EMAIL)));
						if (mSelectedApiOperation == ADD_FAVORITE_PLAYER) {
							// ADD sends one player_id and DELETE sends player_ids, both taken from
							// the constructor id as it is.
							postParams.add(new BasicNameValuePair(ApiParameters.PLAYER_ID, id));
						}
						if (mSelectedApiOperation == DELETE_FAVORITE_PLAYER) {
							postParams.add(new BasicNameValuePair(ApiParameters.PLAYER_IDS, id));
						}
                        if (mSelectedApiOperation == SEND_GCM_REGISTER_ID) {
                            // Sends a fixed app id, this device's id and the FCM token saved
                            // earlier.
                            postParams.add(new BasicNameValuePair(ApiParameters.APP_ID, "com.teldavia.android"));
                            postParams.add(new BasicNameValuePair(ApiParameters.DEVICE_ID, Utils.getDeviceId(mContext)));
                            postParams.add(new BasicNameValuePair(ApiParameters.PUSH_TOKEN, FcmHelper.getSavedFcmRegistrationId(mContext)));
                        }

						if (mSelectedApiOperation == UPDATE_USER_PROFILE) {
							// First name, last name and username are always added; city, state and
							// country only when present in the extras.
							postParams.add(new BasicNameValuePair(ApiParameters.FIRST_NAME, mRequestDataIntent.getExtras().getString(ApiParameters.FIRST_NAME)));
							postParams.add(new BasicNameValuePair(ApiParameters.LAST_NAME, mRequestDataIntent.getExtras().getString(ApiParameters.LAST_NAME)));
							postParams.add(new BasicNameValuePair(ApiParameters.USERNAME, mRequestDataIntent.getExtras().getString(ApiParameters.USERNAME)));
							if (mRequestDataIntent.getExtras().getString(ApiParameters.CITY) != null) {
								postParams.add(new BasicNameValuePair(ApiParameters.CITY, mRequestDataIntent.getExtras().getString(ApiParameters.CITY)));
							}
                            if (mRequestDataIntent.getExtras().getString(ApiParameters.STATE) != null) {
                                postParams.add(new BasicNameValuePair(ApiParameters.STATE, mRequestDataIntent.getExtras().getString(ApiParameters.STATE)));
                            }
                            if (mRequestDataIntent.getExtras().getString(ApiParameters.COUNTRY) != null) {
                                postParams.add(new BasicNameValuePair(ApiParameters.COUNTRY, mRequestDataIntent.getExtras().getString(ApiParameters.COUNTRY)));
                            }
							// The profile update goes out as multipart form data so the avatar
							// image can travel with the text fields, each of which becomes one
							// text part.
							MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
							entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
							for (BasicNameValuePair pair : postParams) {
								entityBuilder.addTextBody(pair.getName(), pair.getValue());
							}
							// The avatar extra holds a file path; the file is sent as image/jpeg
							// under its own name.
							if (mRequestDataIntent.getExtras().getString("avatar") != null) {
								Log.d(TAG, "file uri: " + mRequestDataIntent.getExtras().getString("avatar"));
								File avatar = new File(mRequestDataIntent.getExtras().getString("avatar"));
								entityBuilder.addBinaryBody("avatar", avatar, ContentType.create("image/jpeg"), avatar.getName());
							}
							HttpEntity form = entityBuilder.build();
							// The multipart Content-Type carries the boundary made by the builder,
							// and it must be set before getOutputStream connects.
							connection.setRequestProperty("Content-Type", form.getContentType().getValue());
							OutputStream os = connection.getOutputStream();
							form.writeTo(os);
							os.flush();
							os.close();
							Log.d(TAG, "Posting: " + FeedURL);
						} else {
							if (!NetworkStateChecker.isNetworkAvailable(mContext)) {
								Log.d(TAG, "No internet connection!");
								mErrorType = NetworkErrorTypes.NO_INTERNET_CONNECTION;
								activity.onConnectionError(null, false, mErrorType, null, null);
								allreadyRunning = false;
								return;
							}

							OutputStream os = connection.getOutputStream();
							// Writes the fields URL-encoded in insertion order, e.g.
							// only_favorites=1&token=T&email=E for favorite news.
							UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParams);
							form.writeTo(os);
							os.flush();
							os.close();
							Log.d(TAG, "Posting: " + FeedURL);
						}
						mPostParams = postParams;
					}

					boolean cached = false;
					// An existing cache file replaces the network response for the player list;
					// the connection above was still opened and any POST body written, but no
					// response is read from it.
					if (mSelectedApiOperation == GET_PLAYERS && playerListCache != null && playerListCache.exists()) {
						mInputStream = new FileInputStream(playerListCache);
						cached = true;
						Log.d(TAG, "cached: " + cached);
					} else {
						if (!NetworkStateChecker.isNetworkAvailable(mContext)) {
							Log.d(TAG, "No internet connection!");
							mErrorType = NetworkErrorTypes.NO_INTERNET_CONNECTION;
							activity.onConnectionError(null, false, mErrorType, null, null);
							allreadyRunning = false;
							return;
						} else {
                            // For an HTTP error status this throws an IOException, which the catch
                            // below turns into SERVER_ERROR.
                            mInputStream = connection.getInputStream();

                            // Index 0 is skipped because HttpURLConnection gives the status line
                            // there with a null key; the loop ends at the first null key. With
                            // several Set-Cookie headers each is stored in turn, so the last
                            // becomes the session id.
                            int headerIndex = 1;
                            for (String headerName; (headerName = connection.getHeaderFieldKey(headerIndex)) != null; headerIndex++) {
                                if (headerName.equalsIgnoreCase("Set-Cookie")) {
                                    Log.d(TAG, "Cookie retrieved");
                                    SharedPreference.putData(mContext, SharedPreference.SESSION_ID, connection.getHeaderField(headerIndex));
                                }
                            }
                        }
					}
					// bis is read only for the two operations below; for the rest nothing is taken
					// from it, so mInputStream still holds the whole body for parsing.
					BufferedInputStream bis = new BufferedInputStream(mInputStream);
					// 20 is only the starting capacity; append grows the buffer as needed.
					ByteArrayBuffer baf = new ByteArrayBuffer(20);
					int current = 0;

					// Reads the delete response through to its end.
					if (mSelectedApiOperation == DELETE_FAVORITE_PLAYER) {
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
					}
					// A freshly downloaded player list is read whole into memory, written to the
					// cache file and then reopened from the file, so the XML parser starts at its
					// first byte.
					if (mSelectedApiOperation == GET_PLAYERS && !cached) {
						Log.d(TAG, "caching players");
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						try {
							FileOutputStream fos = new FileOutputStream(playerListCache);
							fos.write(baf.toByteArray());
							fos.flush();
							fos.close();
							mInputStream = new FileInputStream(playerListCache);
						} catch (IOException ex) {
							Log.e(TAG, ex.getMessage(), ex);
						}
					}
				} catch (ConnectTimeoutException e) {
					// A connect timeout only sets the error type; mInputStream stays null, so the
					// no-stream branch at the end posts the error event and notifies the listener.
					Log.e(TAG, "Timeout Exception: " + e.toString());
					mErrorType = NetworkErrorTypes.CONNECTION_TIMEOUT;
				} catch (SocketTimeoutException e) {
					// A read timeout notifies the listener at once and returns without posting a
					// NetworkErrorEvent.
					Log.e(TAG, "Socket Timeout Exception: " + e.toString());
					mErrorType = NetworkErrorTypes.CONNECTION_TIMEOUT;
					activity.onConnectionError(null, false, mErrorType, null, null);
					allreadyRunning = false;
					return;
				} catch (MalformedURLException e) {
					// A bad URL, such as the empty one left for an operation with no URL branch,
					// is reported as SERVER_ERROR by the no-stream branch below.
					LogManager.e("Playerline", "Error getting Playerline Feed", e);
					mErrorType = NetworkErrorTypes.SERVER_ERROR;
				} catch (IOException e) {
					// Also covers HTTP error statuses and failures writing the body, which leave
					// mInputStream null so the branch at the end reports SERVER_ERROR; the
					// connection is dropped here.
					LogManager.e("Playerline", "Error getting Playerline Feed", e);
					mErrorType = NetworkErrorTypes.SERVER_ERROR;
					if (connection != null) {
						connection.disconnect();
					}
				}
				if (mInputStream != null) {
					// These operations get a JSON body; every other operation, including
					// GET_PLAYERS, adding and deleting favorites and comment flagging, is walked
					// as XML.
					if (mSelectedApiOperation == GET_PLAYER_PROFILE_NEWS || mSelectedApiOperation == GET_NEWS || mSelectedApiOperation == GET_SUB_NEWS
							|| mSelectedApiOperation == GET_FAVORITE_NEWS || mSelectedApiOperation == GET_LINES || mSelectedApiOperation == GET_EXPERTS
							|| mSelectedApiOperation == GET_USER_PROFILE || mSelectedApiOperation == GET_PLAYER_PROFILE_JSON || mSelectedApiOperation == ENABLE_NOTIFICATIONS
                            || mSelectedApiOperation == DISABLE_NOTIFICATIONS || mSelectedApiOperation == SEND_GCM_REGISTER_ID || mSelectedApiOperation == UPDATE_USER_PROFILE
                            || mSelectedApiOperation == GET_NEWS_ITEM_WITH_COMMNETS) {
						String jsonString = null;
						try {
							// An empty body skips parsing and is reported as SERVER_ERROR further
							// down.
							jsonString = convertStreamToString(mInputStream);
							if (!TextUtils.isEmpty(jsonString)) {
								JSONObject jsonObject = new JSONObject(jsonString);
								// optString gives "" for a missing result, so such a body takes
								// the failure branch.
								String string = jsonObject.optString("result");
								if (string.equals("success")) {
									JSONObject dataJsonObject = (new JSONObject(jsonString)).getJSONObject("data");
									// A non-null alert object in data takes priority over the
									// payload: an alert event is posted, the listener gets null
									// data, and the operation's own result is dropped.
									if (!dataJsonObject.isNull("alert")) {
										JSONObject alertJsonObj = dataJsonObject.getJSONObject("alert");
										if (alertJsonObj != null) {
											String alertMessage = alertJsonObj.optString("message");
											String alertTitle = alertJsonObj.optString("title");
											BusProvider.getInstance().post(new ServerAlertEvent(FeedURL, alertTitle, alertMessage));
											activity.onConnectionError(null, false, mErrorType, null, null);
											allreadyRunning = false;
											return;
										}
									} else {
										Crashlytics.log(CRASHLYTICS_TAG + "API request " + FeedURL + " finished");

										if (mSelectedApiOperation == GET_NEWS || mSelectedApiOperation == GET_SUB_NEWS || mSelectedApiOperation == GET_FAVORITE_NEWS) {
											// hasMoreItems goes to the listener as the second
											// argument; e.g. next_items "20" keeps it true.
											JSONObject data = (new JSONObject(jsonString)).getJSONObject("data");
											//next_items = 0 then there are no more items to load
											boolean hasMoreItems = true;
											if ("0".equals(data.getString("next_items"))) hasMoreItems = false;

											ArrayList<NewsListItem> newsList = NewsItem.getNewsListFromJson(new JSONObject(jsonString));

											Gson gson = new GsonBuilder().create();
											// A predictions object, when present, becomes one
											// extra list entry appended after the news items.
											if (!data.isNull("predictions")) {
												NewsItemPrediction predictions = gson.fromJson(data.getJSONObject("predictions").toString(), NewsItemPrediction.class);
												if (predictions != null) {
													NewsListItem prediction = new NewsListItem();
													prediction.setPrediction(predictions);

													if (mSelectedApiOperation == GET_FAVORITE_NEWS) {
														// For favorite news the prediction is added only
														// when isFavorite reads "true" in any letter case,
														// e.g. "True".
														if ("true".equals(prediction.getNewsItemPrediction().isFavorite.toLowerCase())) {
															newsList.add(prediction);
														}
													} else {
														newsList.add(prediction);
													}
												}
											}

											activity.onConnectionError(newsList, hasMoreItems, mErrorType, null, null);
										}else if(mSelectedApiOperation == GET_PLAYER_PROFILE_NEWS){
											JSONObject data = (new JSONObject(jsonString)).getJSONObject("data");
											//next_items = 0 then there are no more items to load
											boolean hasMoreItems = true;
											if ("0".equals(data.getString("next_items"))) hasMoreItems = false;

											ArrayList<NewsListItem> newsList = new ArrayList<NewsListItem>();
											// A missing or "0" total_items leaves the list empty
											// instead of parsing news items.
											if(!data.isNull("total_items") && !"0".equals(data.getString("total_items"))) {
												newsList = NewsItem.getNewsListFromJson(new JSONObject(jsonString));
											}

											activity.onConnectionError(newsList, hasMoreItems, mErrorType, null, null);

										} else if (mSelectedApiOperation == GET_LINES) {
											// Lines, experts and profiles each come in one
											// response, so hasMoreItems is false for them.
											LinesData linesData = LinesData.fromJson(new JSONObject(jsonString));
											activity.onConnectionError(linesData, false, mErrorType, null, null);
										} else if (mSelectedApiOperation == GET_EXPERTS) {
											ExpertsData expertsData = ExpertsData.fromJson(new JSONObject(jsonString));
											activity.onConnectionError(expertsData, false, mErrorType, null, null);
										} else if (mSelectedApiOperation == GET_USER_PROFILE) {
											ProfileData profileData = ProfileData.fromJson(new JSONObject(jsonString));
											activity.onConnectionError(profileData, false, mErrorType, null, null);
										} else if (mSelectedApiOperation == GET_PLAYER_PROFILE_JSON) {
											Gson gson = new GsonBuilder().create();
											// Gson maps the whole response document, not only
											// data, onto UserProfile.
											UserProfile playerProfileItem = gson.fromJson(jsonString, UserProfile.class);
											activity.onConnectionError(playerProfileItem, false, mErrorType, null, null);
                                        } else if (mSelectedApiOperation == ENABLE_NOTIFICATIONS || mSelectedApiOperation
												== DISABLE_NOTIFICATIONS) {
                                            Gson gson = new GsonBuilder().create();
                                            EnableDisableNotificationsResponse response = gson.fromJson(jsonString, EnableDisableNotificationsResponse.class);
                                            Log.d(TAG, "EN: " + response.data.message);
                                            // Reports the server message along with the
                                            // constructor id; a missing listener throws here and
                                            // the catch below reports SERVER_ERROR.
                                            mNotificationStateChangedListener.onNotificationStateChanged(id,
                                                    response.data.message);
                                        } else if (mSelectedApiOperation == SEND_GCM_REGISTER_ID) {
                                            // Success reaches only the registration listener;
                                            // onConnectionError is not called for this operation.
                                            if (mGcmRegisterIdSentListener != null)
                                                mGcmRegisterIdSentListener.onGcmRegisterIdSent();
                                        } else if (mSelectedApiOperation == GET_NEWS_ITEM_WITH_COMMNETS) {
                                            try {
                                                activity.onConnectionError(JsonUtil.parseNewsItem(jsonString), false, mErrorType, null, null);
                                            } catch (JSONException e) {
                                                // Rethrown so the outer catch reports SERVER_ERROR
                                                // and posts the error event.
                                                e.printStackTrace();
                                                throw e;
                                            }
                                        } else if (mSelectedApiOperation == UPDATE_USER_PROFILE) {
                                            Log.d(TAG, "UPD_USER_PROFILE RESPONSE: " + jsonString);
                                            // The listener learns of success only through a null
                                            // payload and the current error type.
                                            activity.onConnectionError(null, false, mErrorType, null, null);
                                        }
                                    }
								} else {
									// A result other than "success" posts a NetworkErrorEvent with
									// the server's message (empty when absent), the URL and the
									// POST fields; the listener itself is not called on this path.
									String message = "";
									if (new JSONObject(jsonString).has("message")) {
										message = new JSONObject(jsonString).optString("message");
									}
									mErrorType = NetworkErrorTypes.SERVER_ERROR;
									NetworkErrorEvent postData = new NetworkErrorEvent(null, message, FeedURL, mPostParams);
									BusProvider.getInstance().post(postData);
								}
							} else {
								// Blank body: reported to the listener and posted with the raw
								// text for tracking.
								mErrorType = NetworkErrorTypes.SERVER_ERROR;
								activity.onConnectionError(null, false, mErrorType, null, null);
								BusProvider.getInstance().post(new NetworkErrorEvent(jsonString, null, FeedURL, mPostParams));
							}
						} catch (Exception ex) {
	                        // Any parse or listener failure, including JSONException and Gson
	                        // errors, ends here as SERVER_ERROR.
	                        Log.e(TAG, "## --> " + ex);
	                        LogFileWriter.writeToLogFile(mContext, "Exception while trying to parse data and update UI: " + ex.getMessage());
	                        mErrorType = NetworkErrorTypes.SERVER_ERROR;
							BusProvider.getInstance().post(new NetworkErrorEvent(jsonString, null, FeedURL, mPostParams));
							activity.onConnectionError(null, false, mErrorType, null, null);
						}
					} else {
						try {
							// get the XML Pull Parser and send it the server
							// feed.

							// create a parser factory for our task.
							XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
							xmlPullFactory.setNamespaceAware(false);
							XmlPullParser xpp = xmlPullFactory.newPullParser();
							// A null encoding lets the parser work out the encoding itself.
							xpp.setInput(mInputStream, null);

							// next_items goes into Position and next_label into Name as they are
							// met.
							NewsItem newInfo = new NewsItem();
							newInfo.Type = type;

							// Walk the document; each player "row" is handed to parsePlayersFeed.
							int eventType = xpp.getEventType();
							String CurrentText;
							String CurrName = "";

							while (eventType != XmlPullParser.END_DOCUMENT) {
								// CurrName keeps the most recent start tag so that the following
								// text event can be matched to it.
								if (eventType == XmlPullParser.START_TAG) {
									CurrName = xpp.getName();
								} else if (eventType == XmlPullParser.END_TAG) {
									
								} else if (eventType == XmlPullParser.TEXT) {
									CurrentText = xpp.getText();
									if (CurrName.equals("total_items")) {
										newInfo.title = "";
									} else if (CurrName.equals("next_items")) {
										newInfo.Position = CurrentText;
									} else if (CurrName.equals("next_label")) {
										newInfo.Name = CurrentText;
									}
								}

								// On a row start tag parsePlayersFeed consumes the events up to
								// the row's end tag; eventType still holds the old START_TAG, and
								// the next() call below moves past that end tag.
								if (eventType == XmlPullParser.START_TAG) {
									CurrName = xpp.getName();
									if (CurrName.equals("row")) {
										if (mSelectedApiOperation == GET_PLAYERS) {
											parsePlayersFeed(xpp);
										}
									}
								} else if (eventType == XmlPullParser.END_TAG) {
									// Clearing on an end tag keeps whitespace between elements
									// from being stored under the previous tag.
									CurrName = "";
								}

								eventType = xpp.next();
							}

							try {
								// The same list goes out for every XML operation; outside
								// GET_PLAYERS it is the empty list cleared at the start. A
								// listener exception here is only logged.
								activity.onConnectionError(FeedItems, false, mErrorType, null, null);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
							}
						} catch (XmlPullParserException e) {
							Log.e(TAG, e.getMessage(), e);
							// Marks the failed XML walk in the static flag for code that reads it.
							isError = true;
							mErrorType = NetworkErrorTypes.SERVER_ERROR;
							activity.onConnectionError(null, false, mErrorType, null, null);
						} catch (IOException e) {
							isError = true;
							mErrorType = NetworkErrorTypes.SERVER_ERROR;
							Log.e(TAG, e.getMessage(), e);
							activity.onConnectionError(null, false, mErrorType, null, null);
						}
					}
					try {
						// Reached after either parser finishes, unless the alert path returned
						// early.
						mInputStream.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					if (connection != null) {
						connection.disconnect();
					}
					// Cleared after cleanup; a later run finds the flag free from here on.
					allreadyRunning = false;
				} else {
					// No stream means the request failed before a response body arrived; the event
					// carries the URL and any POST fields, and the listener gets the error type
					// recorded by a catch or the constructor.
					allreadyRunning = false;
					//track error event
					BusProvider.getInstance().post(new NetworkErrorEvent(null, null, FeedURL, mPostParams));
					activity.onConnectionError(null, false, mErrorType, null, null);
				}
			}
		}
	}

	/**
	 * Reads the stream as UTF-8 line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n" and any non-empty body ends with a newline. Both the stream and the reader are
	 * closed, and an empty stream gives "".
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		reader.close();
		return sb.toString();
	}

	/**
	 * Called with the parser on a row start tag. It fills one PlayerItem from the pid, pname and
	 * position elements and adds it to FeedItems when the row's end tag arrives, leaving the
	 * parser on that end tag. Other elements are ignored.
	 */
	private void parsePlayersFeed(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int recordCount = 0;

		PlayerItem NewInfo = new PlayerItem();
		NewInfo.Type = type;

		int eventType = xpp.getEventType();
		String CurrName = "";
		String CurrentText;

		// At most 21 events are examined: a row whose end tag comes later is never added, and the
		// caller carries on from the middle of that row. With whitespace between elements, a
		// three-field row ends on its 15th event, inside the limit.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				CurrName = xpp.getName();
			} else if (eventType == XmlPullParser.END_TAG) {
				CurrName = xpp.getName();

				if (CurrName.equals("row")) {
					FeedItems.add(NewInfo);
					break;
				}
				// "none" keeps text after a closing tag from overwriting the field just read.
				CurrName = "none";
			} else if (eventType == XmlPullParser.TEXT) {
				CurrentText = xpp.getText();
				if (CurrName.equals("pid")) {
					NewInfo.ItemID = CurrentText;
				} else if (CurrName.equals("pname")) {
					NewInfo.Name = CurrentText;
				} else if (CurrName.equals("position")) {
					NewInfo.Position = CurrentText;
				}
			}
			recordCount++;

			if (recordCount > 20)
				break;
			eventType = xpp.next();
		}
	}

	/**
	 * Builds the cache path from the app cache directory and the lowercased sport, e.g. "NFL"
	 * gives player_list_nfl.xml; the file is not created here.
	 */
	public File getPlayerListCache(String sportType) {
		File cacheDir = mContext.getCacheDir();
		String fileName = String.format("player_list_%s.xml", sportType.toLowerCase());
		return new File(cacheDir, fileName);
	}
}
