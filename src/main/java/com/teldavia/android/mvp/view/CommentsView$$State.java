/*
 * Sits between a presenter and its CommentsView screens: each CommentsView call made on this
 * object is wrapped in a ViewCommand, queued in mViewCommands and forwarded to every view attached
 * at that moment. The queue outlives individual views, so a view that attaches later, or is
 * recreated, gets the queued commands replayed through restoreState. Every command is tagged with
 * its method name and uses AddToEndSingleStrategy, so the queue holds at most one command per
 * method, the most recent one, moved to the end. Each view's current-state set records which
 * commands it has already received, which is how a replay skips commands that view has already
 * seen.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;

import java.util.Iterator;
import java.util.Set;

public class CommentsView$$State extends MvpViewState<CommentsView> implements CommentsView {
    /**
     * Queue shared by all attached views; every method below passes its command through
     * beforeApply first, so the strategy can drop the older queued command that has the same tag.
     */
    private ViewCommands<CommentsView> mViewCommands = new ViewCommands();

    /**
     * Called while a view is being attached; currentState is that view's set of commands it has
     * already received, so reapply delivers only the queued commands missing from it, in queue
     * order, and each command's apply adds itself to the set.
     */
    public void restoreState(CommentsView view, Set<ViewCommand<CommentsView>> currentState) {
        if (!this.mViewCommands.isEmpty()) {
            this.mViewCommands.reapply(view, currentState);
        }
    }

    /**
     * Same sequence in every method below: build the command, queue it through beforeApply, then,
     * only if views are attached, mark it as applied in each view's state before calling the view,
     * and call afterApply once at the end.
     */
    public void startLoadComments() {
        CommentsView$$State.StartLoadCommentsCommand startLoadCommentsCommand = new CommentsView$$State.StartLoadCommentsCommand();
        // beforeApply runs even when no view is attached, so the command is kept and reaches a
        // view that attaches later through restoreState.
        this.mViewCommands.beforeApply(startLoadCommentsCommand);
        // mViews can be null or empty before any view attaches or after all have detached; the
        // call is then only queued, not delivered.
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                // Recording the command before invoking the view keeps a later restoreState from
                // delivering it to this same view a second time.
                this.getCurrentState(view).add(startLoadCommentsCommand);
                view.startLoadComments();
            }

            // Runs once after every attached view has been called, letting the strategy adjust the
            // queue after delivery is done.
            this.mViewCommands.afterApply(startLoadCommentsCommand);
        }

    }

    /**
     * Because the tag is the method name, a second startPostComment replaces the earlier queued
     * one instead of stacking up; a queued startLoadComments has a different tag and stays.
     */
    public void startPostComment() {
        CommentsView$$State.StartPostCommentCommand startPostCommentCommand = new CommentsView$$State.StartPostCommentCommand();
        this.mViewCommands.beforeApply(startPostCommentCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(startPostCommentCommand);
                view.startPostComment();
            }

            this.mViewCommands.afterApply(startPostCommentCommand);
        }

    }

    /**
     * The flag value travels inside the command so a replay calls the view with the same argument;
     * calling with true and then false leaves only the false command queued, since both share one
     * tag.
     */
    public void startFlagUnflagComment(boolean flag) {
        CommentsView$$State.StartFlagUnflagCommentCommand startFlagUnflagCommentCommand = new CommentsView$$State.StartFlagUnflagCommentCommand(flag);
        this.mViewCommands.beforeApply(startFlagUnflagCommentCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(startFlagUnflagCommentCommand);
                view.startFlagUnflagComment(flag);
            }

            this.mViewCommands.afterApply(startFlagUnflagCommentCommand);
        }

    }

    /**
     * The PlayerComments reference stays in the queued command until a newer successLoadComments
     * replaces it, so a reattached view is given the last loaded comments again.
     */
    public void successLoadComments(PlayerComments comments) {
        CommentsView$$State.SuccessLoadCommentsCommand successLoadCommentsCommand = new CommentsView$$State.SuccessLoadCommentsCommand(comments);
        this.mViewCommands.beforeApply(successLoadCommentsCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(successLoadCommentsCommand);
                view.successLoadComments(comments);
            }

            this.mViewCommands.afterApply(successLoadCommentsCommand);
        }

    }

    /**
     * Only the latest successfully posted comment is kept for replay; an earlier post's command is
     * dropped from the queue by the shared tag.
     */
    public void successPostComment(CommentItem comment) {
        CommentsView$$State.SuccessPostCommentCommand successPostCommentCommand = new CommentsView$$State.SuccessPostCommentCommand(comment);
        this.mViewCommands.beforeApply(successPostCommentCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(successPostCommentCommand);
                view.successPostComment(comment);
            }

            this.mViewCommands.afterApply(successPostCommentCommand);
        }

    }

    /**
     * Both values are captured, but the tag ignores commentId: flagging comment A and then comment
     * B leaves only B's result queued for replay.
     */
    public void successCommentFlagUnflag(boolean flagged, String commentId) {
        CommentsView$$State.SuccessCommentFlagUnflagCommand successCommentFlagUnflagCommand = new CommentsView$$State.SuccessCommentFlagUnflagCommand(flagged, commentId);
        this.mViewCommands.beforeApply(successCommentFlagUnflagCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(successCommentFlagUnflagCommand);
                view.successCommentFlagUnflag(flagged, commentId);
            }

            this.mViewCommands.afterApply(successCommentFlagUnflagCommand);
        }

    }

    /**
     * Its tag differs from successLoadComments, so it does not remove a queued load result; a new
     * view gets both, in the order they were last issued.
     */
    public void onCommentEmpty() {
        CommentsView$$State.OnCommentEmptyCommand onCommentEmptyCommand = new CommentsView$$State.OnCommentEmptyCommand();
        this.mViewCommands.beforeApply(onCommentEmptyCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(onCommentEmptyCommand);
                view.onCommentEmpty();
            }

            this.mViewCommands.afterApply(onCommentEmptyCommand);
        }

    }

    /**
     * Enable and disable requests use separate tags, so a start-enable and a start-disable command
     * can sit in the queue together and replay in the order they were last issued.
     */
    public void startEnablePlayerNotifications() {
        CommentsView$$State.StartEnablePlayerNotificationsCommand startEnablePlayerNotificationsCommand = new StartEnablePlayerNotificationsCommand();
        this.mViewCommands.beforeApply(startEnablePlayerNotificationsCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(startEnablePlayerNotificationsCommand);
                view.startEnablePlayerNotifications();
            }

            this.mViewCommands.afterApply(startEnablePlayerNotificationsCommand);
        }

    }

    public void startDisablePlayerNotifications() {
        CommentsView$$State.StartDisablePlayerNotificationsCommand startDisablePlayerNotificationsCommand = new StartDisablePlayerNotificationsCommand();
        this.mViewCommands.beforeApply(startDisablePlayerNotificationsCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(startDisablePlayerNotificationsCommand);
                view.startDisablePlayerNotifications();
            }

            this.mViewCommands.afterApply(startDisablePlayerNotificationsCommand);
        }

    }

    /**
     * enabled carries the outcome; a later call with either value replaces this command in the
     * queue.
     */
    public void successEnableDisableNotifications(boolean enabled) {
        CommentsView$$State.SuccessEnableDisableNotificationsCommand successEnableDisableNotificationsCommand = new SuccessEnableDisableNotificationsCommand(enabled);
        this.mViewCommands.beforeApply(successEnableDisableNotificationsCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(successEnableDisableNotificationsCommand);
                view.successEnableDisableNotifications(enabled);
            }

            this.mViewCommands.afterApply(successEnableDisableNotificationsCommand);
        }

    }

    /**
     * Request type, error type and server event are all kept in the command; only the latest
     * failure is replayed, and because later commands of other kinds do not remove it, a view
     * attaching afterwards still receives it.
     */
    public void failedApiRequest(RequestType type, ErrorType error, BaseServerEvent event) {
        CommentsView$$State.FailedApiRequestCommand failedApiRequestCommand = new FailedApiRequestCommand(type, error, event);
        this.mViewCommands.beforeApply(failedApiRequestCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(failedApiRequestCommand);
                view.failedApiRequest(type, error, event);
            }

            this.mViewCommands.afterApply(failedApiRequestCommand);
        }

    }

    /**
     * Stays queued after delivery, so a view that attaches later or is recreated is asked again,
     * until a newer askToLogin replaces it.
     */
    public void askToLogin() {
        CommentsView$$State.AskToLoginCommand askToLoginCommand = new AskToLoginCommand();
        this.mViewCommands.beforeApply(askToLoginCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(askToLoginCommand);
                view.askToLogin();
            }

            this.mViewCommands.afterApply(askToLoginCommand);
        }

    }

    /**
     * Like askToLogin, kept in the queue and replayed to each newly attached view until replaced
     * by a newer call.
     */
    public void askToMakePrediction() {
        CommentsView$$State.AskToMakePredictionCommand askToMakePredictionCommand = new AskToMakePredictionCommand();
        this.mViewCommands.beforeApply(askToMakePredictionCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(askToMakePredictionCommand);
                view.askToMakePrediction();
            }

            this.mViewCommands.afterApply(askToMakePredictionCommand);
        }

    }

    /**
     * Tagged separately from startPostComment and successPostComment, so it neither replaces nor
     * is replaced by them; replay follows the order of their last calls.
     */
    public void readyToPostComment() {
        CommentsView$$State.ReadyToPostCommentCommand readyToPostCommentCommand = new ReadyToPostCommentCommand();
        this.mViewCommands.beforeApply(readyToPostCommentCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(readyToPostCommentCommand);
                view.readyToPostComment();
            }

            this.mViewCommands.afterApply(readyToPostCommentCommand);
        }

    }

    /**
     * Has its own tag, so it does not remove a queued start command; a new view replays the start
     * command and hideProgress in the order they were last issued.
     */
    public void hideProgress() {
        CommentsView$$State.HideProgressCommand hideProgressCommand = new HideProgressCommand();
        this.mViewCommands.beforeApply(hideProgressCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<CommentsView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                CommentsView view = iterator.next();
                this.getCurrentState(view).add(hideProgressCommand);
                view.hideProgress();
            }

            this.mViewCommands.afterApply(hideProgressCommand);
        }

    }

    public class StartEnablePlayerNotificationsCommand extends ViewCommand<CommentsView> {
        StartEnablePlayerNotificationsCommand() {
            // The tag string has to be the same for every instance of one command kind, since
            // AddToEndSingleStrategy compares tags to find the older command to remove.
            super("startEnablePlayerNotifications", AddToEndSingleStrategy.class);
        }

        /**
         * Invoked during a restoreState replay: it calls the view, then adds itself to that view's
         * applied set through the enclosing CommentsView$$State, so the same view is not given it
         * again.
         */
        public void apply(CommentsView mvpView) {
            mvpView.startEnablePlayerNotifications();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
    public class StartDisablePlayerNotificationsCommand extends ViewCommand<CommentsView> {
        StartDisablePlayerNotificationsCommand() {
            super("startDisablePlayerNotifications", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            mvpView.startDisablePlayerNotifications();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SuccessEnableDisableNotificationsCommand extends ViewCommand<CommentsView>
    {
        /**
         * Final and fixed at construction, so every replay passes the view the same value the
         * presenter first sent.
         */
        public final boolean enabled;

        SuccessEnableDisableNotificationsCommand(boolean enabled) {
            super("successEnableDisableNotifications", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        public void apply(CommentsView mvpView) {
            mvpView.successEnableDisableNotifications(enabled);
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<CommentsView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            // Every command class below follows this pattern: call the matching view method with
            // the stored arguments, then record the command as applied for that view.
            mvpView.hideProgress();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ReadyToPostCommentCommand extends ViewCommand<CommentsView> {
        ReadyToPostCommentCommand() {
            super("readyToPostComment", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            mvpView.readyToPostComment();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class AskToMakePredictionCommand extends ViewCommand<CommentsView> {
        AskToMakePredictionCommand() {
            super("askToMakePrediction", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            mvpView.askToMakePrediction();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class AskToLoginCommand extends ViewCommand<CommentsView> {
        AskToLoginCommand() {
            super("askToLogin", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            mvpView.askToLogin();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class FailedApiRequestCommand extends ViewCommand<CommentsView> {
        public final RequestType type;
        public final ErrorType errorType;
        public final BaseServerEvent event;

        /**
         * All three arguments are stored unchanged and passed back to failedApiRequest in the same
         * order on replay.
         */
        FailedApiRequestCommand(RequestType type, ErrorType errorType, BaseServerEvent event) {
            super("failedApiRequest", AddToEndSingleStrategy.class);
            this.type = type;
            this.errorType = errorType;
            this.event = event;
        }

        public void apply(CommentsView mvpView) {
            mvpView.failedApiRequest(this.type, this.errorType, this.event);
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SuccessCommentFlagUnflagCommand extends ViewCommand<CommentsView> {
        /**
         * flagged and commentId are stored together so a replay reports the same result for the
         * same comment.
         */
        public final boolean flagged;
        public final String commentId;

        SuccessCommentFlagUnflagCommand(boolean flagged, String commentId) {
            super("successCommentFlagUnflag", AddToEndSingleStrategy.class);
            this.flagged = flagged;
            this.commentId = commentId;
        }

        public void apply(CommentsView mvpView) {
            mvpView.successCommentFlagUnflag(this.flagged, this.commentId);
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class OnCommentEmptyCommand extends ViewCommand<CommentsView> {
        OnCommentEmptyCommand() {
            super("onCommentEmpty", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            mvpView.onCommentEmpty();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SuccessPostCommentCommand extends ViewCommand<CommentsView> {
        /**
         * Holds the CommentItem reference for as long as this command stays queued.
         */
        public final CommentItem comment;

        SuccessPostCommentCommand(CommentItem comment) {
            super("successPostComment", AddToEndSingleStrategy.class);
            this.comment = comment;
        }

        public void apply(CommentsView mvpView) {
            mvpView.successPostComment(this.comment);
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SuccessLoadCommentsCommand extends ViewCommand<CommentsView> {
        /**
         * Holds the PlayerComments reference for as long as this command stays queued, which is
         * until the next successLoadComments.
         */
        public final PlayerComments comments;

        SuccessLoadCommentsCommand(PlayerComments comments) {
            super("successLoadComments", AddToEndSingleStrategy.class);
            this.comments = comments;
        }

        public void apply(CommentsView mvpView) {
            mvpView.successLoadComments(this.comments);
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class StartFlagUnflagCommentCommand extends ViewCommand<CommentsView> {
        /**
         * Mirrors the argument of startFlagUnflagComment so the replayed call matches the original
         * one.
         */
        public final boolean flag;

        StartFlagUnflagCommentCommand(boolean flag) {
            super("startFlagUnflagComment", AddToEndSingleStrategy.class);
            this.flag = flag;
        }

        public void apply(CommentsView mvpView) {
            mvpView.startFlagUnflagComment(this.flag);
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class StartPostCommentCommand extends ViewCommand<CommentsView> {
        StartPostCommentCommand() {
            super("startPostComment", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            mvpView.startPostComment();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class StartLoadCommentsCommand extends ViewCommand<CommentsView> {
        StartLoadCommentsCommand() {
            super("startLoadComments", AddToEndSingleStrategy.class);
        }

        public void apply(CommentsView mvpView) {
            mvpView.startLoadComments();
            CommentsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
