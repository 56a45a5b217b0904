/*
 * Loads the player list for the sport saved under "SPORT_ITEM", keeps it sorted by last name, and
 * keeps a second filtered list that the search rebuilds and the view reads through
 * getFilteredPlayers. Load results and errors arrive as bus events or through the connection-error
 * callback and are passed on to the view. Tapping a player logs a Flurry event and opens that
 * player's profile screen.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;

import com.arellomobile.mvp.InjectViewState;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.PlayersLoaded;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.PlayersScreenView;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@InjectViewState
public class PlayersScreenPresenter extends BasePresenter<PlayersScreenView> {

    public static final int ET_FUZZ_VALUE = 80;

    private static final String TAG = PlayersScreenPresenter.class.getSimpleName();

    private ArrayList<Player> players = new ArrayList<>();
    private ArrayList<Player> filteredPlayers = new ArrayList<>();

    /**
     * Saved when loading starts so onPlayersLoaded can keep results for another sport out of the
     * list.
     */
    private String currentSport;

    private Context mContext;

    // Orders players by the last word of their name
    private Comparator<Player> comparator = new Comparator<Player>() {
        @Override
        public int compare(Player object1, Player object2) {
            // split drops trailing empty strings, so "Adam Brown " still yields "Brown"; "John
            // Smith" against "Adam Brown" compares "Smith" with "Brown" and puts Brown first.
            String[] names1 = object1.getName().split(" ");
            String lastName1 = names1[names1.length - 1];
            String[] names2 = object2.getName().split(" ");
            String lastName2 = names2[names2.length - 1];
            return lastName1.compareToIgnoreCase(lastName2);
        }
    };
    /**
     * Sorts by match count, highest first, so prefix matches come before other matches.
     */
    private Comparator<Player> filteredComparator = new Comparator<Player>() {
        @Override
        public int compare(Player object1, Player object2) {
            return object2.getMatchCount() - object1.getMatchCount();
        }
    };

    public PlayersScreenPresenter(Context context) {
        mContext = context;
    }

    public void loadPlayers(boolean needReload){
        getViewState().startLoadPlayers(needReload);
        // The sport is read again on each load, so a sport changed elsewhere takes effect on the
        // next call.
        currentSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        model.loadPlayers(mContext, currentSport, needReload, this);
    }

    public void processFilter(String searchString) {
        filteredPlayers.clear();
        // Matching ignores case using the default locale. A name starting with the search text
        // gets its count raised and is added; a name only containing it is added without a raise.
        // Example: "jo" adds "John Smith" and "Mojo Ray"; after the sort John comes first, and
        // since Collections.sort is stable each group keeps its last-name order.
        if( players.size() > 0 &&  searchString.length() > 0) {
            for(Player player: players) {
                player.resetMatchCount();
                if (player.getName().toLowerCase().startsWith(searchString.toLowerCase())) { player.incrementMatchCount(); }
                if (player.getMatchCount() > 0) { filteredPlayers.add(player); }
                if (player.getName().toLowerCase().contains(searchString.toLowerCase())) { if (!filteredPlayers.contains(player)) { filteredPlayers.add(player); } }
            }
            Collections.sort(filteredPlayers, filteredComparator);
            getViewState().filterPerformed(true);
        }
        else {
            // No players or an empty search resets the filtered list to the full list and tells
            // the view no filter is active.
            filteredPlayers.addAll(players);
            getViewState().filterPerformed(false);
        }
    }

    public void onItemClick(Player player) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("Screen", "Players Screen");
        eventMap.put("ListItem", player.getName());
        FlurryAgent.logEvent("Click", eventMap);

        Intent intent = new Intent(mContext, PlayerProfileItemActivity.class);
        intent.putExtra("FROM_ACTIVITY", 3);
        intent.putExtra("SELECTED_PLAYER_ITEM", player.getId());
        intent.putExtra("SELECTED_PLAYER_NAME", player.getName());
        mContext.startActivity(intent);
    }

    public void trackPlayerListView() {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mContext);
        Map<String, String> trackingParams = new HashMap<>();
        trackingParams.put("sport", currentSport);
        plTrackingHelper.trackContentView("PlayerList", trackingParams);
    }

    /**
     * Returns the live list, so a caller's changes affect what onPlayersLoaded clears and refills.
     */
    public ArrayList<Player> getPlayers() {
        return players;
    }

    /**
     * Replaces the list reference; filteredPlayers is not rebuilt until the next filter or load.
     */
    public void setPlayers(ArrayList<Player> players) {
        this.players = players;
    }

    public ArrayList<Player> getFilteredPlayers() {
        return filteredPlayers;
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        // Overrides whatever error type the base call set, so any connection error is shown as no
        // internet.
        mErrorType = ErrorType.NO_INTERNET;
        mLastFailedEvent = errorEvent;
        getViewState().hideProgress();
        getViewState().failedLoadPlayers(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        // No URL check is made, so any NetworkErrorEvent delivered here fails the player list.
        mErrorType = ErrorType.SERVER_ERROR;
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadPlayers(mErrorType, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        mErrorType = ErrorType.SERVER_ALERT;
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadPlayers(mErrorType, event);
    }

    @Subscribe
    public void onPlayersLoaded(PlayersLoaded event) {
        // A null or empty result does nothing, so the progress stays shown.
        if(event.getPlayers() != null && !event.getPlayers().isEmpty()) {
            // A result for another sport leaves players as it was, but the code below still sorts
            // it and refreshes the view.
            if (event.getSportType().equals(currentSport)) {
                if (!players.isEmpty()) {
                    players.clear();
                }
                players.addAll(event.getPlayers());
            }
            if (players.isEmpty()) {
                getViewState().showPlayersEmptyView();
            } else {
                // Sorting here gives processFilter its base order.
                Collections.sort(players, comparator);
                if (!filteredPlayers.isEmpty()) {
                    filteredPlayers.clear();
                }
                filteredPlayers.addAll(players);
                getViewState().hideProgress();
                getViewState().successLoadPlayers();
            }
        }
    }
}
