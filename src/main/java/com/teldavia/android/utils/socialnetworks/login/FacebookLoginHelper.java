/*
 * Drives a Facebook login for an Activity and hands the result to the Playerline server. The base
 * constructor initializes the SDK and a CallbackManager, after which this helper joins the event
 * bus and registers mFbLoginCallback with the LoginManager. login() starts the token tracker and
 * opens the permission request. On success the Graph API is asked for the e-mail, and the token
 * and e-mail go to PlayerlineService, with this helper as the view for connection errors. A
 * SocialLoginSucceed event on the bus then stores the server's log-in and tells the callback;
 * release() undoes the bus registration, the callback and the tracking.
 */
package com.teldavia.android.utils.socialnetworks.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.SocialLoginSucceed;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity passed in must be a BaseActionBarActivity, because progress dialogs and connection
 * errors reach it through a cast that throws ClassCastException otherwise.
 */
public class FacebookLoginHelper extends FacebookInteractionHelper implements IPlayerLineView{
    private final String TAG = FacebookLoginHelper.class.getSimpleName();
    /**
     * Read permissions asked for at login; e-mail matters because the server call is made only
     * when the Graph answer contains an e-mail. Arrays.asList gives a fixed-size list.
     */
    private final List<String> FACEBOOK_PERMISSIONS_LIST = Arrays.asList("public_profile", "email");
    /**
     * Callback of the activity which created this helper; release() on this instance clears it.
     */
    private FacebookLoginCallback mFacebookLoginCallback;
    /**
     * Set from AccessToken.getCurrentAccessToken() on login success and overwritten by the token
     * tracker on each change, becoming null after a logout; the Graph callback reads it later to
     * send the token.
     */
    private AccessToken mFbAccessToken;

    /**
     * Interface between FacebookLoginHelper and an Activity which needs to know about
     * Facebook login.
     */
    public interface FacebookLoginCallback {
        void onFacebookLoginSucceed();

        /**
         * @param errorMessage the message of the Facebook error, or a generic server error
         *                     message if the error has none
         */
        void onFacebookLoginFailure(String errorMessage);
    }

    public FacebookLoginHelper(Activity activity, FacebookLoginCallback facebookLoginCallback) {
        super(activity);
        mFacebookLoginCallback = facebookLoginCallback;
        BusProvider.getInstance().register(this);
        // Field initializers run before this constructor body, so mFbLoginCallback is already
        // built here; its results arrive through the CallbackManager created in the base
        // constructor.
        LoginManager.getInstance().registerCallback(getFbCallbackManager(), mFbLoginCallback);
    }

    @Subscribe
    public void onSocialLoginSucceed(SocialLoginSucceed event) {
        Log.d(TAG, "onSocialLoginSucceed");
        // Events without a login result are ignored, leaving stored data and the callback
        // untouched.
        if (event != null && event.getLoginResult() != null) {
            // Storing comes before the callback so the saved user is already in preferences when
            // onFacebookLoginSucceed runs.
            saveUserDataAfterLogin(event.getLoginResult());
            mFacebookLoginCallback.onFacebookLoginSucceed();
        }
    }

    @Override
    public void release() {
        // Unregistering first means onSocialLoginSucceed is no longer delivered, so it cannot
        // reach the callback that is nulled on the next line.
        BusProvider.getInstance().unregister(this);
        mFacebookLoginCallback = null;
        mFbAccessTokenTracker.stopTracking();
    }

    /**
     * User has logged in via Facebook. Here the user's e-mail is requested from the Graph API
     * with the current {@link AccessToken} and then sent together with the token to the
     * Playerline server.
     */
    private FacebookCallback<LoginResult> mFbLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (loginResult != null) {
                Log.d(TAG, "Facebook login success.");
                // The token is taken from the SDK's current token, not from loginResult, and kept
                // in the field for the asynchronous Graph callback.
                mFbAccessToken = AccessToken.getCurrentAccessToken();
                ((BaseActionBarActivity) mActivity).showProgressDialog("",
                        mActivity.getString(R.string.getting_fb_account_data));
                final GraphRequest graphRequest = GraphRequest.newMeRequest(mFbAccessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (jsonObject != null) {
                            Log.d(TAG, "FB user: " + jsonObject.toString());
                            if (jsonObject.has(FacebookParameters.EMAIL)) {
                                String fbUserEmail = "";
                                try {
                                    fbUserEmail = jsonObject.getString(FacebookParameters.EMAIL);

                                    // Send Facebook login values to the Playerline server
                                    PlayerlineService.processSocialLogin(mActivity,
                                            mFbAccessToken.getToken(),
                                            fbUserEmail,
                                            "facebook",
                                            FacebookLoginHelper.this);
                                    // Returning skips the failure path below, and the progress
                                    // dialog is left showing here.
                                    return;
                                } catch (JSONException e) {
                                    // A JSONException skips the return, so control falls through
                                    // to hide the dialog and report failure.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Without an e-mail (declined, or an empty answer) nothing can be sent to
                        // the server: the log-in fails.
                        ((BaseActionBarActivity) mActivity).hideProgressDialog();
                        mFacebookLoginCallback.onFacebookLoginFailure(
                                mActivity.getString(R.string.server_error_message));
                    }
                });

                Bundle parameters = new Bundle();
                // Limits the /me request to the email field that is read in onCompleted.
                parameters.putString("fields", FacebookParameters.EMAIL);
                graphRequest.setParameters(parameters);
                // The request runs asynchronously, so onSuccess returns at once and the outcome
                // arrives in onCompleted.
                graphRequest.executeAsync();
            }
        }

        @Override
        public void onCancel() {
            // A cancel is only logged; the callback gets neither success nor failure.
            Log.d(TAG, "Facebook login has been cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "Error occured during Facebook login. Error message: " + error.getMessage());
            // Starts from the generic server error text, and a non-empty SDK message replaces it;
            // for example, an empty message keeps the generic text.
            String errorMessage = mActivity.getString(R.string.server_error_message);
            if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
                errorMessage = error.getMessage();
            }
            mFacebookLoginCallback.onFacebookLoginFailure(errorMessage);
        }
    };
    private AccessTokenTracker mFbAccessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                   AccessToken currentAccessToken) {
            // Runs only while tracking, which login() starts and release() stops.
            mFbAccessToken = currentAccessToken;
            // The token is null after a logout
            if (currentAccessToken != null) {
                Log.d(TAG, "FB access token changed");
                Log.d(TAG, "FB userId: " + currentAccessToken.getUserId());
            }
        }
    };

    /**
     * Server connection errors from processSocialLogin are passed unchanged to the Activity.
     */
    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        Log.d(TAG, "onConnectionError called");
        ((BaseActionBarActivity) mActivity).onConnectionError(FeedItems, isMoreItems, errorType,
                errorMessage, errorEvent);
    }

    /**
     * Saves user related data into {@link SharedPreference}
     *
     * @param loginResult login result returned by the Playerline server
     */
    private void saveUserDataAfterLogin(com.teldavia.android.model.user.LoginResult loginResult) {
        // Stores user id, app token, username and e-mail from the server's answer, then ISLOGIN
        // "TRUE" and ACCOUNT "FACEBOOK"; GoogleLogin writes the same keys with ACCOUNT "GOOGLE".
        SharedPreference
                .putData(mActivity, SharedPreference.USER_ID, loginResult.loginData.userId);
        SharedPreference.putData(mActivity, SharedPreference.APPTOKEN, loginResult.loginData.token);
        SharedPreference
                .putData(mActivity, SharedPreference.USERNAME, loginResult.loginData.username);
        SharedPreference.putData(mActivity, SharedPreference.EMAIL, loginResult.loginData.email);
        SharedPreference
                .putData(mActivity, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference
                .putData(mActivity, SharedPreference.ACCOUNT,
                        "FACEBOOK");
    }

    /**
     * Initiates Facebook login process.
     */
    public void login() {
        // Tracking starts here, so token changes before the first login() are not recorded.
        mFbAccessTokenTracker.startTracking();
        LoginManager.getInstance().logInWithReadPermissions(mActivity, FACEBOOK_PERMISSIONS_LIST);
    }

    /**
     * Graph field name used both as the request parameter and to read the answer.
     */
    interface FacebookParameters {
        String EMAIL = "email";
    }
}
