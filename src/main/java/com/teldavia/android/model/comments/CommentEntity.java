package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

/**
 * A user mentioned in a comment. pos_start is kept as text: "false" means no position, otherwise
 * it is the index of the mention in the comment.
 */
public class CommentEntity {
    @SerializedName("username")
    private String username;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_avatar")
    private String userAvatar;

    @SerializedName("pos_start")
    private String posStart;

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getPosStart() {
        return posStart;
    }
}
