/*
 * Declares the data operations the presenter layer can request: login and sign-up, news feeds,
 * players, lines, experts, followed players and their notifications, comments and profile updates.
 * Every method returns void and takes an IPlayerLineView, so whatever a call produces has to reach
 * the caller through that view rather than through a return value. ModelImpl forwards each call to
 * PlayerlineService, and ModelTestImpl does nothing.
 */
package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.ui.activity.IPlayerLineView;

public interface Model {
    void login(Context context, String email, String password, IPlayerLineView view);

    void signUp(Context context, String username, String email, String password, IPlayerLineView loginView);

    void loadNewsList(Context context, String sport, String page, String excludedSources, IPlayerLineView view);

    /**
     * The parameter order is sport, page, excluded sources, then position; implementations receive
     * these by position, not by name.
     */
    void loadSubNewsList(Context context, String sport, String page, String excludedSources, String position, IPlayerLineView view);

    void loadFavoriteNewsList(Context context, String sport, String page, String excludedSources, String postPosition, IPlayerLineView view);

    void loadUserProfile(Context context, String userId, IPlayerLineView view);

    /**
     * reload is passed through to the service unchanged, and its effect is decided there.
     */
    void loadPlayers(Context context, String selectedSport, boolean reload, IPlayerLineView view);

    void loadLines(Context context, String selectedSport, String gameRange, IPlayerLineView view);

    void loadExperts(Context context, String selectedSport, String gameRange, IPlayerLineView loginView);

    void loadMyFollowedPlayers(Context context, String selectedSport, IPlayerLineView view);

    /**
     * If several ids are sent, they must already be combined into this one String.
     */
    void removeFollowedPlayer(Context context, String playerIds, IPlayerLineView view);

    void enablePlayerNotifications(Context context, String playerIds, IPlayerLineView view);

    void disablePlayerNotifications(Context context, String playerIds, IPlayerLineView view);

    void loadPlayerComments(Context context, String playerId, String newsItemId, String nextPageNumber, IPlayerLineView view);

    void flagComment(Context context, String commentId, IPlayerLineView view);

    void unflagComment(Context context, String commentId, IPlayerLineView view);

    void postComment(Context context, String playerId, String newsItemId, String comment, IPlayerLineView view);

    void updateUserProfile(Context context, String username, String firstName, String lastName, String city, String state, String country,
                           String userAvatarPath, IPlayerLineView view);
}
