package com.teldavia.android.mvp.utils;

/**
 * The request a presenter last started, so a failure or a retry can be matched to it.
 */
public enum RequestType {
    NEWS_ITEM_REQUEST,
    PREDICT_LINE,
    POST_COMMENT,
    FOLLOW,
    UNFOLLOW,
    PLAYER_COMMENTS,
    FLAG,
    UNFLAG,
    LOAD_MY_FOLLOWED_PLAYERS,
    REMOVE_FOLLOWED_PLAYERS,
    NEWS_FEED,
    PLAYER_PROFILE,
    PLAYER_NEWS
}
