/*
 * Container for comments under one id, creation date string and title, with equality by id and
 * ordering by date. Comments are kept in insertion order or placed at a given index. getComments
 * returns the live list, so changes made through it change the group.
 */
package com.teldavia.android.model.comments.grouping;

import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class BaseCommentGroup implements Comparable<BaseCommentGroup> {
    protected ArrayList<CommentItem> mComments;
    protected int mId;
    protected String mDateOfCreation;
    protected String mTitle;

    public BaseCommentGroup(int id, String dateOfCreation, String title) {
        mComments = new ArrayList<>();
        mId = id;
        mDateOfCreation = dateOfCreation;
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public String getDateOfCreation() {
        return mDateOfCreation;
    }

    public String getTitle() {
        return mTitle;
    }

    public void addComment(CommentItem commentItem) {
        mComments.add(commentItem);
    }

    /**
     * The index must lie between 0 and size inclusive, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addComment(CommentItem commentItem, int index) {
        mComments.add(index, commentItem);
    }

    /**
     * Relies on CommentItem.equals, which matches by numeric id, so a stored "007" is found when
     * searching with a different object whose id is "7".
     */
    public boolean containsComment(CommentItem commentItem) {
        return mComments.contains(commentItem);
    }

    public ArrayList<CommentItem> getComments() {
        return mComments;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Only the id counts, so a CommentGroup and a GeneralCommentGroup with the same id are
        // equal.
        if (object instanceof BaseCommentGroup) {
            BaseCommentGroup commentGroup = (BaseCommentGroup) object;
            if (commentGroup.getId() == getId()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int compareTo(BaseCommentGroup another) {
        Date objOneCreationDate = Utils.stringToDate(getDateOfCreation());
        Date objTwoCreationDate = Utils.stringToDate(another.getDateOfCreation());
        // Newest first: the argument's date is compared with this one's, so a later-dated group
        // sorts before an earlier one.
        return objTwoCreationDate.compareTo(objOneCreationDate);
    }
}
