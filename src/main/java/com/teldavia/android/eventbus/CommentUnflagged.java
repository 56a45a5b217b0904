/*
 * Holds one comment id, set by the constructor and read through getCommentId.
 */
package com.teldavia.android.eventbus;

public class CommentUnflagged {

    String commentId;

    public CommentUnflagged(String commentId){
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }
}
