/*
 * User record built once from a name, an id and an avatar, with no setters. Two users count as
 * equal when their usernames match.
 */
package com.teldavia.android.model.comments;

public class CommentUser {
    private String mUsername;
    private String mUserId;
    private String mUserAvatar;

    public CommentUser(String username, String id, String userAvatar) {
        mUsername = username;
        mUserId = id;
        mUserAvatar = userAvatar;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object != null && object instanceof CommentUser) {
            // Ids and avatars are ignored here. If this user's username is null, the call throws
            // NullPointerException.
            equals = getUsername().equals(((CommentUser) object).getUsername());
        }
        return equals;
    }

    @Override
    public String toString() {
        return getUsername();
    }
}
