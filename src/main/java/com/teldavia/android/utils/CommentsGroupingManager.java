package com.teldavia.android.utils;

import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.grouping.BaseCommentGroup;
import com.teldavia.android.model.comments.grouping.CommentGroup;
import com.teldavia.android.model.comments.grouping.GeneralCommentGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Helper class, that is used to process list of received comments, and to divide them on groups.
 */
public class CommentsGroupingManager {

    private final String TAG = CommentsGroupingManager.class.getSimpleName();

    private ArrayList<BaseCommentGroup> allCommentGroupsList = new ArrayList<>();
    private ArrayList<BaseCommentGroup> groupsList = new ArrayList<>();
    private ArrayList<CommentItem> generalCommentsList = new ArrayList<>();
    private ArrayList<CommentItem> ownComments = new ArrayList<>();
    private ArrayList<CommentItem> comments;

    public CommentsGroupingManager(ArrayList<CommentItem> pComments) {
        this.comments = pComments;
    }

    /**
     * @return sorted list of {@link com.teldavia.android.model.comments.grouping.BaseCommentGroup} entries
     */
    public ArrayList<BaseCommentGroup> getGroupedComments(String newsItemId) {
        // A null list gives an empty result.
        if (comments == null) {
            return groupsList;
        }

        addCommentsToCommentGroups(newsItemId);
        // With no news item id, general comments are collected but never inserted into groupsList.
        if (newsItemId == null) {
            populateCommentGroups();
            return groupsList;
        }

        insertGeneralComments();
        populateCommentGroups();
        return groupsList;
    }

    private void addCommentsToCommentGroups(String newsItemId) {
        for (CommentItem commentItem : comments) {
            // newsItemId must parse as an integer, otherwise NumberFormatException is thrown.
            CommentGroup commentGroup = new CommentGroup(
                    Integer.parseInt(commentItem.newsItemId),
                    commentItem.newsItemCreatedDate, commentItem.newsItemTitle);
            // Comments on the news item passed in go to ownComments and get no group; id 0 becomes
            // a general comment; negative ids are dropped.
            if (commentGroup.getId() > 0) {
                if (newsItemId != null && commentItem.newsItemId.equals(newsItemId)) {
                    ownComments.add(commentItem);
                } else if (!allCommentGroupsList.contains(commentGroup)) {
                    groupsList.add(commentGroup);
                    allCommentGroupsList.add(commentGroup);
                }
            } else if (Integer.parseInt(commentItem.newsItemId) == 0) {
                generalCommentsList.add(buildGeneralComment(commentItem));
            }
        }

        // insertGeneralComments walks this order and puts each general comment before the first
        // group dated earlier than it, so sorting must happen before insertion.
        Collections.sort(groupsList);
    }

    private void populateCommentGroups() {
        for (BaseCommentGroup commentGroup : groupsList) {
            if (commentGroup instanceof CommentGroup) {
                for (CommentItem commentItem : comments) {
                    if (Integer.parseInt(commentItem.newsItemId) == commentGroup.getId() &&
                            !commentGroup.containsComment(commentItem)) {
                        commentGroup.addComment(commentItem);
                    }
                }
            }
        }
    }

    private void insertGeneralComments() {
        for (CommentItem generalComment : generalCommentsList) {
            /* Find the first group whose creation date is earlier than the date of current comment */
            int indexOfNextGroup = -1;
            Date generalCommentDate = Utils.stringToDate(generalComment.postDate);
            for (int i = 0; i < groupsList.size(); i++) {
                BaseCommentGroup baseGroup = groupsList.get(i);
                Date groupDate = Utils.stringToDate(baseGroup.getDateOfCreation());
                /** int compareTo method: value 0 if time == anotherTime;
                 * a negative value if time < anotherTime;
                 * or a positive value if time > anotherTime.
                 * */
                if (groupDate.compareTo(generalCommentDate) == -1) {
                    indexOfNextGroup = i;
                    break;
                }
            }

            int indexToPutNewGeneralComment;
            int indexToInsertNewGeneralGroup;

            // Example with groups at times t5, t3, t1 and a comment at t4: the next group is at
            // index 1, the previous one at index 0. No earlier group means the comment goes last;
            // on an empty list the -1 index is guarded below.
            if (indexOfNextGroup < 0) {
                indexToPutNewGeneralComment = groupsList.size() - 1;
                indexToInsertNewGeneralGroup = groupsList.size();
            } else if (indexOfNextGroup == 0) {
                // The first group is already earlier, so the comment is newest and goes in front
                // with no previous group.
                indexToPutNewGeneralComment = -1;
                indexToInsertNewGeneralGroup = 0;
            } else {
                indexToPutNewGeneralComment = indexOfNextGroup - 1;
                indexToInsertNewGeneralGroup = indexOfNextGroup;
            }

            /* If the previous group is a general group, the comment is added to it, otherwise a new
             * general group is created and inserted at indexToInsertNewGeneralGroup
             * */
            BaseCommentGroup foundedGroup = null;
            if (indexToPutNewGeneralComment != -1 && !groupsList.isEmpty()) {
                foundedGroup = groupsList.get(indexToPutNewGeneralComment);
            }
            // Consecutive general comments merge into one GeneralCommentGroup.
            if (foundedGroup != null && foundedGroup instanceof GeneralCommentGroup) {
                foundedGroup.addComment(generalComment);
            } else {
                GeneralCommentGroup newlyCreatedGeneralGroup = new GeneralCommentGroup(
                        Integer.parseInt(generalComment.newsItemId), generalComment.postDate, generalComment.newsItemTitle);
                newlyCreatedGeneralGroup.addComment(generalComment);
                groupsList.add(indexToInsertNewGeneralGroup, newlyCreatedGeneralGroup);
            }
        }
    }

    public ArrayList<CommentItem> getOwnComments() {
        return ownComments;
    }

    public ArrayList<CommentItem> getGeneralCommentsList() {
        return generalCommentsList;
    }

    public ArrayList<BaseCommentGroup> getGroupsList() {
        return groupsList;
    }

    /** Copies a {@link CommentItem} that has news item id 0 and tags the copy as general comment
     * @param commentItem {@link CommentItem} that has to be copied
     * @return tagged copy of {@link CommentItem}
     */
    private CommentItem buildGeneralComment(CommentItem commentItem) {
        // A copy is made so the item in comments stays untagged.
        CommentItem generalComment = new CommentItem(commentItem);
        generalComment.isPro = commentItem.isPro;
        generalComment.setGeneralComment(true);
        return generalComment;
    }
}
