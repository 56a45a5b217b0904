package com.teldavia.android.model;

/**
 * Response of flagcomment / unflagcomment. The comment id is not in the JSON; the service sets it
 * from the request so the event can name the comment.
 */
public class FlagUnflagResponse extends BaseResponseItem {
    private String commentId;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
