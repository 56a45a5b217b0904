/*
 * Checks the sign-up form locally and only then sends it to the model. An empty field is reported
 * first, then a badly formed email, so only a complete form with a valid email reaches startSignUp
 * and the network. The outcome comes back through onConnectionError or the Guava event bus
 * handlers, which report success or failure to the view.
 */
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
import com.teldavia.android.eventbus.UserRegisteredEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.SignUpView;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.Utils;

@InjectViewState
public class SignUpPresenter extends BasePresenter<SignUpView> implements IPlayerLineView {

    private static String TAG = SignUpPresenter.class.getSimpleName();

    public void signUp(Context context, String displayName, String email, String password) {
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            getViewState().showFormError(R.string.required_fields);
        } else {
            if (!Utils.isEmailValid(email)) {
                getViewState().showFormError(R.string.invalid_email_text);
            } else {
                getViewState().startSignUp();
                model.signUp(context, displayName, email, password, this);
            }
        }
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        // Reports mErrorType, inherited from BasePresenter, after the base handler has run.
        getViewState().failedSignUp(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        Log.d(TAG, "onServerError");
        // Keeps the failing event in the inherited field before the view is told.
        mLastFailedEvent = event;
        getViewState().failedSignUp(ErrorType.SERVER_ERROR, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        Log.d(TAG, "onServerAlert");
        mLastFailedEvent = event;
        getViewState().failedSignUp(ErrorType.SERVER_ALERT, event);
    }

    @Subscribe
    public void onUserRegistered(UserRegisteredEvent event) {
        Log.d(TAG, "onUserRegistered");
        // A null registration payload produces no callback to the view; an unsuccessful one fails.
        if (event.getRegisteredUserData() != null) {
            if (event.getRegisteredUserData().success) {
                getViewState().successSignUp();
            } else {
                getViewState().failedSignUp(ErrorType.UNKNOWN_ERROR, null);
            }
        }
    }
}
