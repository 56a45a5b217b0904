/*
 * Drives a player's comment thread, optionally scoped to a news item. It covers loading pages,
 * posting, and flagging or unflagging comments. Each action sets mCurrentRequest, tells the view
 * it started, and calls the model with this presenter as callback. Results arrive as bus events,
 * and their handlers update the view. The last successful PlayerComments is cached for the getters
 * and the paging check. Callers own the paging fields (page, isLoading, isLastPage); the handlers
 * here never change them.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.eventbus.CommentFlagged;
import com.teldavia.android.eventbus.CommentPostedEvent;
import com.teldavia.android.eventbus.CommentUnflagged;
import com.teldavia.android.eventbus.PlayerCommentsLoaded;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.PlayerCommentsData;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.CommentsView;
import com.teldavia.android.utils.LoginUtils;

@InjectViewState
public class CommentsPresenter extends BaseItemPresenter<CommentsView> {

    private static String TAG = CommentsPresenter.class.getSimpleName();

    private PlayerComments mPlayerComments;
    private boolean isLastPage = false;
    private int page;
    private boolean isLoading;

    public CommentsPresenter(Context context) {
        super(context);
    }

    /**
     * This reads the page field, so callers set page first; the news item id is passed as null.
     */
    public void loadPlayerComments(String mPlayerId) {
        mCurrentRequest = RequestType.PLAYER_COMMENTS;
        getViewState().startLoadComments();
        model.loadPlayerComments(mContext, mPlayerId, null, String.valueOf(page), this);
    }

    /**
     * This uses the page argument, and the page field is left untouched.
     */
    public void loadPlayerCommentsForNewsItem(String mPlayerId,
                                              String newsItemId, int page) {
        mCurrentRequest = RequestType.PLAYER_COMMENTS;
        getViewState().startLoadComments();
        model.loadPlayerComments(mContext, mPlayerId, newsItemId, String.valueOf(page), this);
    }

    /**
     * The checks run in order: empty text, then login, and only then the request. A null
     * editTextText throws NullPointerException at isEmpty.
     */
    public void postComment(String mPlayerId, String editTextText) {
        if (editTextText.isEmpty()) {
            getViewState().onCommentEmpty();
        } else {
            if (!LoginUtils.isLoggedIn(mContext)) {
                getViewState().askToLogin();
            } else {
                mCurrentRequest = RequestType.POST_COMMENT;
                getViewState().startPostComment();
                model.postComment(mContext, mPlayerId, null, editTextText, this);
            }
        }
    }

    /**
     * Unlike postComment, this method has no empty-text or login check.
     */
    public void postCommentForNewsItem(String mPlayerId, String newsItemId, String editTextText) {
        mCurrentRequest = RequestType.POST_COMMENT;
        getViewState().startPostComment();
        model.postComment(mContext, mPlayerId, newsItemId, editTextText, this);
    }

    public void flagUnflagComment(String commentId, boolean isFlag) {
        if (!LoginUtils.isLoggedIn(mContext)) {
            getViewState().askToLogin();
        } else {
            mCurrentRequest = isFlag ? RequestType.FLAG : RequestType.UNFLAG;
            getViewState().startFlagUnflagComment(isFlag);
            if (isFlag) {
                model.flagComment(mContext, commentId, this);
            } else {
                model.unflagComment(mContext, commentId, this);
            }
        }
    }

    public PlayerComments getPlayerComments() {
        return mPlayerComments;
    }

    /**
     * This throws NullPointerException until a successful load has set mPlayerComments.
     */
    public PlayerCommentsData getPlayerCommentsData() {
        return mPlayerComments.playerCommentsData;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void increasePage() {
        this.page++;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    /**
     * Returns true only if page is at least 1, no load is running, the last page is not reached,
     * and trimmed nextItems is not "0". For example, page 2, not loading and nextItems " 0 " gives
     * false. With page 0, short-circuiting skips mPlayerComments; with page above 0 and nothing
     * loaded, the check throws NullPointerException.
     */
    public boolean canLoadNextPage() {
        return (page > 0 && !isLoading && !isLastPage
                && !("0".equals(mPlayerComments.playerCommentsData.nextItems.trim())));
    }

    @Subscribe
    public void onPlayerCommentsLoaded(PlayerCommentsLoaded e) {
        Log.d(TAG, "onPlayerCommentsLoaded");
        // Null or unsuccessful responses are dropped silently: the cache keeps its previous value,
        // and the view gets no call.
        if (e.getPlayerComments() != null && e.getPlayerComments().success) {
            mPlayerComments = e.getPlayerComments();
            getViewState().successLoadComments(mPlayerComments);
        }
    }

    @Subscribe
    public void onCommentPosted(CommentPostedEvent e) {
        Log.d(TAG, "onCommentPosted");
        if (e.getCommentItem() != null) {
            getViewState().successPostComment(e.getCommentItem());
        }
    }

    @Subscribe
    public void onCommentFlagged(CommentFlagged e) {
        // A flag result needs a non-null comment id, while the unflag handler below forwards the
        // id even if it is null.
        if (e != null && e.getCommentId() != null) {
            getViewState().successCommentFlagUnflag(true, e.getCommentId());
        }
    }

    @Subscribe
    public void onCommentUnflagged(CommentUnflagged e) {
        if (e != null) {
            getViewState().successCommentFlagUnflag(false, e.getCommentId());
        }
    }
}
