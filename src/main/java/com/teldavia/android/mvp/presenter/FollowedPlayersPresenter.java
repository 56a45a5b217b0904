/*
 * Presenter for the followed players screen. It loads the followed players for the sport stored
 * under "SPORT_ITEM", removes the players checked in edit mode, and turns a player's notifications
 * on or off. Each request goes to the inherited `model` with this presenter as the callback, and
 * results come back through the @Subscribe handlers, which update the view state. mCurrentRequest
 * remembers whether a load or a removal was started last, so retryLastFailedRequest can repeat it.
 * After a successful removal, finalizeRemovingFollowedPlayers consumes checkedItems, prunes
 * players, reloads the list and then clears the selection.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.MyFollowedPlayersLoaded;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
import com.teldavia.android.eventbus.notifications.NotificationsStateChangedEvent;
import com.teldavia.android.model.followed.FollowedPlayer;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.FollowedPlayersView;
import com.teldavia.android.ui.activity.PlayersScreenActivity;
import com.teldavia.android.utils.FollowedUnfollowedPlayersDataHolder;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.Iterator;

@InjectViewState
public class FollowedPlayersPresenter extends BasePresenter<FollowedPlayersView> {
    private static String TAG = FollowedPlayersPresenter.class.getSimpleName();
    private Context mContext;
    /**
     * The values are player ids; they are joined in removePlayers and matched against
     * FollowedPlayer.getId() when a removal finishes. The int keys are set by the caller.
     */
    private SparseArray<String> checkedItems = new SparseArray<>();
    private boolean editMode;

    /**
     * Replaced whole by each load result, so it can be null or empty after a load.
     */
    private ArrayList<FollowedPlayer> players;

    public FollowedPlayersPresenter(Context context) {
        mContext = context;
    }

    public SparseArray<String> getCheckedItems() {
        return checkedItems;
    }

    public void setCheckedItems(SparseArray<String> checkedItems) {
        this.checkedItems = checkedItems;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public ArrayList<FollowedPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<FollowedPlayer> players) {
        this.players = players;
    }

    public void loadFollowedPlayers() {
        // Recorded before the request starts so that retryLastFailedRequest repeats a load if this
        // request fails.
        mCurrentRequest = RequestType.LOAD_MY_FOLLOWED_PLAYERS;
        getViewState().startLoadFollowedPlayers();
        String selectedSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        model.loadMyFollowedPlayers(mContext, selectedSport, this);
    }

    public void removePlayers() {
        mCurrentRequest = RequestType.REMOVE_FOLLOWED_PLAYERS;
        getViewState().startRemovePlayers();

        // Each id is followed by "!", trailing one included: values "12" and "40" give "12!40!".
        // An empty selection sends "".
        String deleteIds = "";

        for (int i = 0; i < checkedItems.size(); i++) {
            deleteIds += checkedItems.valueAt(i) + "!";
        }

        model.removeFollowedPlayer(mContext, deleteIds, this);
    }

    public void add() {
        Intent playersScreenActivity = new Intent(mContext, PlayersScreenActivity.class);
        playersScreenActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(playersScreenActivity);
    }

    /**
     * Only flips the flag; the view has to re-render itself.
     */
    public void edit() {
        editMode = !editMode;
    }

    public void onPlayerClick() {

    }

    public void enableDisableNotifications(boolean isEnable, String playerId) {
        // The outcome arrives through onNotificationsStateChanged. This method does not touch
        // mCurrentRequest.
        getViewState().startEnableDisableNotifications();
        if (isEnable) {
            model.enablePlayerNotifications(mContext, playerId, this);
        } else {
            model.disablePlayerNotifications(mContext, playerId, this);
        }
    }


    /**
     * Only a load or a removal can be repeated; any other value of mCurrentRequest falls through
     * the switch and does nothing.
     */
    public void retryLastFailedRequest() {
        switch (mCurrentRequest) {
            case LOAD_MY_FOLLOWED_PLAYERS:
                loadFollowedPlayers();
                break;

            case REMOVE_FOLLOWED_PLAYERS:
                removePlayers();

                break;
        }
    }


    private void finalizeRemovingFollowedPlayers() {
        // The order matters: checkedItems is read by both loops below and is cleared only after
        // them, once the reload has been requested.
        editMode = false;

        // Records the removed ids as unfollowed and raises the flag; NewsFeedPresenter's
        // needInvalidateFollowUnfollowItems reads both, so news feeds refresh their favorite marks.
        for (int i = 0; i < checkedItems.size(); i++) {
            FollowedUnfollowedPlayersDataHolder.getInstance().addPlayerId(checkedItems.valueAt(i), false);
        }
        SharedPreference.putData(mContext, SharedPreference.PREF_FOLLOW_INVALIDATE, "true");

        // Drops removed players from the local list right away, before the reload's result
        // replaces the list.
        for (Iterator<FollowedPlayer> iterator = players.iterator(); iterator.hasNext(); ) {
            FollowedPlayer player = iterator.next();
            // SparseArray.indexOfValue is a linear search over the checked values; a negative
            // result means the player was not selected.
            int index = checkedItems.indexOfValue(player.getId());
            if (index >= 0) {
                iterator.remove();
            }
        }

        loadFollowedPlayers();

        checkedItems.clear();
        getViewState().onFinilizedRemovingPlayers();
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String erroMessage, NetworkErrorEvent errorEvent) {
        // The base class handles the error first. The view then gets the inherited mErrorType, not
        // the errorType argument.
        super.onConnectionError(FeedItems, isMoreItems, errorType, erroMessage, errorEvent);

        getViewState().hideProgress();
        getViewState().failedApiRequest(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent errorEvent) {
        // Stored in the inherited mLastFailedEvent before the view is told about the failure.
        mLastFailedEvent = errorEvent;
        getViewState().hideProgress();
        getViewState().failedApiRequest(ErrorType.SERVER_ERROR, errorEvent);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent serverAlertEvent) {
        mLastFailedEvent = serverAlertEvent;
        getViewState().hideProgress();
        getViewState().failedApiRequest(ErrorType.SERVER_ALERT, serverAlertEvent);
    }

    @Subscribe
    public void onMyFollowedPlayersLoaded(MyFollowedPlayersLoaded playersLoadedEvent) {
        // Progress is hidden whatever the result, including a null list.
        getViewState().hideProgress();
        // A null or empty result replaces the previous players list too.
        this.players = playersLoadedEvent.getFollowedPlayers();
        if (playersLoadedEvent.getFollowedPlayers() == null || playersLoadedEvent.getFollowedPlayers().isEmpty()) {
            getViewState().emptyFollowedPlayers();
        } else {
            getViewState().successLoadFollowedPlayers();
        }
    }

    @Subscribe
    public void onRemovedFollowedPlayers(RemovedFollowedPlayerEvent playersRemovedEvent) {
        // A missing or unsuccessful response is ignored: no state changes and the view is not
        // told.
        if (playersRemovedEvent.getResponse() != null && playersRemovedEvent.getResponse().success) {
            // Runs first, so the view gets onFinilizedRemovingPlayers before onRemovedPlayers.
            finalizeRemovingFollowedPlayers();
            getViewState().onRemovedPlayers();
        }
    }

    @Subscribe
    public void onNotificationsStateChanged(NotificationsStateChangedEvent notificationsStateChangedEvent){
        getViewState().successEnableDisableNotifications(notificationsStateChangedEvent.isEnabled(), notificationsStateChangedEvent.getPlayerId());
    }
}
