package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LoginView;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

/**
 * E-mail login. The form is checked locally before the request is sent; the result comes back
 * through the event bus handlers below, which react only while this presenter's login request is
 * in flight. A successful login stores the user's data in preferences, as the social logins do,
 * with ACCOUNT "PLAYERLINE".
 */
@InjectViewState
public class LoginPresenter extends BasePresenter<LoginView> implements IPlayerLineView {

    private static String TAG = LoginPresenter.class.getSimpleName();

    private Context mContext;

    private boolean mLoginInProgress;

    /**
     * Data of the last successful login; null until then.
     */
    private LoginResult.LoginData mLoginData;

    public LoginPresenter(Context context) {
        mContext = context;
    }

    public LoginResult.LoginData getLoginData() {
        return mLoginData;
    }

    public void login(String email, String password) {
        // The empty-field check runs first, so an empty email shows the required-fields message
        // rather than the invalid-email one.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            getViewState().showFormError(R.string.required_fields);
        } else if (!Utils.isEmailValid(email)) {
            getViewState().showFormError(R.string.invalid_email_text);
        } else {
            mLoginInProgress = true;
            getViewState().startLogin();
            model.login(mContext, email, password, this);
        }
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        mLoginInProgress = false;
        getViewState().failedLogin(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        if (!mLoginInProgress) {
            return;
        }
        Log.d(TAG, "onServerError");
        mLoginInProgress = false;
        mLastFailedEvent = event;
        getViewState().failedLogin(ErrorType.SERVER_ERROR, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        if (!mLoginInProgress) {
            return;
        }
        Log.d(TAG, "onServerAlert");
        mLoginInProgress = false;
        mLastFailedEvent = event;
        getViewState().failedLogin(ErrorType.SERVER_ALERT, event);
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        // Other log-ins post this event without a result; only the answer to this presenter's
        // request is handled.
        if (!mLoginInProgress || event.getLoginResult() == null) {
            return;
        }
        Log.d(TAG, "onUserLoggedIn");
        mLoginInProgress = false;
        LoginResult loginResult = event.getLoginResult();
        if (loginResult.success && loginResult.loginData != null) {
            saveUserDataAfterLogin(loginResult.loginData);
            mLoginData = loginResult.loginData;
            getViewState().successLogin();
        } else {
            getViewState().failedLogin(ErrorType.UNKNOWN_ERROR, null);
        }
    }

    /**
     * Saves the logged-in user's data into {@link SharedPreference}.
     */
    private void saveUserDataAfterLogin(LoginResult.LoginData loginData) {
        SharedPreference.putData(mContext, SharedPreference.USER_ID, loginData.userId);
        SharedPreference.putData(mContext, SharedPreference.APPTOKEN, loginData.token);
        SharedPreference.putData(mContext, SharedPreference.USERNAME, loginData.username);
        SharedPreference.putData(mContext, SharedPreference.EMAIL, loginData.email);
        SharedPreference.putData(mContext, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference.putData(mContext, SharedPreference.ACCOUNT, "PLAYERLINE");
    }
}
