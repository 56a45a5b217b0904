/*
 * Holds a comment id set at construction and returns it from getCommentId.
 */
package com.teldavia.android.eventbus;

public class CommentFlagged {

    String commentId;

    public CommentFlagged(String commentId){
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }
}
