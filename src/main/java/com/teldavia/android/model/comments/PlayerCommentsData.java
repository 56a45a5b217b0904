package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "data" object of playercomments. The comment users are not in the JSON; they are derived
 * from the comments after parsing.
 */
public class PlayerCommentsData {
    @SerializedName("comments")
    public ArrayList<CommentItem> comments;

    @SerializedName("next_items")
    public String nextItems;

    private ArrayList<CommentUser> mCommentUsers;

    public ArrayList<CommentUser> getCommentUsers() {
        return mCommentUsers;
    }

    public void setCommentUsers(ArrayList<CommentUser> commentUsers) {
        mCommentUsers = commentUsers;
    }
}
