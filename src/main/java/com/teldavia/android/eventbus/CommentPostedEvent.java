/*
 * Wraps a CommentItem given at construction and hands the same reference back from getCommentItem,
 * adding nothing else.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.comments.CommentItem;

public class CommentPostedEvent {

    private CommentItem commentItem;

    public CommentPostedEvent(CommentItem commentItem){
        this.commentItem = commentItem;
    }

    public CommentItem getCommentItem() {
        return commentItem;
    }
}
