/*
 * Shared presenter logic for player item screens. It tracks whether a prediction is available and
 * whether one was already made, and it uses those flags to decide if a comment may be posted. It
 * starts player-notification toggles through PlayerlineService. Its bus handlers turn error, alert
 * and notification-state events into view calls. The handlers only fire after
 * BasePresenter.onStart has registered the presenter on the bus. Each error path records the error
 * kind, so the view receives the current request together with the reason it failed.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.notifications.NotificationsStateChangedEvent;
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.BaseItemView;

public class BaseItemPresenter<View extends BaseItemView>  extends BasePresenter<View> {

    private static String TAG = BaseItemPresenter.class.getSimpleName();

    protected boolean isPredictionMade;
    protected boolean isPredictionAvailable;

    protected Context mContext;

    public BaseItemPresenter(Context context) {
        this.mContext = context;
    }

    public void setPredictionAvailable(boolean predictionAvailable) {
        this.isPredictionAvailable = predictionAvailable;
    }

    public void setPredictionMade(boolean predictionMade) {
        this.isPredictionMade = predictionMade;
    }

    public boolean isPredictionMade() {
        return isPredictionMade;
    }

    /**
     * The view is told first so it can show progress; this presenter is then passed to the service
     * as the callback target.
     */
    public void enablePlayerNotifications(String mPlayerId) {
        getViewState().startEnablePlayerNotifications();
        PlayerlineService.enablePlayerNotifications(mContext, mPlayerId, this);
    }

    public void disablePlayerNotifications(String mPlayerId) {
        getViewState().startDisablePlayerNotifications();
        PlayerlineService.disablePlayerNotifications(mContext, mPlayerId, this);
    }

    /**
     * Posting is blocked only when all of these hold: a prediction is available, predictions is
     * non-null, requirePredictionComment is exactly the string "true", and no prediction was made.
     * For example, available=true, flag "true" and made=false calls askToMakePrediction and skips
     * readyToPostComment. If predictions is null, posting proceeds.
     */
    public void handlePostComment(Predictions predictions) {
        boolean isSuccess = true;

        if (isPredictionAvailable && predictions != null) {
            if ("true".equals(predictions.requirePredictionComment)) {
                if (!isPredictionMade) {
                    isSuccess = false;
                    getViewState().askToMakePrediction();
                }
            }
        }

        if (isSuccess) {
            getViewState().readyToPostComment();
        }
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems,
                                  NetworkErrorTypes errorType, String errorMessage,
                                  NetworkErrorEvent errorEvent) {
        // The super call must run first because it sets mErrorType from errorType before the value
        // is forwarded. Types other than no-internet and timeout leave the previous mErrorType in
        // place.
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        getViewState().hideProgress();
        getViewState().failedApiRequest(mCurrentRequest, mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent e) {
        Log.d(TAG, "onServerError");
        // The error kind and the event are stored before the view is notified, so
        // getLastFailedEvent and the view agree on the failure.
        mErrorType = ErrorType.SERVER_ERROR;
        mLastFailedEvent = e;

        getViewState().hideProgress();
        getViewState().failedApiRequest(mCurrentRequest, mErrorType, e);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent serverAlertEvent) {
        Log.d(TAG, "onServerAlert");
        mErrorType = ErrorType.SERVER_ALERT;
        mLastFailedEvent = serverAlertEvent;

        getViewState().hideProgress();
        getViewState().failedApiRequest(mCurrentRequest, mErrorType, serverAlertEvent);
    }

    // player notifications: subscribe / unsubscribe
    @Subscribe
    public void onNotificationsStateChanged(NotificationsStateChangedEvent event) {
        Log.d(TAG, "onNotificationsStateChanged");
        // The enabled flag from the event goes straight to the view, and the same callback serves
        // both enable and disable.
        getViewState().successEnableDisableNotifications(event.isEnabled());
    }
}
