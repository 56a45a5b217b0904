/*
 * Runs the app's REST calls as a started Android service. Static start methods, called on the UI
 * thread, pack an operation code and its arguments into a pooled Intent. An identical pending
 * request absorbs the new one; otherwise the request is recorded in sPendingIntents and the
 * service is started. onStartCommand queues known operations on mApiThread, and processIntent
 * calls the matching PlayerlineApiMethods method and posts the outcome back to the main looper.
 * onIntentProcessed then publishes a bus event, reports the error, or retries; it also clears the
 * pending entry, and the service stops itself once the map has stayed empty for five seconds.
 */
package com.teldavia.android.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.api.rest.RequestExceptionHandler;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.NoInternetConnectionException;
import com.teldavia.android.api.utils.RetryApiRequestHelper;
import com.teldavia.android.db.DataBaseHelper;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.CommentFlagged;
import com.teldavia.android.eventbus.CommentPostedEvent;
import com.teldavia.android.eventbus.CommentUnflagged;
import com.teldavia.android.eventbus.ExpertsLoadedEvent;
import com.teldavia.android.eventbus.GcmRegistered;
import com.teldavia.android.eventbus.GcmRegistrationIdSentEvent;
import com.teldavia.android.eventbus.LinesLoadedEvent;
import com.teldavia.android.eventbus.MembershipCancelledEvent;
import com.teldavia.android.eventbus.MembershipExpiredEvent;
import com.teldavia.android.eventbus.MyFollowedPlayersLoaded;
import com.teldavia.android.eventbus.NewsFeedLoadedEvent;
import com.teldavia.android.eventbus.NewsItemWithCommentsLoaded;
import com.teldavia.android.eventbus.PlayerCommentsLoaded;
import com.teldavia.android.eventbus.PlayerProfileLoaded;
import com.teldavia.android.eventbus.PlayerProfileNewsLoaded;
import com.teldavia.android.eventbus.PlayersLoaded;
import com.teldavia.android.eventbus.ProExtendEvent;
import com.teldavia.android.eventbus.ResetedPasswordEvent;
import com.teldavia.android.eventbus.ResourcesLoadedEvent;
import com.teldavia.android.eventbus.SocialLoginSucceed;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserProfileLoaded;
import com.teldavia.android.eventbus.UserProfileUpdatedEvent;
import com.teldavia.android.eventbus.UserRegisteredEvent;
import com.teldavia.android.eventbus.follow.AddedFollowedPlayerEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
import com.teldavia.android.eventbus.notifications.NotificationsStateChangedEvent;
import com.teldavia.android.eventbus.prediction.PredictedLineSuccessfully;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.model.FlagUnflagResponse;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.model.NewsFeedData;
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
import com.teldavia.android.ui.activity.IPlayerLineView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the worker thread's IntentProcessor, so the PlayerlineServiceThread built in onCreate
 * can call back processIntent and onServiceThreadEnd on this instance.
 */
public class PlayerlineService extends Service implements PlayerlineServiceThread.IntentProcessor {

    /**
     * Name given to the worker thread constructed in onCreate.
     */
    private static final String API_THREAD_NAME = "PlayerlineApiThread";
    private static final String LOG_TAG = PlayerlineService.class.getSimpleName();

    /**
     * Handler bound to the main looper. It is static, so it is created once per process and reused
     * by later service instances. completeRequest, finalizeRequest and mStopRunnable all post
     * through it, which keeps result delivery and pending-map changes on the UI thread.
     */
    private static Handler sHandler;

    /**
     * Counter behind generateRequestId. It starts at 0, so the first id handed out is 1 and no
     * real id can equal NULL_OPERATION (-1).
     */
    private static Integer sLastRequestId = 0;
    /**
     * Requests started but not yet finished, keyed by request id. startCommand and finalizeRequest
     * write it, and getPendingRequestId and mStopRunnable read it. It is a plain HashMap, so these
     * callers keep to the main thread. Being static, it outlives any single service instance.
     */
    private static final Map<Integer, Intent> sPendingIntents = new HashMap<>();
    /**
     * Source of the Intent used by every start method. An intent comes back here after its request
     * finishes or is dropped as a duplicate.
     */
    private static final IntentPool sIntentPool = new IntentPool(30);
    /**
     * One static slot shared by all requests, holding the listener from the most recent start call
     * that set one. A failure is therefore reported to whoever set it last, not necessarily to the
     * caller of the failing request.
     */
    private static IPlayerLineView sUpdateUIListener;
    /**
     * Worker that receives intents from onStartCommand; it is created and started in onCreate and
     * quit in onDestroy.
     */
    private PlayerlineServiceThread mApiThread;
    /**
     * Wrapper that performs the actual API calls; each processIntent case calls exactly one of its
     * methods.
     */
    private PlayerlineApiMethods mApiMethods;
    private DataBaseHelper mDbHelper;

    /**
     * Sentinel for a missing operation code; it is also the default when reading a request id that
     * is absent.
     */
    public static final int NULL_OPERATION = -1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; clients reach it only through the
        // startService call in startCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // create handler if it doesn't exist yet
        if (sHandler == null) {
            // Created only when absent, because the handler is static and a later service instance
            // reuses the existing one.
            sHandler = new Handler(Looper.getMainLooper());
        }

        // get db helper
        mDbHelper = DataBaseHelper.getInstance(this);

        // create api methods wrapper
        mApiMethods = new PlayerlineApiMethods(this);

        // create and run api thread
        mApiThread = new PlayerlineServiceThread(API_THREAD_NAME, sHandler, this);
        // Android calls onCreate before the first onStartCommand, so the worker is running before
        // any put call reaches it.
        mApiThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int operation = NULL_OPERATION;
        // A null intent leaves operation at NULL_OPERATION, and the switch below then ignores it.
        if (intent == null) {
            // if we don't have intent
            Crashlytics.log(Log.VERBOSE, LOG_TAG, "onStartCommand intent is null");
        } else {
            // read the operation code from the intent
            operation = intent.getIntExtra(Parameters.API_OPERATION, NULL_OPERATION);
        }

        // Only the codes listed here reach the worker. Any other value, including a missing one,
        // is dropped without running anything or posting a result.
        switch (operation) {
            // if the operation code is valid
            case Operations.GET_NEWS_LIST:
            case Operations.GET_SUBNEWS_LIST:
            case Operations.GET_FOLLOWED_NEWS_LIST:
            case Operations.GET_LINES:
            case Operations.GET_EXPERTS:
            case Operations.GET_USER_PROFILE:
            case Operations.UPDATE_USER_PROFILE:
            case Operations.GET_PLAYER_PROFILE:
            case Operations.GET_PLAYER_PROFILE_NEWS:
            case Operations.GET_PLAYER_COMMENTS:
            case Operations.ADD_FOLLOWED_PLAYER:
            case Operations.DELETE_FOLLOWED_PLAYER:
            case Operations.GET_PLAYERS:
            case Operations.GET_MY_FOLLOWED_PLAYERS:
            case Operations.GET_RESOURCES:
            case Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER:
            case Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER:
            case Operations.FLAG_COMMENT:
            case Operations.UNFLAG_COMMENT:
            case Operations.LOGIN:
            case Operations.REGISTER:
            case Operations.PRO_EXTEND:
            case Operations.PRO_CANCEL:
            case Operations.PRO_EXPIRE:
            case Operations.CONFIG:
            case Operations.REGISTER_GCM:
            case Operations.SEND_GCM_REGISTER_ID_TO_SERVER:
            case Operations.PRO_RECEIPT:
            case Operations.PREDICT_LINE:
            case Operations.RESET_PASSWORD:
            case Operations.POST_COMMENT:
            case Operations.SOCIAL_LOGIN:
            case Operations.GET_NEWS_ITEM_WITH_COMMENTS:
                // Queues the intent on the worker. Its outcome comes back later through
                // processIntent and completeRequest.
                mApiThread.put(intent);
                break;
            // if the operation code is invalid
            case NULL_OPERATION:
            default:
                // ignore request
                break;
        }
        // START_NOT_STICKY tells Android not to recreate the service with a null intent if the
        // system kills it; requests that were in flight are not redelivered.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only the worker is shut down here. Static state such as sPendingIntents and sHandler
        // stays as it is for the next service instance.
        super.onDestroy();
        if (mApiThread != null) {
            mApiThread.quit();
            mApiThread = null;
        }
        Crashlytics.log(Log.VERBOSE, LOG_TAG, "onDestroy");
    }

    /**
     * No cleanup is done when the worker ends.
     */
    @Override
    public void onServiceThreadEnd() {
    }

    @Override
    public void processIntent(Intent intent) {
        // Reads the operation code again from the same intent that onStartCommand queued.
        int operation = intent.getIntExtra(Parameters.API_OPERATION, NULL_OPERATION);

        Log.d(LOG_TAG, "Request started. Operation: " + operation);
        Crashlytics.log(Log.VERBOSE,LOG_TAG,"Request started. Operation: " + operation);
        // Only one of exception and result ends up set on a given path. completeRequest forwards
        // both, and onIntentProcessed chooses between error handling and event posting by checking
        // exception alone.
        Exception exception = null;
        Object result = null;

        // Every case follows the same pattern: read the extras written by the matching start
        // method, call PlayerlineApiMethods, catch BaseRequestException into exception, then call
        // completeRequest with force true. Only BaseRequestException is caught, so any other
        // exception leaves the method before completeRequest runs.
        switch (operation) {
            case Operations.GET_NEWS_LIST:
                try {
                    // These values are passed on unchecked; each is null if the start method
                    // received null.
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
                    String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);
                    String excludedNewsSources = intent.getStringExtra(Parameters.EXCLUDED_NEWS_SOURCES);

                    // The third argument false selects the full feed; GET_FOLLOWED_NEWS_LIST
                    // passes true to the same method.
                    result = mApiMethods.getNewsList(selectedSport, pageNumber, false, excludedNewsSources);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                // force true makes onIntentProcessed remove the request from the pending map and
                // return the intent to the pool. silently false lets its events fire normally.
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_SUBNEWS_LIST:
                try {
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
                    String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);
                    String positionName = intent.getStringExtra(Parameters.POSITION);
                    String excludedNewsSources = intent.getStringExtra(Parameters.EXCLUDED_NEWS_SOURCES);

                    // The argument order differs from the order the extras are read in: sport,
                    // position, excluded sources, page, then the followed flag.
                    result = mApiMethods.getSubNewsList(selectedSport, positionName, excludedNewsSources, pageNumber, false);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_FOLLOWED_NEWS_LIST:
                try {
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
                    String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);
                    String excludedNewsSources = intent.getStringExtra(Parameters.EXCLUDED_NEWS_SOURCES);
                    String position = intent.getStringExtra(Parameters.POSITION);

                    // A missing position, or the literal all_positions, asks for the whole
                    // followed feed. For example, a null position calls getNewsList(sport, page,
                    // true, sources), while any other string calls getSubNewsList with followed
                    // set to true.
                    if (position == null || "all_positions".equals(position)){
                        result = mApiMethods.getNewsList(selectedSport, pageNumber, true, excludedNewsSources);
                    } else {
                        result = mApiMethods.getSubNewsList(selectedSport, position, excludedNewsSources, pageNumber, true);
                    }
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_LINES:
                try {
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
                    String gameRange = intent.getStringExtra(Parameters.GAME_RANGE);

                    result = mApiMethods.getLines(selectedSport, gameRange);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_EXPERTS:
                try {
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);
                    String gameRange = intent.getStringExtra(Parameters.GAME_RANGE);

                    result = mApiMethods.getExperts(selectedSport, gameRange);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_USER_PROFILE:
                try {
                    String userId = intent.getStringExtra(Parameters.USER_ID);

                    result = mApiMethods.getUserProfile(userId);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_PLAYERS:
                try {
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);

                    // Defaults to false when the caller did not set the flag, and is passed
                    // straight to getPlayers.
                    boolean reload = intent.getBooleanExtra(Parameters.RELOAD, false);

                    result = mApiMethods.getPlayers(selectedSport, reload);

                    // The sport is stamped onto the response because the completion handler builds
                    // PlayersLoaded from the response object. The cast happens only when the
                    // result and its players data are both present.
                    if (result != null && ((PlayersResponse) result).getPlayersData() != null) {
                        ((PlayersResponse) result).setSelectedSport(selectedSport);
                    }

                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_PLAYER_PROFILE_NEWS:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
                    String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);

                    result = mApiMethods.loadPlayerNews(playerId, pageNumber);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_PLAYER_PROFILE:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);

                    result = mApiMethods.getPlayerProfile(playerId);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.ADD_FOLLOWED_PLAYER:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);

                    result = mApiMethods.addFollowedPlayer(playerId);

                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.DELETE_FOLLOWED_PLAYER:
                try {
                    // Reads PLAYER_IDS, which removeFollowedPlayer fills from its single id
                    // argument.
                    String playerIds = intent.getStringExtra(Parameters.PLAYER_IDS);

                    result = mApiMethods.removeFollowedPlayer(playerIds);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.FLAG_COMMENT:
                try {
                    String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
                    // The same API method flags when passed true and unflags when passed false, as
                    // in the UNFLAG_COMMENT case.
                    result = mApiMethods.flagUnflagComment(commentId, true);
                    // The comment id is copied into the response so that CommentFlagged can carry
                    // it. A null result skips this, and later nothing is posted.
                    if (result != null) {
                        ((FlagUnflagResponse) result).setCommentId(commentId);
                    }
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.UNFLAG_COMMENT:
                try {
                    String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
                    result = mApiMethods.flagUnflagComment(commentId, false);
                    if (result != null) {
                        ((FlagUnflagResponse) result).setCommentId(commentId);
                    }
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.UPDATE_USER_PROFILE:
                try {
                    // Any of these strings may be null if the caller passed null. AVATAR carries
                    // the file path given to updateUserProfile as avatarFilePath.
                    String username = intent
                            .getStringExtra(Parameters.USERNAME);
                    String firstName = intent
                            .getStringExtra(Parameters.FIRST_NAME);
                    String lastName = intent
                            .getStringExtra(Parameters.LAST_NAME);
                    String city = intent.getStringExtra(Parameters.CITY);
                    String state = intent.getStringExtra(Parameters.STATE);
                    String country = intent
                            .getStringExtra(Parameters.COUNTRY);
                    String userAvatarPath = intent
                            .getStringExtra(Parameters.AVATAR);

                    result = mApiMethods.updateUserProfile(username, firstName, lastName, city, state, country, userAvatarPath);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.LOGIN:
                try {
                    // The EMAIl key is also written by login and register; it must be read with
                    // this exact constant.
                    String email = intent.getStringExtra(Parameters.EMAIl);
                    String password = intent.getStringExtra(Parameters.PASSWORD);

                    result = mApiMethods.login(email, password);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.REGISTER:
                try {
                    String username = intent.getStringExtra(Parameters.SCREEN_NAME);
                    String email = intent.getStringExtra(Parameters.EMAIl);
                    String password = intent.getStringExtra(Parameters.PASSWORD);

                    result = mApiMethods.register(username,email,password);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.PRO_EXTEND:
                try {
                    String extendBy = intent.getStringExtra(Parameters.EXTEND_BY);
                    String paymentToken = intent.getStringExtra(Parameters.PAYMENT_TOKEN);
                    String paymentDT = intent.getStringExtra(Parameters.PAYMENT_DT);
                    String paymentType = intent.getStringExtra(Parameters.PAYMENT_TYPE);
                    String orderId = intent.getStringExtra(Parameters.ORDER_ID);
                    // silently is passed only to proExtend. completeRequest still receives false,
                    // so events for PRO_EXTEND are not suppressed by it.
                    boolean silently = intent.getBooleanExtra(Parameters.SILENTLY,false);

                    result = mApiMethods.proExtend(extendBy,paymentToken,paymentDT,paymentType, orderId, silently);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.PRO_CANCEL:
                try {
                    result = mApiMethods.proCancelMembership();
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.PRO_EXPIRE:
                try {
                    result = mApiMethods.proExpireMembership();
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.CONFIG:
                try {
                    // The result is a Boolean telling whether the config was saved to file;
                    // onIntentProcessed unboxes it.
                    result = mApiMethods.getAppConfigAndSaveToFile();
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.REGISTER_GCM:
                try {
                    // The result is the registration id as a String; when it is null, the
                    // completion handler posts nothing.
                    result = mApiMethods.registerGcm();
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.SEND_GCM_REGISTER_ID_TO_SERVER:
                // Declared before the try so its value is still in scope for completeRequest; it
                // stays false when the intent lacks the flag.
                boolean silently = false;
                try {
                    String gcmToken = intent.getStringExtra(Parameters.GCM_TOKEN);
                    silently = intent.getBooleanExtra(Parameters.SILENTLY, false);

                    result = mApiMethods.sendGcmRegisterId(gcmToken, silently);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                // The only case that forwards silently. When it is true, onIntentProcessed skips
                // GcmRegistrationIdSentEvent on success.
                completeRequest(intent, exception, result, true, silently);
                break;
            case Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);

                    result = mApiMethods.enablePlayerNotifications(playerId);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);

                    result = mApiMethods.disablePlayerNotifications(playerId);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_MY_FOLLOWED_PLAYERS:
                try {
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);

                    result = mApiMethods.getMyFollowedPlayers(selectedSport);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_RESOURCES:
                try {
                    String selectedSport = intent.getStringExtra(Parameters.SELECTED_SPORT);

                    result = mApiMethods.getResources(selectedSport);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.PRO_RECEIPT:
                try {
                    // Both RECEIPT and RESTORE are strings. The start method proSendReceipt sets
                    // no listener, so errors from this case go to an earlier caller's listener.
                    String receipt = intent.getStringExtra(Parameters.RECEIPT);
                    String restore = intent.getStringExtra(Parameters.RESTORE);
                    result = mApiMethods.proSendReceipt(receipt, restore);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.PREDICT_LINE:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
                    String type = intent.getStringExtra(Parameters.TYPE);
                    String sport = intent.getStringExtra(Parameters.SELECTED_SPORT);
                    String typeId = intent.getStringExtra(Parameters.TYPE_ID);
                    String lineValue = intent.getStringExtra(Parameters.LINE_VALUE);
                    String comment = intent.getStringExtra(Parameters.COMMENT);
                    String newsId = intent.getStringExtra(Parameters.NEWS_ID);

                    // POSITION is an int here, unlike the String position used by the news
                    // operations, and defaults to 0 when absent.
                    int positionInNewsList = intent.getIntExtra(Parameters.POSITION, 0);

                    result = mApiMethods.predictLine(playerId, type, sport, typeId, lineValue, comment, newsId);
                    // The list position is stored on the response so that the event posted on
                    // success carries it together with the server's answer.
                    if (result != null) {
                        ((PredictLineForPlayerResponse) result).setPositionInNewsList(positionInNewsList);
                    }
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_PLAYER_COMMENTS:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
                    String newsItemId = intent.getStringExtra(Parameters.NEWS_ITEM_ID);
                    String pageNumber = intent.getStringExtra(Parameters.PAGE_NUMBER);
                    result = mApiMethods.getPlayerComments(playerId, newsItemId, pageNumber);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.RESET_PASSWORD:
                try {
                    // RESET_USER holds whatever the caller passed, either an email or a username,
                    // and it is sent as is.
                    String emailOrUsername = intent.getStringExtra(Parameters.RESET_USER);
                    result = mApiMethods.resetPassword(emailOrUsername);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.POST_COMMENT:
                try {
                    String playerId = intent.getStringExtra(Parameters.PLAYER_ID);
                    String newsItemId = intent.getStringExtra(Parameters.NEWS_ITEM_ID);
                    String comment = intent.getStringExtra(Parameters.COMMENT);
                    result = mApiMethods.postComment(playerId, newsItemId, comment);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.SOCIAL_LOGIN:
                try {
                    String accessToken = intent.getStringExtra(Parameters.ACCESS_TOKEN);
                    String userData = intent.getStringExtra(Parameters.USER_DATA);
                    String loginType = intent.getStringExtra(Parameters.LOGIN_TYPE);
                    result = mApiMethods.processSocialLogin(accessToken, userData, loginType);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            case Operations.GET_NEWS_ITEM_WITH_COMMENTS:
                try {
                    String newsItemId = intent.getStringExtra(Parameters.NEWS_ITEM_ID);
                    result = mApiMethods.getNewsItemWithComments(newsItemId);
                } catch (BaseRequestException e) {
                    e.printStackTrace();
                    exception = e;
                }
                completeRequest(intent, exception, result, true, false);
                break;
            // Codes not handled here never arrive through onStartCommand. If one did, no
            // completeRequest would be posted and the request would stay in sPendingIntents.
            default:
                break;
        }
    }

    /**
     * Moves delivery onto the main looper: the posted Runnable calls onIntentProcessed there.
     * Toasts, bus posts and changes to sPendingIntents therefore happen on the UI thread, which is
     * the same thread startCommand requires. The parameters are final because the anonymous
     * Runnable captures them.
     */
    private void completeRequest(final Intent intent, final Exception exception,
                                 final Object result, final boolean force, final boolean silently) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                onIntentProcessed(intent, exception, result, force, silently);
            }
        });
    }

    /**
     * Finishes a request. With an exception, it either reports the error and ends the request, or
     * ends it and hands the intent to RetryApiRequestHelper to run again. Without one, it resets
     * the retry count, posts the bus event for the operation and ends the request. force decides
     * whether the request is cleared from sPendingIntents; every call in this class passes true.
     */
    public void onIntentProcessed(Intent intent,
                                  Exception exception, Object result, boolean force, boolean silently) {
        int operation = intent.getIntExtra(Parameters.API_OPERATION, NULL_OPERATION);
        Crashlytics.log(Log.VERBOSE,LOG_TAG,"onIntentProcessed for operation " + operation);
        if (exception != null) {
            // request failed
            if (!RetryApiRequestHelper.getInstance().alreadyInitialized()) {
                RetryApiRequestHelper.getInstance().init(this);
            }
            // Retrying stops once the helper reports that no retry is allowed. It never happens
            // for GeneralErrorException or NoInternetConnectionException, which are reported at
            // once.
            if (!RetryApiRequestHelper.getInstance().canRetry()
                    || exception instanceof GeneralErrorException
                    || exception instanceof NoInternetConnectionException) {
                // The counter is reset so the next failing request starts with a full retry
                // budget.
                RetryApiRequestHelper.getInstance().resetRetriesCount();
                // complete request and inform listener about encountered error
                RequestExceptionHandler exceptionHandler = new RequestExceptionHandler(sUpdateUIListener);
                exceptionHandler.handleException(exception);
                if (force) {
                    // delete pending intent and deliver extra to pool
                    finalizeRequest(intent);
                    sIntentPool.put(intent);
                }
            } else {
                // Перезапускаем операцию.
                if (force) {
                    // The request leaves the pending map, but its intent is not returned to the
                    // pool, because performRetry is given this same object on the next line.
                    finalizeRequest(intent);
                }
                RetryApiRequestHelper.getInstance().performRetry(intent);
            }
        } else {
            // Рассылаем эвенты.
            // выполняем действие соответствующее коду операции
            RetryApiRequestHelper.getInstance().resetRetriesCount();
            // The cast in each case must match the type the corresponding processIntent case
            // stored in result; a mismatch throws ClassCastException here, on the main thread.
            switch (operation) {
                case Operations.GET_NEWS_LIST:
                    NewsFeedData newsData = (NewsFeedData) result;
                    // Most cases post only for a non-null result, and some also require its
                    // success flag. Otherwise the request still ends below, but no subscriber
                    // hears about it.
                    if (newsData != null) {
                        BusProvider.getInstance().post(new NewsFeedLoadedEvent(
                                newsData));
                    }
                    break;

                case Operations.GET_SUBNEWS_LIST:
                    // The sub-feed and followed feed reuse NewsFeedLoadedEvent, so subscribers
                    // cannot tell the three news operations apart by event type.
                    NewsFeedData subNewsData = (NewsFeedData) result;
                    if (subNewsData != null) {
                        BusProvider.getInstance().post(new NewsFeedLoadedEvent(
                                subNewsData));
                    }
                    break;
                case Operations.GET_FOLLOWED_NEWS_LIST:
                    NewsFeedData followedNewsData = (NewsFeedData) result;
                    if (followedNewsData != null) {
                        BusProvider.getInstance().post(new NewsFeedLoadedEvent(
                                followedNewsData));
                    }
                    break;
                case Operations.GET_LINES:
                    LinesData linesData = (LinesData) result;
                    if (linesData != null) {
                        BusProvider.getInstance().post(new LinesLoadedEvent(
                                linesData));
                    }
                    break;
                case Operations.GET_EXPERTS:
                    ExpertsData expertsData = (ExpertsData) result;
                    if (expertsData != null) {
                        BusProvider.getInstance().post(new ExpertsLoadedEvent(
                                expertsData));
                    }
                    break;
                case Operations.GET_USER_PROFILE:
                    ProfileData pData = (ProfileData) result;
                    if (pData != null) {
                        BusProvider.getInstance().post(new UserProfileLoaded(
                                pData));
                    }
                    break;
                case Operations.GET_PLAYERS:
                    Log.d(LOG_TAG, "getPlayers request finished");
                    PlayersResponse playersResponse = (PlayersResponse) result;
                    // Both checks are needed because the event is built from
                    // getPlayersData().getPlayers(). The sport comes from the value processIntent
                    // stamped onto the response.
                    if (playersResponse != null && playersResponse.getPlayersData() != null) {
                        String selectedSport = playersResponse.getSelectedSport();
                        BusProvider.getInstance().post(new PlayersLoaded(selectedSport,
                                playersResponse.getPlayersData().getPlayers()));
                    }
                    break;
                case Operations.GET_PLAYER_PROFILE_NEWS:
                    Log.d(LOG_TAG, "GetPlayerProfileNews");
                    PlayerProfileNewsData playerProfileNewsData = (PlayerProfileNewsData) result;
                    if (playerProfileNewsData != null) {
                        BusProvider.getInstance().post(new PlayerProfileNewsLoaded(playerProfileNewsData));
                    }
                    break;
                case Operations.GET_PLAYER_PROFILE:
                    UserProfile userProfile = (UserProfile) result;
                    if (userProfile != null) {
                        BusProvider.getInstance().post(new PlayerProfileLoaded(userProfile));
                    }
                    break;
                case Operations.ADD_FOLLOWED_PLAYER:
                    Log.d(LOG_TAG, "addFollowedPlayer request finished");
                    AddRemoveFollowPlayerResponse followedPlayersResponse = (AddRemoveFollowPlayerResponse) result;
                    // ADD posts for any non-null response, while DELETE below also requires the
                    // success flag.
                    if (followedPlayersResponse != null) {
                        BusProvider.getInstance().post(
                                new AddedFollowedPlayerEvent(followedPlayersResponse));
                    }
                    break;
                case Operations.DELETE_FOLLOWED_PLAYER:
                    Log.d(LOG_TAG, "deleteFollowedPlayer request finished");
                    AddRemoveFollowPlayerResponse deletedFollowedPlayerResponse = (AddRemoveFollowPlayerResponse) result;
                    if (deletedFollowedPlayerResponse != null && deletedFollowedPlayerResponse.success) {
                        BusProvider.getInstance().post(
                                new RemovedFollowedPlayerEvent(deletedFollowedPlayerResponse));
                    }
                    break;
                case Operations.FLAG_COMMENT:
                    Log.d(LOG_TAG, "flag comment request complete");
                    FlagUnflagResponse flagResponse = (FlagUnflagResponse) result;
                    if (flagResponse != null && flagResponse.success) {
                        BusProvider.getInstance().post(new CommentFlagged(flagResponse.getCommentId()));
                    }
                    break;
                case Operations.UNFLAG_COMMENT:
                    Log.d(LOG_TAG, "unflag comment request complete");
                    FlagUnflagResponse unflagResponse = (FlagUnflagResponse) result;
                    if (unflagResponse != null && unflagResponse.success) {
                        BusProvider.getInstance().post(new CommentUnflagged(unflagResponse.getCommentId()));
                    }
                    break;
                case Operations.UPDATE_USER_PROFILE:
                    Log.d(LOG_TAG, "UPDATE_USER_PROFILE success");
                    // Posted without looking at result: any completion that did not throw counts
                    // as a successful update.
                    BusProvider.getInstance().post(new UserProfileUpdatedEvent());
                    break;
                case Operations.LOGIN:
                    Log.d(LOG_TAG, "Login request finished");
                    LoginResult loginResult = (LoginResult) result;
                    if (loginResult != null) {
                        BusProvider.getInstance().post(new UserLoggedInEvent(loginResult));
                    }
                    break;
                case Operations.REGISTER:
                    Log.d(LOG_TAG, "Register request finished");
                    LoginResult registerLoginResult = (LoginResult) result;
                    if (registerLoginResult != null) {
                        BusProvider.getInstance().post(new UserRegisteredEvent(registerLoginResult));
                    }
                    break;
                case Operations.PRO_EXTEND:
                    Log.d(LOG_TAG, "Pro extend request finished");
                    ProModel proModel = (ProModel) result;
                    if (proModel != null) {
                        BusProvider.getInstance().post(new ProExtendEvent(proModel));
                    }
                    break;
                case Operations.PRO_CANCEL:
                    // A Toast needs a thread with a Looper; this code runs on the main one because
                    // completeRequest posted it there. The event is posted regardless of result.
                    Toast.makeText(this, "Membership has been cancelled.", Toast.LENGTH_LONG).show();
                    Log.d(LOG_TAG, "Pro cancel membership request finished");
                    BusProvider.getInstance().post(new MembershipCancelledEvent());
                    break;
                case Operations.PRO_EXPIRE:
                    Toast.makeText(this, "Membership has been expired.", Toast.LENGTH_LONG).show();
                    BusProvider.getInstance().post(new MembershipExpiredEvent());
                    Log.d(LOG_TAG, "Pro expire membership request finished");
                    break;
                case Operations.CONFIG:
                    Log.d(LOG_TAG, "App config AppConfig finished");
                    // Unboxes the Boolean stored by the CONFIG case; AppConfigRetrieved fires only
                    // when it is true.
                    boolean saved = (Boolean) result;
                    if (saved) {
                        BusProvider.getInstance().post(new AppConfigRetrieved());
                    }
                    break;
                case Operations.REGISTER_GCM:
                    // if gcm was registered successfully
                    if (result != null) {
                        Log.d(LOG_TAG, "GCM has been successfully registered. Registration id: " + ((String) result));
                        BusProvider.getInstance().post(new GcmRegistered((String) result));
                    }
                    break;
                case Operations.SEND_GCM_REGISTER_ID_TO_SERVER:
                    BaseResponseItem gcmRegisterIdResponse = (BaseResponseItem) result;
                    if (gcmRegisterIdResponse != null && gcmRegisterIdResponse.success) {
                        Log.d(LOG_TAG, "GCM registration id has been successfully sent to server.");
                        // silently arrives from the SEND_GCM_REGISTER_ID_TO_SERVER case through
                        // completeRequest. When true, it hides the event, but the request still
                        // finishes normally below.
                        if (!silently) {
                            BusProvider.getInstance().post(new GcmRegistrationIdSentEvent());
                        }
                    }
                    break;
                case Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER:
                    Log.d(LOG_TAG, "Enable notifications request finished");
                    EnableDisableNotificationsResponse enableNotificationsResponse = (EnableDisableNotificationsResponse) result;
                    if (enableNotificationsResponse != null) {
                        // The last argument is the new notification state: true for enable here,
                        // and false in the disable case below. The player id comes from the
                        // response, not from the intent.
                        BusProvider.getInstance().post(
                                new NotificationsStateChangedEvent(
                                        enableNotificationsResponse.getPlayerId(),
                                        enableNotificationsResponse.data.message, true));
                    }
                    break;
                case Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER:
                    Log.d(LOG_TAG, "Disable notifications request finished");
                    EnableDisableNotificationsResponse disableNotificationsResponse = (EnableDisableNotificationsResponse) result;
                    if (disableNotificationsResponse != null) {
                        BusProvider.getInstance().post(
                                new NotificationsStateChangedEvent(
                                        disableNotificationsResponse.getPlayerId(),
                                        disableNotificationsResponse.data.message, false));
                    }
                    break;
                case Operations.GET_MY_FOLLOWED_PLAYERS:
                    Log.d(LOG_TAG, "Disable notifications request finished");
                    MyFollowedPlayers myFollowedPlayersRespose = (MyFollowedPlayers) result;
                    // Unlike the other cases, this one always posts. A null list is sent when the
                    // response or any level inside it is missing, so subscribers always get a
                    // reply.
                    if (myFollowedPlayersRespose != null && myFollowedPlayersRespose.getMyFollowedPlayersData() != null
                            && myFollowedPlayersRespose.getMyFollowedPlayersData().getFollowedPlayers() != null) {
                        BusProvider.getInstance().post(
                                new MyFollowedPlayersLoaded(myFollowedPlayersRespose.getMyFollowedPlayersData()
                                        .getFollowedPlayers()));
                    } else {
                        BusProvider.getInstance().post(
                                new MyFollowedPlayersLoaded(null));
                    }
                    break;
                case Operations.GET_RESOURCES:
                    Log.d(LOG_TAG, "getResources request finished");
                    PlResources resources = (PlResources) result;
                    if (resources != null) {
                        BusProvider.getInstance().post(
                                new ResourcesLoadedEvent(resources));
                    }
                    break;
                case Operations.PRO_RECEIPT:
                    // Nothing is posted for a receipt; completing it only ends the request.
                    Log.d(LOG_TAG, "Pro send receipt request finished");
                    break;
                case Operations.PREDICT_LINE:
                    Log.d(LOG_TAG, "predict line request complete");
                    PredictLineForPlayerResponse plResponse = (PredictLineForPlayerResponse) result;
                    if (plResponse != null && plResponse.success) {
                        BusProvider.getInstance().post(
                                new PredictedLineSuccessfully(plResponse));
                    }
                    break;
                case Operations.GET_PLAYER_COMMENTS:
                    Log.d(LOG_TAG, "playercomments request complete");
                    PlayerComments playerComments = (PlayerComments) result;
                    if (playerComments != null && playerComments.success) {
                        BusProvider.getInstance().post(
                                new PlayerCommentsLoaded(playerComments));
                    }
                    break;
                case Operations.RESET_PASSWORD:
                    Log.d(LOG_TAG, "reset password request complete");
                    ResetPasswordResponse resetPasswordResponse = (ResetPasswordResponse) result;
                    if (resetPasswordResponse != null && resetPasswordResponse.success) {
                        BusProvider.getInstance().post(
                                new ResetedPasswordEvent(resetPasswordResponse));
                    }
                    break;
                case Operations.POST_COMMENT:
                    Log.d(LOG_TAG, "post comment request complete");
                    PostCommentResponse postCommentResponse = (PostCommentResponse) result;
                    if (postCommentResponse != null && postCommentResponse.success) {
                        BusProvider.getInstance().post(
                                new CommentPostedEvent(postCommentResponse.data.getCommentItem()));
                    }
                    break;
                case Operations.SOCIAL_LOGIN:
                    Log.d(LOG_TAG, "Login via social network completed");
                    LoginResult socialLoginResult = (LoginResult) result;
                    if (socialLoginResult != null && socialLoginResult.success) {
                        BusProvider.getInstance().post(
                                new SocialLoginSucceed(socialLoginResult));
                    }
                    break;
                case Operations.GET_NEWS_ITEM_WITH_COMMENTS:
                    Log.d(LOG_TAG, "NewsItemWithComments request completed");
                    NewsItemResponse newsItemResponse = (NewsItemResponse) result;
                    if (newsItemResponse != null && newsItemResponse.success) {
                        BusProvider.getInstance().post(
                                new NewsItemWithCommentsLoaded(newsItemResponse));
                    }
                    break;
                default:
                    break;
            }
            // Same finalisation as the error path: leaving the pending map may schedule the
            // delayed stop, and then the intent is recycled.
            if (force) {
                // удаляем ссылку для данной задачи и возвращаем в пул
                finalizeRequest(intent);
                sIntentPool.put(intent);
            }
        }
    }


    // ============================================
    // API START METHODS
    // ============================================

    public static int getNewsList(Context context, String selectedSport, String page, String newsSources, IPlayerLineView
            listener) {
        // Each start method below has this shape. It stores the listener, takes an Intent from the
        // pool, writes the operation code and arguments, and returns the id from startCommand.
        // That id may belong to an identical request already pending. All of them must run on the
        // main thread.
        sUpdateUIListener = listener;
        // The pool builds the intent for PlayerlineService, so startService in startCommand
        // delivers it to this service's onStartCommand.
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_NEWS_LIST);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        intent.putExtra(Parameters.PAGE_NUMBER, page);
        intent.putExtra(Parameters.EXCLUDED_NEWS_SOURCES, newsSources);
        return startCommand(context, intent);
    }

    /**
     * Same as getNewsList plus a POSITION string. page comes before position here, but
     * processIntent passes them to getSubNewsList in the reverse order.
     */
    public static int getSubNewsList(Context context, String selectedSport,
                                     String page, String selectedPosition, String newsSources, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_SUBNEWS_LIST);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        intent.putExtra(Parameters.POSITION, selectedPosition);
        intent.putExtra(Parameters.PAGE_NUMBER, page);
        intent.putExtra(Parameters.EXCLUDED_NEWS_SOURCES, newsSources);
        return startCommand(context, intent);
    }

    /**
     * position chooses the branch in processIntent: null or all_positions loads the whole followed
     * feed, and any other value loads the sub-feed for that position.
     */
    public static int getFollowedNewsList(Context context, String selectedSport,
                                          String page, String newsSources, String position, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_FOLLOWED_NEWS_LIST);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        intent.putExtra(Parameters.PAGE_NUMBER, page);
        intent.putExtra(Parameters.EXCLUDED_NEWS_SOURCES, newsSources);
        intent.putExtra(Parameters.POSITION, position);
        return startCommand(context, intent);
    }

    /**
     * Every argument becomes part of the duplicate check. Two calls with the same sport and range
     * while the first is pending share one request id.
     */
    public static int getLines(Context context,
                               String selectedSport, String gameRange, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_LINES);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        intent.putExtra(Parameters.GAME_RANGE, gameRange);
        return startCommand(context, intent);
    }

    public static int getExperts(Context context,
                                 String selectedSport, String gameRange, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_EXPERTS);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        intent.putExtra(Parameters.GAME_RANGE, gameRange);
        return startCommand(context, intent);
    }

    public static int getPlayerProfile(Context context,
                                       String playerId, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYER_PROFILE);
        intent.putExtra(Parameters.PLAYER_ID, playerId);
        return startCommand(context, intent);
    }

    public static int getUserProfile(Context context,
                                     String userId, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_USER_PROFILE);
        intent.putExtra(Parameters.USER_ID, userId);
        return startCommand(context, intent);
    }

    /**
     * All seven profile strings and the avatar path become extras. Two updates with identical
     * values while one is pending are merged into one request.
     */
    public static int updateUserProfile(Context context,
                                        String username, String firstName, String lastName,
                                        String city, String state, String country,
                                        String avatarFilePath, IPlayerLineView listener) {

        sUpdateUIListener = listener;

        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.UPDATE_USER_PROFILE);
        intent.putExtra(Parameters.USERNAME, username);
        intent.putExtra(Parameters.FIRST_NAME, firstName);
        intent.putExtra(Parameters.LAST_NAME, lastName);
        intent.putExtra(Parameters.CITY, city);
        intent.putExtra(Parameters.STATE, state);
        intent.putExtra(Parameters.COUNTRY, country);
        intent.putExtra(Parameters.AVATAR, avatarFilePath);
        return startCommand(context, intent);
    }

    public static int getPlayerProfileNews(Context context,
                                       String playerId, String pageNumber, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYER_PROFILE_NEWS);
        intent.putExtra(Parameters.PLAYER_ID, playerId);
        intent.putExtra(Parameters.PAGE_NUMBER, pageNumber);
        return startCommand(context, intent);
    }

    public static int login(Context context, String email,
                            String password, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.LOGIN);
        intent.putExtra(Parameters.EMAIl, email);
        intent.putExtra(Parameters.PASSWORD, password);
        return startCommand(context, intent);
    }

    /**
     * screenName is stored under SCREEN_NAME, which the REGISTER case in processIntent reads as
     * the username.
     */
    public static int register(Context context, String screenName, String email,
                            String password, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.REGISTER);
        intent.putExtra(Parameters.SCREEN_NAME, screenName);
        intent.putExtra(Parameters.EMAIl, email);
        intent.putExtra(Parameters.PASSWORD, password);
        return startCommand(context, intent);
    }

    /**
     * silently is stored as an extra, so it also takes part in the duplicate check: otherwise
     * identical calls that differ only in silently both run.
     */
    public static int proExtendMembership(Context context, String extendBy, String paymentToken, String paymentDT,
                                          String paymentType, String orderId, IPlayerLineView listener, boolean silently) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.PRO_EXTEND);
        intent.putExtra(Parameters.EXTEND_BY, extendBy);
        intent.putExtra(Parameters.PAYMENT_TOKEN, paymentToken);
        intent.putExtra(Parameters.PAYMENT_DT, paymentDT);
        intent.putExtra(Parameters.PAYMENT_TYPE, paymentType);
        intent.putExtra(Parameters.ORDER_ID, orderId);
        intent.putExtra(Parameters.SILENTLY, silently);
        return startCommand(context, intent);
    }

    /**
     * Sets no listener, so a failure is reported to the listener of an earlier start call.
     */
    public static int proSendReceipt(Context context, String receipt, String restore) {
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.PRO_RECEIPT);
        intent.putExtra(Parameters.RECEIPT, receipt);
        intent.putExtra(Parameters.RESTORE, restore);
        return startCommand(context, intent);
    }

    /**
     * The only payload is the operation code, so a repeat call made while one is pending matches
     * it and returns the pending id.
     */
    public static int proCancelMembership(Context context, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.PRO_CANCEL);
        return startCommand(context, intent);
    }

    public static int proExpireMembership(Context context, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.PRO_EXPIRE);
        return startCommand(context, intent);
    }

    public static int getAppConfig(Context context, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.CONFIG);
        return startCommand(context, intent);
    }

    /**
     * silently true hides GcmRegistrationIdSentEvent on success; errors still go through
     * RequestExceptionHandler.
     */
    public static int sendGcmRegisterId(Context context, String gcmToken, IPlayerLineView listener, boolean silently) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.SEND_GCM_REGISTER_ID_TO_SERVER);
        intent.putExtra(Parameters.GCM_TOKEN, gcmToken);
        intent.putExtra(Parameters.SILENTLY, silently);
        return startCommand(context, intent);
    }

    public static int enablePlayerNotifications(Context context, String playerId, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.ENABLE_NOTIFICATIONS_FOR_PLAYER);
        intent.putExtra(Parameters.PLAYER_ID, playerId);
        return startCommand(context, intent);
    }

    public static int disablePlayerNotifications(Context context, String playerId, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.DISABLE_NOTIFICATIONS_FOR_PLAYER);
        intent.putExtra(Parameters.PLAYER_ID, playerId);
        return startCommand(context, intent);
    }

    public static int getMyFollowedPlayers(Context context, String selectedSport, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_MY_FOLLOWED_PLAYERS);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        return startCommand(context, intent);
    }

    public static int getResources(Context context, String selectedSport, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_RESOURCES);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        return startCommand(context, intent);
    }

    /**
     * reload is part of the duplicate check, so a pending call with reload false does not absorb a
     * new one with reload true.
     */
    public static int getPlayers(Context context, String selectedSport, IPlayerLineView listener, boolean reload) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYERS);
        intent.putExtra(Parameters.SELECTED_SPORT, selectedSport);
        intent.putExtra(Parameters.RELOAD, reload);
        return startCommand(context, intent);
    }

    public static int addFollowedPlayer(Context context, String id, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.ADD_FOLLOWED_PLAYER);
        intent.putExtra(Parameters.PLAYER_ID, id);
        return startCommand(context, intent);
    }

    /**
     * The single id is stored under PLAYER_IDS, not PLAYER_ID, which is the key the
     * DELETE_FOLLOWED_PLAYER case reads.
     */
    public static int removeFollowedPlayer(Context context, String id, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.DELETE_FOLLOWED_PLAYER);
        intent.putExtra(Parameters.PLAYER_IDS, id);
        return startCommand(context, intent);
    }

    /**
     * position is stored as an int under POSITION and later copied onto the response for the
     * success event.
     */
    public static int predictLine(Context context, String playerId, String type, String sport, String typeId,
                                  String lineValue, String comment, String newsId, IPlayerLineView listener, int position) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.PREDICT_LINE);
        intent.putExtra(Parameters.PLAYER_ID, playerId);
        intent.putExtra(Parameters.TYPE, type);
        intent.putExtra(Parameters.SELECTED_SPORT, sport);
        intent.putExtra(Parameters.TYPE_ID, typeId);
        intent.putExtra(Parameters.LINE_VALUE, lineValue);
        intent.putExtra(Parameters.COMMENT, comment);
        intent.putExtra(Parameters.NEWS_ID, newsId);
        intent.putExtra(Parameters.POSITION, position);
        return startCommand(context, intent);
    }


    public static int getPlayerComments(Context context, String playerId, String newsItemId, String pageNumber, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_PLAYER_COMMENTS);
        intent.putExtra(Parameters.PLAYER_ID, playerId);
        intent.putExtra(Parameters.NEWS_ITEM_ID, newsItemId);
        intent.putExtra(Parameters.PAGE_NUMBER, pageNumber);
        return startCommand(context, intent);
    }


    /**
     * Stored under RESET_USER, the key the RESET_PASSWORD case reads.
     */
    public static int resetPassword(Context context, String emailOrUsername, IPlayerLineView listener) {
        sUpdateUIListener = listener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.RESET_PASSWORD);
        intent.putExtra(Parameters.RESET_USER, emailOrUsername);
        return startCommand(context, intent);
    }

    public static int flagComment(Context context, String commentId, IPlayerLineView uiListener) {
        sUpdateUIListener = uiListener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.FLAG_COMMENT);
        intent.putExtra(Parameters.COMMENT_ID, commentId);
        return startCommand(context, intent);
    }

    public static int unflagComment(Context context, String commentId, IPlayerLineView uiListener) {
        sUpdateUIListener = uiListener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.UNFLAG_COMMENT);
        intent.putExtra(Parameters.COMMENT_ID, commentId);
        return startCommand(context, intent);
    }

    public static int postComment(Context context, String playerId, String newsItemId, String comment, IPlayerLineView uiListener) {
        sUpdateUIListener = uiListener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.POST_COMMENT);
        intent.putExtra(Parameters.PLAYER_ID, playerId);
        intent.putExtra(Parameters.NEWS_ITEM_ID, newsItemId);
        intent.putExtra(Parameters.COMMENT, comment);
        return startCommand(context, intent);
    }

    public static int processSocialLogin(Context context, String accessToken, String userData, String loginType, IPlayerLineView uiListener) {
        sUpdateUIListener = uiListener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.SOCIAL_LOGIN);
        intent.putExtra(Parameters.ACCESS_TOKEN, accessToken);
        intent.putExtra(Parameters.USER_DATA, userData);
        intent.putExtra(Parameters.LOGIN_TYPE, loginType);
        return startCommand(context, intent);
    }

    public static int getNewsItemWithComments(Context context, String newsItemId, IPlayerLineView uiListener) {
        sUpdateUIListener = uiListener;
        Intent intent = sIntentPool.get(context, PlayerlineService.class);
        intent.putExtra(Parameters.API_OPERATION, Operations.GET_NEWS_ITEM_WITH_COMMENTS);
        intent.putExtra(Parameters.NEWS_ITEM_ID, newsItemId);
        return startCommand(context, intent);
    }

    // ============================================
    // API EXECUTION ROUTINE
    // ============================================

    public static int performApiRequest(Context context, Intent apiRequestData) {
        // Entry point for callers that build their own Intent. The intent must already target this
        // service and carry API_OPERATION. It goes through the same main-thread check and
        // duplicate test, but it leaves sUpdateUIListener unchanged.
        return startCommand(context, apiRequestData);
    }

    /**
     * Must run on the main thread, because sPendingIntents is an unsynchronised HashMap that
     * completion callbacks also change on that thread. For example, getLines(ctx, a, b) gets id 1
     * and becomes pending. An identical call then gets id 2, finds the match and returns 1 without
     * starting the service. The next distinct call gets id 3.
     */
    private static int startCommand(Context context, Intent intent) {
        int requestId;
        // Compares the main looper's thread with the caller's; a call from any other thread gets a
        // RuntimeException before anything is registered.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("startCommand must be called on the UI thread");
        }
        requestId = generateRequestId();
        // The fresh id is written before the duplicate search; that search skips REQUEST_ID, so
        // the new id cannot prevent a match.
        intent.putExtra(Parameters.REQUEST_ID, requestId);
        Integer pendingId = getPendingRequestId(intent);
        if (pendingId != null) {
            // duplicate request for the same operation. ignore it
            requestId = pendingId;
            // The id generated above is discarded, so the ids returned to callers are not
            // consecutive.
            sIntentPool.put(intent); // return intent to the pool
        } else {
            // add new request to intent ant put it into the executor queue
            Crashlytics.log(Log.VERBOSE, LOG_TAG, "starting service with requestId " + requestId);
            // Registered before startService, so an identical call made right after this one
            // already finds it pending.
            sPendingIntents.put(requestId, intent);
            context.startService(intent);
        }
        return requestId;
    }

    /**
     * Returns the next id: 1 on the first call, then 2, 3 and so on. It is public, so ids taken by
     * other callers also advance the sequence that startCommand draws from.
     */
    public static int generateRequestId() {
        synchronized (sLastRequestId) {
            sLastRequestId++;
            return sLastRequestId;
        }
    }

    /**
     * Looks for a pending intent whose extras equal the new one's key by key, ignoring REQUEST_ID.
     * It returns that intent's id, or null when none matches.
     */
    private static Integer getPendingRequestId(Intent intent) {
        boolean duplicateFound = false;
        Bundle extras = intent.getExtras();
        Iterator<Intent> iterator = sPendingIntents.values().iterator();
        while (!duplicateFound && iterator.hasNext()) {
            final Intent pendingIntent = iterator.next();
            final Bundle pendingExtras = pendingIntent.getExtras();
            // Extras of different sizes cannot match. Both bundles hold REQUEST_ID, so it adds the
            // same amount to each count.
            if (extras.size() != pendingExtras.size()) {
                continue;
            }
            // The candidate is assumed to match, and the loop below tries to disprove that key by
            // key.
            duplicateFound = true;
            // search for duplicate operations
            Iterator<String> pendingExtraKeys = pendingExtras.keySet().iterator();
            while (duplicateFound && pendingExtraKeys.hasNext()) {
                String key = pendingExtraKeys.next();
                // Every request carries a different id, so comparing it would make every pair
                // differ.
                if (Parameters.REQUEST_ID.equals(key)) {
                    continue;
                }
                Object obj1 = extras.get(key);
                Object obj2 = pendingExtras.get(key);
                // A key missing from the new extras, or an unequal value, rules the candidate out;
                // two nulls count as equal. Example: pending {api_operation=4, selected_sport=a,
                // game_range=b, rid=7} and new {api_operation=4, selected_sport=a, game_range=b,
                // rid=9} match and give 7, while game_range=c would not.
                if (!extras.containsKey(key) || (obj1 == null ? obj2 != null : !obj1.equals(obj2))) {
                    duplicateFound = false;
                }
            }
            if (duplicateFound) {
                // duplicate request has been found
                return pendingIntent.getIntExtra(Parameters.REQUEST_ID, NULL_OPERATION);
            }
        }
        return null;
    }

    /**
     * Clears a request's bookkeeping. When it was the last pending request, this also schedules
     * the service to stop.
     */
    private void finalizeRequest(Intent intent) {
        // remove the request from the pending queue
        sPendingIntents.remove(intent.getIntExtra(Parameters.REQUEST_ID, NULL_OPERATION));
        // if no more requests, we delay stop for some time
        if (sPendingIntents.size() == 0) {
            // Removing any earlier scheduled stop keeps a single stop pending and restarts the
            // 5000 ms wait from the latest completion. For example, two completions that each
            // empty the map, at 0 s and 3 s, lead to one stop check at 8 s.
            sHandler.removeCallbacks(mStopRunnable);
            sHandler.postDelayed(mStopRunnable, 5000L);
        }
    }

    /**
     * Rechecks the map, because a request started during the delay must keep the service alive. In
     * that case no stop happens, and the next finalizeRequest that empties the map schedules
     * another check.
     */
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            // if no more processes, the service stops
            if (sPendingIntents.size() == 0) {
                // stopSelf ends this service, after which Android calls onDestroy, which quits the
                // worker.
                PlayerlineService.this.stopSelf();
            }
        }
    };

    // ============================================
    // Interfaces
    // ============================================

    private interface Operations {
        /**
         * Codes written by the start methods and read by the switches in onStartCommand,
         * processIntent and onIntentProcessed. A new code needs a case in all three, and it must
         * differ from NULL_OPERATION (-1) and from every other code.
         */
        int GET_NEWS_LIST = 1;
        int GET_SUBNEWS_LIST = 2;
        int GET_FOLLOWED_NEWS_LIST = 3;
        int GET_LINES = 4;
        int GET_EXPERTS = 5;
        int GET_USER_PROFILE = 6;
        int GET_PLAYERS = 7;
        int GET_PLAYER_PROFILE_NEWS = 8;
        int GET_PLAYER_PROFILE = 9;
        int ADD_FOLLOWED_PLAYER = 10;
        int DELETE_FOLLOWED_PLAYER = 11;

        int FLAG_COMMENT = 12;
        int UNFLAG_COMMENT = 13;
        int UPDATE_USER_PROFILE = 14;

        int LOGIN = 15;
        int REGISTER = 16;

        int PRO_EXTEND = 17;
        int PRO_CANCEL = 18;
        int PRO_EXPIRE = 19;
        int CONFIG = 20;

        int REGISTER_GCM = 21;
        int SEND_GCM_REGISTER_ID_TO_SERVER = 22;

        int ENABLE_NOTIFICATIONS_FOR_PLAYER = 23;
        int DISABLE_NOTIFICATIONS_FOR_PLAYER = 24;
        int GET_MY_FOLLOWED_PLAYERS = 25;
        int GET_RESOURCES = 26;
        int PRO_RECEIPT = 27;
        int PREDICT_LINE = 28;
        int GET_PLAYER_COMMENTS = 29;
        int RESET_PASSWORD = 30;
        int POST_COMMENT = 31;
        int SOCIAL_LOGIN = 32;
        int GET_NEWS_ITEM_WITH_COMMENTS = 33;
    }

    /**
     * Extra keys shared by the start methods, processIntent and any code that builds intents for
     * performApiRequest. The duplicate check compares extras by these key strings, so two
     * constants with the same string would share one extra.
     */
    public interface Parameters {
        String API_OPERATION = "api_operation";
        /**
         * The only key left out of the duplicate comparison in getPendingRequestId.
         */
        String REQUEST_ID = "rid";
        String SELECTED_SPORT = "selected_sport";
        String PAGE_NUMBER = "page_number";
        /**
         * Holds a String for the news operations and an int for PREDICT_LINE. Each reader uses the
         * getter that matches its operation, because a getter of the other type returns its
         * default.
         */
        String POSITION = "position";
        String USER_ID = "user_id";
        String GAME_RANGE = "game_range";
        String GCM_TOKEN = "gcm_token";
        String PLAYER_ID = "player_id";
        String PLAYER_IDS = "player_ids";
        String EXCLUDED_NEWS_SOURCES = "excluded_news_sources";
        String WEEK = "week";
        String USERNAME = "username";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String CITY = "city";
        String STATE = "state";
        String COUNTRY = "country";
        String AVATAR = "avatar";
        String COMMENT_ID = "comment_id";
        String SCREEN_NAME = "screenname";
        String PASSWORD = "password";
        String EMAIl = "email";
        String SERVER_AUTH_CODE = "server_auth_code";
        String EXTEND_BY = "extend_by";
        String PAYMENT_TOKEN = "payment_token";
        String PAYMENT_DT = "payment_dt";
        String PAYMENT_TYPE = "payment_type";
        String ORDER_ID = "order_id";
        String RELOAD = "reload";
        String AVATAR_FILE_NAME = "avatar_file_name";
        String SILENTLY = "silently";
        String RECEIPT = "receipt";
        String RESTORE = "restore";
        String TYPE = "type";
        String TYPE_ID = "type_id";
        String LINE_VALUE = "line_value";
        String COMMENT = "commnet";
        String NEWS_ID = "news_id";
        String RESET_USER = "reset_user";
        String NEWS_ITEM_ID = "news_item_id";
        String USER_DATA = "user_data";
        String ACCESS_TOKEN = "access_token";
        String LOGIN_TYPE = "login_type";
    }
}
