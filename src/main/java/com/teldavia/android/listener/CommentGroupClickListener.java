package com.teldavia.android.listener;

/**
 * Told by the comments list when a comment group is clicked; receives the group's news item id.
 */
public interface CommentGroupClickListener {
    void onCommentGroupClick(String selectedCommentItem);
}
