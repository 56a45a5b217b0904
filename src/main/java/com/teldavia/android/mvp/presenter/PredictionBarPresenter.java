/*
 * Submits a line prediction for a player, for the sport saved in preferences, and reports the
 * outcome to the view. Success comes as a bus event; failures come through the connection-error
 * callback or as server error and alert events whose URL ends with the vote endpoint path.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.crashlytics.android.Crashlytics;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.prediction.PredictedLineSuccessfully;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.utils.SharedPreference;

@InjectViewState
public class PredictionBarPresenter extends BasePresenter<PredictionBarView> {

    private static String TAG = PredictionBarPresenter.class.getSimpleName();

    private Context mContext;

    public PredictionBarPresenter(Context context) {
        mContext = context;
    }

    public void predictLine(String playerId, String type, String typeId, String lineValue, String comment, String newsItemId, int pos) {
        Crashlytics.log(Log.DEBUG, TAG,"Prediction submit");
        getViewState().startPredictLine();
        // The saved sport is sent in lower case.
        String sport = SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase();
        // pos is passed through to the service along with the other values.
        PlayerlineService.predictLine(mContext, playerId, type, sport, typeId, lineValue, comment, newsItemId, this, pos);
    }

    @Subscribe
    public void onPredictedLineSuccessfully(PredictedLineSuccessfully event) {
        // A response that is null or has success false produces no view call, so the view stays in
        // its submitting state.
        if(event.getPredictionResponse() != null && event.getPredictionResponse().success) {
            getViewState().successPredictLine(event.getPredictionResponse());
        }
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        // Passes on whatever mErrorType the base call left, unlike PlayersScreenPresenter, which
        // forces a no-internet type.
        getViewState().failedPredictLine(mErrorType, errorEvent);
    }

    // Server errors and alerts reach every presenter on the bus; only the vote endpoint's are ours.
    @Subscribe
    public void onServerError(NetworkErrorEvent errorEvent) {
        if (errorEvent != null && errorEvent.getUrl() != null && errorEvent.getUrl().endsWith("/Api/v3/vote.json")) {
            getViewState().failedPredictLine(ErrorType.SERVER_ERROR, errorEvent);
        }
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent serverAlertEvent) {
        // Same vote-endpoint filter as onServerError, reported to the view as a server alert.
        if (serverAlertEvent.getUrl() != null && serverAlertEvent.getUrl().endsWith("/Api/v3/vote.json")) {
            getViewState().failedPredictLine(ErrorType.SERVER_ALERT, serverAlertEvent);
        }
    }
}
