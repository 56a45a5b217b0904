/*
 * Presenter that loads lines data for the sport stored under "SPORT_ITEM", optionally narrowed to
 * a game range whose id comes from the data already loaded. Results, empty results and errors
 * reach the view through the @Subscribe handlers and the connection-error override. linesData
 * holds the latest non-null result; item selections are ignored or reinterpreted until it exists.
 * firstGameRangeSelect makes the first game-range selection only update the view, while later
 * selections reload the lines for the chosen range.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.LinesLoadedEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LinesView;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

@InjectViewState
public class LinesPresenter extends BasePresenter<LinesView> {
    private static String TAG = LinesPresenter.class.getSimpleName();
    private Context mContext;
    private LinesData linesData;
    /**
     * Shown only when a result arrives whose data object is null.
     */
    private final String DEFAULT_LINES_EMPTY_TEXT = "Lines not available";
    /**
     * Cleared by the first call to onGameRangeItemSelected, or by setFirstGameRangeSelect.
     */
    private boolean firstGameRangeSelect = true;

    public LinesPresenter(Context context) {
        mContext = context;
    }

    public boolean isFirstGameRangeSelect() {
        return firstGameRangeSelect;
    }

    public void setFirstGameRangeSelect(boolean firstGameRangeSelect) {
        this.firstGameRangeSelect = firstGameRangeSelect;
    }

    public LinesData getLinesData() {
        return linesData;
    }

    public void setLinesData(LinesData lDta) {
        this.linesData = lDta;
    }

    /**
     * The position becomes a game range id through getGameRangeIfAvailable; it becomes null when
     * no ranges are known or the position is -1.
     */
    public void loadLines(int gameRangePosition) {
        getViewState().startLoadLines();
        String selectedSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        model.loadLines(mContext, selectedSport, getGameRangeIfAvailable(gameRangePosition), this);
    }

    public void loadLines() {
        getViewState().startLoadLines();
        String selectedSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        // A null range leaves the choice of range to the model call.
        model.loadLines(mContext, selectedSport, null, this);
    }

    public void onLinesItemSelected(int lineIndex) {
        // Ignored until a load has stored linesData.
        if (linesData != null) {
            getViewState().onLineSelected(lineIndex);
        }
    }

    public void onGameRangeItemSelected(int gameRangeIndex) {
        // Trace with data loaded: the first call takes the else branch, clears the flag and only
        // updates the view. The second call reloads for gameRangeIndex. While linesData is null,
        // every call takes the else branch.
        if (linesData != null && !firstGameRangeSelect) {
            loadLines(gameRangeIndex);
        } else {
            firstGameRangeSelect = false;
            getViewState().onGameRangeSelected(gameRangeIndex);
        }
    }

    public void trackEvent(String action) {
        // A new tracker is built for each event; every event uses category "Navigation" and label
        // "Lines".
        PLTrackingHelper tracker = new PLTrackingHelper(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("label", "Lines");
        tracker.trackEvent(action, "Navigation", null, params);
    }

    /**
     * Returns null when data, the range list or a position is missing (-1). Any other position
     * must be a valid index into gameRangesAvailable, or get throws.
     */
    private String getGameRangeIfAvailable(int position) {
        return linesData != null && linesData.data != null && linesData.data.gameRangesAvailable != null
                && !linesData.data.gameRangesAvailable.isEmpty() && position != -1
                ? linesData.data.gameRangesAvailable.get(position).getId() : null;
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String erroMessage, NetworkErrorEvent errorEvent) {
        // The base class runs first, and the view gets the inherited mErrorType.
        super.onConnectionError(FeedItems, isMoreItems, errorType, erroMessage, errorEvent);

        getViewState().hideProgress();
        getViewState().failedLoadLines(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent errorEvent) {
        // Kept in the inherited mLastFailedEvent.
        mLastFailedEvent = errorEvent;
        getViewState().hideProgress();
        getViewState().failedLoadLines(ErrorType.SERVER_ERROR, errorEvent);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent serverAlertEvent) {
        mLastFailedEvent = serverAlertEvent;
        getViewState().hideProgress();
        getViewState().failedLoadLines(ErrorType.SERVER_ALERT, serverAlertEvent);
    }

    @Subscribe
    public void onLinesDataLoaded(LinesLoadedEvent linesLoadedEvent) {
        // An event without data is dropped: linesData is kept and progress stays visible.
        if (linesLoadedEvent.getLinesData() != null) {
            linesData = linesLoadedEvent.getLinesData();
            // Success needs a non-null game range list and at least one line. Anything else shows
            // the server's emptyText, or a default text when the data object is missing.
            if (linesData != null && linesData.data != null && linesData.data.gameRangesAvailable != null
                    && linesData.data.lines != null && !linesData.data.lines.isEmpty()) {
                getViewState().hideProgress();
                getViewState().successLoadLines();
            } else {
                getViewState().hideProgress();
                // When the data is present but has no lines, the server's emptyText is passed on
                // as is, even if it is null.
                String emptyText = linesData != null && linesData.data != null ? linesData.data.emptyText : DEFAULT_LINES_EMPTY_TEXT;
                getViewState().emptyLinesLoaded(emptyText);
            }
        }
    }
}
