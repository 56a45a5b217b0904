/*
 * Plain comment group that adds nothing to the base.
 */
package com.teldavia.android.model.comments.grouping;

public class CommentGroup extends BaseCommentGroup {
    public CommentGroup(int id, String dateOfCreation, String title) {
        super(id, dateOfCreation, title);
    }
}
