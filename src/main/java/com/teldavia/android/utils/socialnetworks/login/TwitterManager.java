package com.teldavia.android.utils.socialnetworks.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.SocialLoginSucceed;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter log-in (through the Twitter Kit auth client, then the app server) and sharing of
 * news items as a tweet.
 */
public class TwitterManager implements IPlayerLineView {
    private final String TAG = TwitterManager.class.getSimpleName();

    private Activity mActivity;
    private TwitterLoginCallback mCallback;
    private TwitterAuthClient mTwitterAuthClient;

    /**
     * Interface between TwitterManager and an Activity which needs to know about Twitter login.
     */
    public interface TwitterLoginCallback {
        void onTwitterLoginSucceed();

        void onTwitterLoginFailure(String errorMessage);
    }

    public TwitterManager(Activity activity, TwitterLoginCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * For sharing only.
     */
    public TwitterManager(Activity activity) {
        this(activity, null);
    }

    /**
     * The hosting activity passes its activity results to this client. Null until login().
     */
    public TwitterAuthClient getTwitterAuthClient() {
        return mTwitterAuthClient;
    }

    public void login() {
        BusProvider.getInstance().register(this);
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                ((BaseActionBarActivity) mActivity).showProgressDialog("", mActivity.getString(R.string.logging_in));
                PlayerlineService.processSocialLogin(mActivity, session.getAuthToken().token,
                        session.getUserName(), "twitter", TwitterManager.this);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d(TAG, "Twitter login failed: " + exception.getMessage());
                // The log-in is over: its result no longer concerns this manager.
                BusProvider.getInstance().unregister(TwitterManager.this);
                if (mCallback != null) {
                    mCallback.onTwitterLoginFailure(exception.getMessage());
                }
            }
        });
    }

    @Subscribe
    public void onSocialLoginSucceed(SocialLoginSucceed event) {
        // Registered only while a Twitter login is in progress.
        if (event != null && event.getLoginResult() != null && mCallback != null) {
            // The log-in is over: later results no longer concern this manager.
            BusProvider.getInstance().unregister(this);
            saveUserDataAfterLogin(event.getLoginResult());
            mCallback.onTwitterLoginSucceed();
        }
    }

    public void release() {
        try {
            BusProvider.getInstance().unregister(this);
        } catch (IllegalArgumentException ex) {
            // Not registered: login() was never called.
        }
        mCallback = null;
    }

    /**
     * Shares the item as a tweet: the Twitter session comes first (the host passes its activity
     * results to getTwitterAuthClient()), then the tweet composer (the Twitter app or the web
     * intent) opens with the item's share text and link. A failed session is reported to the host
     * as a failed Twitter log-in.
     */
    public void share(final NewsItem newsItem) {
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String text = newsItem.smsText != null ? newsItem.smsText : newsItem.title;
                Uri tweetUri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                        .appendQueryParameter("text", text == null ? "" : text)
                        .appendQueryParameter("url", newsItem.hashUrl == null ? "" : newsItem.hashUrl)
                        .build();
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, tweetUri));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mActivity, R.string.no_app_found, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d(TAG, "Twitter share failed: " + exception.getMessage());
                if (mActivity instanceof TwitterLoginCallback) {
                    ((TwitterLoginCallback) mActivity).onTwitterLoginFailure(exception.getMessage());
                }
            }
        });
    }

    private void saveUserDataAfterLogin(LoginResult loginResult) {
        SharedPreference.putData(mActivity, SharedPreference.USER_ID, loginResult.loginData.userId);
        SharedPreference.putData(mActivity, SharedPreference.APPTOKEN, loginResult.loginData.token);
        SharedPreference.putData(mActivity, SharedPreference.USERNAME, loginResult.loginData.username);
        SharedPreference.putData(mActivity, SharedPreference.EMAIL, loginResult.loginData.email);
        SharedPreference.putData(mActivity, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference.putData(mActivity, SharedPreference.ACCOUNT, "TWITTER");
        SharedPreference.putBooleanData(mActivity, SharedPreference.IS_LOGGED_IN_TWITTER_ACCOUNT, true);
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        ((BaseActionBarActivity) mActivity).onConnectionError(FeedItems, isMoreItems, errorType,
                errorMessage, errorEvent);
    }
}
