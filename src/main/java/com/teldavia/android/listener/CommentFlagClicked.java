package com.teldavia.android.listener;

/**
 * Told by the comments list when the flag button of a comment is clicked.
 */
public interface CommentFlagClicked {
    void onCommentFlagClicked(String commentId);
}
