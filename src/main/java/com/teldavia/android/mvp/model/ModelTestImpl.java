/*
 * Implements Model with empty bodies, so no call reaches any service and the passed view is never
 * touched. Code that depends on the view being notified after a request receives nothing back when
 * this class is used in place of ModelImpl.
 */
package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.ui.activity.IPlayerLineView;

/**
 * Holds no state, so its instances are interchangeable and need no setup.
 */
public class ModelTestImpl implements Model {

    /**
     * Login neither succeeds nor fails: the email and password are ignored, and nothing is
     * reported to the view.
     */
    @Override
    public void login(Context context, String email, String password, IPlayerLineView view) {

    }

    @Override
    public void signUp(Context context, String username, String email, String password, IPlayerLineView loginView) {

    }

    @Override
    public void loadNewsList(Context context, String sport, String page, String excludedSources, IPlayerLineView view) {

    }

    @Override
    public void loadSubNewsList(Context context, String sport, String page, String excludedSources, String objId, IPlayerLineView view) {

    }

    @Override
    public void loadFavoriteNewsList(Context context, String sport, String page, String excludedSources, String objId, IPlayerLineView view) {

    }

    /**
     * The profile load returns without producing any profile, so nothing for that user id reaches
     * the view.
     */
    @Override
    public void loadUserProfile(Context context, String userId, IPlayerLineView view) {

    }

    @Override
    public void loadPlayers(Context context, String selectedSport, boolean reload, IPlayerLineView view) {

    }

    @Override
    public void loadLines(Context context, String selectedSport, String gameRange, IPlayerLineView view) {

    }

    @Override
    public void loadExperts(Context context, String selectedSport, String gameRange, IPlayerLineView loginView) {

    }

    @Override
    public void loadMyFollowedPlayers(Context context, String selectedSport, IPlayerLineView view) {

    }

    @Override
    public void removeFollowedPlayer(Context context, String playerIds, IPlayerLineView view) {

    }

    @Override
    public void enablePlayerNotifications(Context context, String playerIds, IPlayerLineView view) {

    }

    @Override
    public void disablePlayerNotifications(Context context, String playerIds, IPlayerLineView view) {

    }

    /**
     * Paging arguments such as nextPageNumber are ignored, so repeated calls have no effect each
     * time.
     */
    @Override
    public void loadPlayerComments(Context context, String playerId, String newsItemId, String nextPageNumber, IPlayerLineView view) {

    }

    @Override
    public void flagComment(Context context, String commentId, IPlayerLineView view) {

    }

    @Override
    public void unflagComment(Context context, String commentId, IPlayerLineView view) {

    }

    @Override
    public void postComment(Context context, String playerId, String newsItemId, String comment, IPlayerLineView view) {

    }

    /**
     * The profile update writes nothing; none of its values, including the avatar path, is stored.
     */
    @Override
    public void updateUserProfile(Context context, String username, String firstName, String lastName, String city, String state,
            String country,
            String userAvatarPath, IPlayerLineView view) {

    }
}
