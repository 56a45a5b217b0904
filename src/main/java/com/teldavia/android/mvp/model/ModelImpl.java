/*
 * Implements Model by forwarding each call straight to a static method of PlayerlineService,
 * passing the context, the arguments and the view through unchanged. It holds no state and does no
 * checking, so null or empty arguments reach the service as given, and any result or error that
 * reaches the view comes from the service, not from this class. Several parameter names differ
 * from Model's, and a few calls pass arguments to the service in a different order. Java binds
 * arguments by position, so those orders must be kept when editing.
 */
package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.ui.activity.IPlayerLineView;

public class ModelImpl implements Model {

    @Override
    public void login(Context context, String email, String password, IPlayerLineView view) {
        PlayerlineService.login(context, email, password, view);
    }

    @Override
    public void signUp(Context context, String username, String email, String password, IPlayerLineView loginView) {
        // Sign-up maps onto the service's register call.
        PlayerlineService.register(context, username, email, password, loginView);
    }

    @Override
    public void loadNewsList(Context context, String sport, String start, String excludingNewsItemIds, IPlayerLineView view) {
        // Model names these parameters page and excludedSources, while here they are start and
        // excludingNewsItemIds; they are the same positional values.
        PlayerlineService.getNewsList(context, sport, start, excludingNewsItemIds, view);
    }

    @Override
    public void loadSubNewsList(Context context, String sport, String start, String excludingNewsItemIds, String objId, IPlayerLineView view) {
        // The service takes objId before excludingNewsItemIds, the reverse of this method's order,
        // so swapping these two arguments would send each value into the other's slot.
        PlayerlineService.getSubNewsList(context, sport, start, objId, excludingNewsItemIds, view);
    }

    @Override
    public void loadFavoriteNewsList(Context context, String sport, String start, String excludingNewsItemIds, String objId, IPlayerLineView view) {
        // Here the service takes excludingNewsItemIds before objId, which matches this method's
        // order, unlike getSubNewsList above.
        PlayerlineService.getFollowedNewsList(context, sport, start, excludingNewsItemIds, objId, view);
    }

    @Override
    public void loadUserProfile(Context context, String userId, IPlayerLineView view) {
        PlayerlineService.getUserProfile(context, userId, view);
    }

    @Override
    public void loadPlayers(Context context, String selectedSport, boolean reload, IPlayerLineView view) {
        // In the service's parameters, the view comes before reload.
        PlayerlineService.getPlayers(context, selectedSport, view, reload);
    }

    @Override
    public void loadLines(Context context, String selectedSport, String gameRange, IPlayerLineView view) {
        PlayerlineService.getLines(context, selectedSport, gameRange, view);
    }

    @Override
    public void loadExperts(Context context, String selectedSport, String gameRange, IPlayerLineView loginView) {
        PlayerlineService.getExperts(context, selectedSport, gameRange, loginView);
    }

    @Override
    public void loadMyFollowedPlayers(Context context, String selectedSport, IPlayerLineView view) {
        PlayerlineService.getMyFollowedPlayers(context, selectedSport, view);
    }

    @Override
    public void removeFollowedPlayer(Context context, String playerIds, IPlayerLineView view) {
        PlayerlineService.removeFollowedPlayer(context, playerIds, view);
    }

    @Override
    public void enablePlayerNotifications(Context context, String playerIds, IPlayerLineView view) {
        PlayerlineService.enablePlayerNotifications(context, playerIds, view);
    }

    @Override
    public void disablePlayerNotifications(Context context, String playerIds, IPlayerLineView view) {
        PlayerlineService.disablePlayerNotifications(context, playerIds, view);
    }

    @Override
    public void loadPlayerComments(Context context, String playerId, String newsItemId, String nextPageNumber, IPlayerLineView view) {
        PlayerlineService.getPlayerComments(context, playerId, newsItemId, nextPageNumber, view);
    }

    @Override
    public void flagComment(Context context, String commentId, IPlayerLineView view) {
        PlayerlineService.flagComment(context, commentId, view);
    }

    @Override
    public void unflagComment(Context context, String commentId, IPlayerLineView view) {
        PlayerlineService.unflagComment(context, commentId, view);
    }

    @Override
    public void postComment(Context context, String playerId, String newsItemId, String comment, IPlayerLineView view) {
        PlayerlineService.postComment(context, playerId, newsItemId, comment, view);
    }

    @Override
    public void updateUserProfile(Context context, String username, String firstName, String lastName, String city, String state,
            String country,
            String userAvatarPath, IPlayerLineView view) {
        // All seven profile values, including the avatar path, go through in Model's order,
        // followed by the view.
        PlayerlineService.updateUserProfile(context, username, firstName, lastName, city, state, country, userAvatarPath, view);
    }
}
