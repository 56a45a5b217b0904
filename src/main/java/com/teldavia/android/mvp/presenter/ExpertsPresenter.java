/*
 * Loads the expert list for the active sport, which is read from shared preferences under
 * "SPORT_ITEM". The list can be filtered by a game range picked in a spinner. Requests go to the
 * model with this presenter as callback. onExpertsLoaded caches the returned ExpertsData and picks
 * the empty or the success view state, and the error handlers report failedLoadExperts. The cached
 * data supplies game range ids and gates expert selection. The firstGameRangeSelect flag stops the
 * first spinner selection from triggering a reload.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.ExpertsLoadedEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ExpertsView;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

@InjectViewState
public class ExpertsPresenter extends BasePresenter<ExpertsView> {

    private static String TAG = ExpertsPresenter.class.getSimpleName();
    /**
     * Shown as the empty text when a response carries no data block of its own.
     */
    private final String DEFAULT_EXPERTS_EMPTY_TEXT = "Experts not available";
    private ExpertsData expertsData;
    private boolean firstGameRangeSelect = true;

    private Context mContext;

    public ExpertsPresenter(Context context) {
        mContext = context;
    }

    public boolean isFirstGameRangeSelect() {
        return firstGameRangeSelect;
    }

    public void setFirstGameRangeSelect(boolean firstGameRangeSelect) {
        this.firstGameRangeSelect = firstGameRangeSelect;
    }

    public ExpertsData getExpertsData() {
        return expertsData;
    }

    public void setExpertsData(ExpertsData expertsData) {
        this.expertsData = expertsData;
    }

    /**
     * The spinner position becomes a game range id through the cached data, or null when no ranges
     * are known.
     */
    public void loadExperts(int gameRangeSelectedPosition) {
        getViewState().startLoadExperts();
        // active sport identifier
        String currentSportFilter = SharedPreference.getData(mContext, "SPORT_ITEM");
        model.loadExperts(mContext,
                currentSportFilter,
                getGameRangeIfAvailable(gameRangeSelectedPosition),
                this);
    }

    public void loadExperts() {
        getViewState().startLoadExperts();
        // active sport identifier
        String currentSportFilter = SharedPreference.getData(mContext, "SPORT_ITEM");
        model.loadExperts(mContext, currentSportFilter, null, this);
    }

    /**
     * Selections are ignored until experts data has been cached.
     */
    public void onExpertSelected(int expertNumber) {
        if (expertsData != null) {
            // deliver callback event to the view
            getViewState().onExpertSelected(expertNumber);
        }
    }

    /**
     * The first call, and any call before data is cached, only forwards the selection to the view
     * and clears the flag; later calls reload with that range. For example, the spinner fires 0
     * during setup, so the view gets onGameRangeSelected(0); the user then picks 2, which calls
     * loadExperts(2).
     */
    public void onGameRangeItemSelected(int spinnerItemNumber) {
        if (expertsData != null && !firstGameRangeSelect) {
            // request another experts with passes game range item to filter list
            loadExperts(spinnerItemNumber);
        } else {
            // just handle game spinner logic
            firstGameRangeSelect = false;
            getViewState().onGameRangeSelected(spinnerItemNumber);
        }
    }

    /**
     * Sends a "Navigation" event labelled "Experts" for the given page, with a null action
     * argument.
     */
    public void trackEvent(String exposurePage) {
        PLTrackingHelper trackingHelper = new PLTrackingHelper(mContext);
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("label", "Experts");
        trackingHelper
                .trackEvent(exposurePage, "Navigation", null, trackParams);
    }

    /**
     * Returns null when data, its range list, or any entry is missing, or when the list is empty;
     * otherwise the position indexes the list directly. For example, ranges [a, b] and position 1
     * give b's id, while position 2 throws IndexOutOfBoundsException.
     */
    private String getGameRangeIfAvailable(int spinnerPosition) {
        if (expertsData == null ||
                (expertsData != null && expertsData.data == null) ||
                (expertsData != null && expertsData.data != null && expertsData.data.gameRangesAvailable == null) ||
                (expertsData != null && expertsData.data != null && expertsData.data.gameRangesAvailable != null
                        && expertsData.data.gameRangesAvailable.isEmpty())) {
            return null;
        }
        return expertsData.data.gameRangesAvailable.get(spinnerPosition).getId();
    }

    // api and server specific events observing

    // error casting logic is in ancestor
    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems,
                                  NetworkErrorTypes errorType, String errorMessage,
                                  NetworkErrorEvent errorEvent) {
        // The super call maps errorType into mErrorType first; unmapped types forward the previous
        // value. This path does not set mLastFailedEvent.
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        getViewState().hideProgress();
        getViewState().failedLoadExperts(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent e) {
        // The error kind is passed straight to the view, and mErrorType is not updated here.
        mLastFailedEvent = e;
        getViewState().hideProgress();
        getViewState().failedLoadExperts(ErrorType.SERVER_ERROR, e);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent e) {
        mLastFailedEvent = e;
        getViewState().hideProgress();
        getViewState().failedLoadExperts(ErrorType.SERVER_ALERT, e);
    }

    @Subscribe
    public void onExpertsLoaded(ExpertsLoadedEvent event) {
        // An event without data is ignored entirely, so the progress indicator stays visible.
        if (event.getExpertsData() != null) {
            this.expertsData = event.getExpertsData();
            // The empty state is chosen when data, gameRangesAvailable or experts is missing, or
            // experts is empty. A missing range list counts as empty even when experts exist.
            if (expertsData == null ||
                    (expertsData != null && expertsData.data == null) ||
                    (expertsData != null && expertsData.data != null && expertsData.data.gameRangesAvailable == null) ||
                    (expertsData != null && expertsData.data != null && expertsData.data.experts == null) ||
                    (expertsData != null && expertsData.data != null && expertsData.data.experts != null
                            && expertsData.data.experts.isEmpty())) {
                getViewState().hideProgress();
                getViewState().emptyExpertsLoaded(expertsData != null && expertsData.data != null ? expertsData.data.emptyText : DEFAULT_EXPERTS_EMPTY_TEXT);
            } else {
                getViewState().hideProgress();
                getViewState().successLoadExperts();
                // After success, a null first entry also triggers the empty state, so the view
                // receives both calls.
                if (expertsData.data.experts.get(0) == null) {
                    getViewState().emptyExpertsLoaded(expertsData != null ? expertsData.data.emptyText : DEFAULT_EXPERTS_EMPTY_TEXT);
                }
            }
        }
    }
}
