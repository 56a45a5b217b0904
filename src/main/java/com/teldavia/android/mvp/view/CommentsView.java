/*
 * Declares the callbacks a comments screen receives for loading, posting and flagging comments and
 * for an empty comment list; the interface-level AddToEndSingleStrategy applies to each of these
 * methods, so each keeps one queued call for replay.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.PlayerComments;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface CommentsView extends BaseItemView
{
    void startLoadComments();

    void startPostComment();

    void startFlagUnflagComment(boolean flag);

    void successLoadComments(PlayerComments comments);

    void successPostComment(CommentItem comment);

    void successCommentFlagUnflag(boolean flag, String commentId);

    void onCommentEmpty();
}
