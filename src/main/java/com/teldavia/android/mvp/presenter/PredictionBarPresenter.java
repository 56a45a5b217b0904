package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.crashlytics.android.Crashlytics;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.eventbus.prediction.PredictedLineSuccessfully;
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
        // The sport is always sent lowercased, whatever case is stored in preferences.
        String sport = SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase();
        PlayerlineService.predictLine(mContext, playerId, type, sport, typeId, lineValue, comment, newsItemId, this, pos);
    }

    @Subscribe
    public void onPredictedLineSuccessfully(PredictedLineSuccessfully event) {
        // A null or unsuccessful response produces no view callback from this handler.
        if(event.getPredictionResponse() != null && event.getPredictionResponse().success) {
            getViewState().successPredictLine(event.getPredictionResponse());
        }
    }
}
