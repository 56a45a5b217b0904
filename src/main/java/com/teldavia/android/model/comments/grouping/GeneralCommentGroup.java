/*
 * Subtype for general comments; equality still comes from the id.
 */
package com.teldavia.android.model.comments.grouping;

public class GeneralCommentGroup extends BaseCommentGroup {
    public GeneralCommentGroup(int id, String dateOfCreation, String title) {
        super(id, dateOfCreation, title);
    }
}
