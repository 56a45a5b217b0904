/*
 * Records each call made to a PlayerProfileView as a command object and forwards it to every
 * attached view, so that a view which attaches or re-attaches later can be brought up to date.
 * Each interface method builds its command and hands it to the shared mViewCommands queue through
 * beforeApply. If views are attached, it then marks the command in each view's current-state set,
 * invokes the matching view method and calls afterApply. The strategy class given to each command
 * decides what the queue keeps: AddToEndSingleStrategy keeps only the newest command of that kind,
 * while SkipStrategy commands reach only views attached at call time. restoreState replays the
 * queue, and each command's apply records itself in that view's state so it is not replayed twice.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;

import java.util.ArrayList;
import java.util.Set;

/**
 * Serves as both the view interface seen by callers and the holder of replayable state; calls are
 * fanned out to the views that MvpViewState keeps in mViews.
 */
public class PlayerProfileView$$State extends MvpViewState<PlayerProfileView> implements PlayerProfileView {

    /**
     * Stores a readyToPostComment call for replay. The string passed to super is the command's
     * tag, and AddToEndSingleStrategy drops any earlier queued command of this class when a new
     * one is queued.
     */
    public class ReadyToPostCommentCommand extends ViewCommand<PlayerProfileView> {
        ReadyToPostCommentCommand() {
            super("readyToPostComment", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.readyToPostComment();

            // Recording the command after the call means a later restoreState for this same view
            // skips it instead of invoking readyToPostComment a second time.
            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class AskToMakePredictionCommand extends ViewCommand<PlayerProfileView> {
        AskToMakePredictionCommand() {
            super("askToMakePrediction", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.askToMakePrediction();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class AskToLoginCommand extends ViewCommand<PlayerProfileView> {
        AskToLoginCommand() {
            super("askToLogin", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.askToLogin();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<PlayerProfileView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.hideProgress();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * All three arguments are kept in final fields so that a replay gives the view the same
     * request type, error type and event as the original call. Because only the latest command of
     * this class is queued, two failures in a row replay just the second one.
     */
    public class FailedApiRequestCommand extends ViewCommand<PlayerProfileView> {
        public final RequestType type;
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedApiRequestCommand(RequestType type, ErrorType errorType, BaseServerEvent event) {
            super("failedApiRequest", AddToEndSingleStrategy.class);
            this.type = type;
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.failedApiRequest(type, errorType, event);

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Example: successEnableDisableNotifications(true) followed by
     * successEnableDisableNotifications(false) leaves only the false command queued, so a view
     * attaching afterward is replayed enabled set to false.
     */
    public class SuccessEnableDisableNotificationsCommand extends ViewCommand<PlayerProfileView> {
        public final boolean enabled;

        SuccessEnableDisableNotificationsCommand(boolean enabled) {
            super("successEnableDisableNotifications", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.successEnableDisableNotifications(enabled);

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class StartDisablePlayerNotificationsCommand extends ViewCommand<PlayerProfileView> {
        StartDisablePlayerNotificationsCommand() {
            super("startDisablePlayerNotifications", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.startDisablePlayerNotifications();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class StartEnablePlayerNotificationsCommand extends ViewCommand<PlayerProfileView> {
        StartEnablePlayerNotificationsCommand() {
            super("startEnablePlayerNotifications", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.startEnablePlayerNotifications();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProRequiredDialogCommand extends ViewCommand<PlayerProfileView> {
        ShowProRequiredDialogCommand() {
            super("showProRequiredDialog", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.showProRequiredDialog();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * SkipStrategy keeps this out of the replay queue. Only views attached when
     * successFollowUnfollow is called receive it, and restoreState never repeats it.
     */
    public class SuccessFollowUnfollowCommand extends ViewCommand<PlayerProfileView> {
        public final boolean follow;

        SuccessFollowUnfollowCommand(boolean follow) {
            super("successFollowUnfollow", SkipStrategy.class);
            this.follow = follow;
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.successFollowUnfollow(follow);

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the very list reference the caller passed, not a copy. Under SkipStrategy the news
     * reaches only views attached at call time.
     */
    public class SuccessLoadPlayerNewsCommand extends ViewCommand<PlayerProfileView> {
        public final ArrayList<NewsListItem> news;

        SuccessLoadPlayerNewsCommand(ArrayList<NewsListItem> news) {
            super("successLoadPlayerNews", SkipStrategy.class);
            this.news = news;
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.successLoadPlayerNews(news);

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Not queued either, so a view attaching after this call receives no successLoadPlayerProfile.
     * Only the queued startLoadPlayerProfile command, if it is still held, is replayed to it.
     */
    public class SuccessLoadPlayerProfileCommand extends ViewCommand<PlayerProfileView> {
        SuccessLoadPlayerProfileCommand() {
            super("successLoadPlayerProfile", SkipStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.successLoadPlayerProfile();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Example: startFollowUnfollow(true) then startFollowUnfollow(false) replaces the first queued
     * command, so a re-attached view is replayed only startFollowUnfollow(false).
     */
    public class StartFollowUnfollowCommand extends ViewCommand<PlayerProfileView> {
        public final boolean follow;

        StartFollowUnfollowCommand(boolean follow) {
            super("startFollowUnfollow", AddToEndSingleStrategy.class);
            this.follow = follow;
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.startFollowUnfollow(follow);

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class StartLoadPlayerNewsCommand extends ViewCommand<PlayerProfileView> {
        StartLoadPlayerNewsCommand() {
            super("startLoadPlayerNews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.startLoadPlayerNews();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class StartLoadPlayerProfileCommand extends ViewCommand<PlayerProfileView> {
        StartLoadPlayerProfileCommand() {
            super("startLoadPlayerProfile", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayerProfileView mvpView) {
            mvpView.startLoadPlayerProfile();

            PlayerProfileView$$State.this.getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Replay queue shared by every attached view. The base class's mViews and its per-view
     * current-state sets are the other state these methods read and change.
     */
    private ViewCommands<PlayerProfileView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(PlayerProfileView view, Set<ViewCommand<PlayerProfileView>> currentState) {
        // With nothing queued there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Replays queued commands to view in queue order, skipping any already in currentState;
        // the apply methods and the loops below keep that set filled.
        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void startLoadPlayerProfile() {
        StartLoadPlayerProfileCommand startLoadPlayerProfileCommand
                = new StartLoadPlayerProfileCommand();
        // Queues the command before the attached-view check, so it is stored even when no view is
        // attached and can be replayed on attach.
        mViewCommands.beforeApply(startLoadPlayerProfileCommand);

        // With no view attached the method returns before afterApply. The command stays wherever
        // beforeApply put it.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            // The command is marked before the view call, so this view's state already lists it
            // while startLoadPlayerProfile runs, and a later restoreState skips it for this view.
            getCurrentState(view).add(startLoadPlayerProfileCommand);
            view.startLoadPlayerProfile();
        }

        // Runs only after every attached view has received the call, giving the strategy its
        // post-delivery step.
        mViewCommands.afterApply(startLoadPlayerProfileCommand);
    }

    @Override
    public void startLoadPlayerNews() {
        StartLoadPlayerNewsCommand startLoadPlayerNewsCommand
                = new StartLoadPlayerNewsCommand();
        mViewCommands.beforeApply(startLoadPlayerNewsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(startLoadPlayerNewsCommand);
            view.startLoadPlayerNews();
        }

        mViewCommands.afterApply(startLoadPlayerNewsCommand);
    }

    @Override
    public void startFollowUnfollow(boolean follow) {
        StartFollowUnfollowCommand startFollowUnfollowCommand
                = new StartFollowUnfollowCommand(follow);
        // Replaces any earlier queued startFollowUnfollow, whatever its follow value, with this
        // one.
        mViewCommands.beforeApply(startFollowUnfollowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(startFollowUnfollowCommand);
            view.startFollowUnfollow(follow);
        }

        mViewCommands.afterApply(startFollowUnfollowCommand);
    }

    @Override
    public void successLoadPlayerProfile() {
        SuccessLoadPlayerProfileCommand successLoadPlayerProfileCommand
                = new SuccessLoadPlayerProfileCommand();
        // For a skip command this stores nothing. If no view is attached, the profile-loaded
        // signal is simply not delivered to anyone.
        mViewCommands.beforeApply(successLoadPlayerProfileCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(successLoadPlayerProfileCommand);
            view.successLoadPlayerProfile();
        }

        mViewCommands.afterApply(successLoadPlayerProfileCommand);
    }

    @Override
    public void successLoadPlayerNews(ArrayList<NewsListItem> news) {
        // The same news list instance is given to the command and to every view in the loop, so a
        // change one view makes to the list is visible to the others.
        SuccessLoadPlayerNewsCommand successLoadPlayerNewsCommand
                = new SuccessLoadPlayerNewsCommand(news);
        mViewCommands.beforeApply(successLoadPlayerNewsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(successLoadPlayerNewsCommand);
            view.successLoadPlayerNews(news);
        }

        mViewCommands.afterApply(successLoadPlayerNewsCommand);
    }

    @Override
    public void successFollowUnfollow(boolean follow) {
        SuccessFollowUnfollowCommand successFollowUnfollowCommand
                = new SuccessFollowUnfollowCommand(follow);
        // Like the other skip commands, a result arriving while no view is attached is lost rather
        // than kept for replay.
        mViewCommands.beforeApply(successFollowUnfollowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(successFollowUnfollowCommand);
            view.successFollowUnfollow(follow);
        }

        mViewCommands.afterApply(successFollowUnfollowCommand);
    }

    @Override
    public void showProRequiredDialog() {
        ShowProRequiredDialogCommand showProRequiredDialogCommand
                = new ShowProRequiredDialogCommand();
        // Queued as the newest dialog request, so a view attaching later is replayed
        // showProRequiredDialog once, even if the method was called several times.
        mViewCommands.beforeApply(showProRequiredDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(showProRequiredDialogCommand);
            view.showProRequiredDialog();
        }

        mViewCommands.afterApply(showProRequiredDialogCommand);
    }

    @Override
    public void startEnablePlayerNotifications() {
        StartEnablePlayerNotificationsCommand startEnablePlayerNotificationsCommand
                = new StartEnablePlayerNotificationsCommand();
        // The enable and disable starts are separate command classes, so the queue can hold one of
        // each at the same time.
        mViewCommands.beforeApply(startEnablePlayerNotificationsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(startEnablePlayerNotificationsCommand);
            view.startEnablePlayerNotifications();
        }

        mViewCommands.afterApply(startEnablePlayerNotificationsCommand);
    }

    @Override
    public void startDisablePlayerNotifications() {
        StartDisablePlayerNotificationsCommand startDisablePlayerNotificationsCommand
                = new StartDisablePlayerNotificationsCommand();
        mViewCommands.beforeApply(startDisablePlayerNotificationsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(startDisablePlayerNotificationsCommand);
            view.startDisablePlayerNotifications();
        }

        mViewCommands.afterApply(startDisablePlayerNotificationsCommand);
    }

    @Override
    public void successEnableDisableNotifications(boolean enabled) {
        SuccessEnableDisableNotificationsCommand successEnableDisableNotificationsCommand
                = new SuccessEnableDisableNotificationsCommand(enabled);
        // Only the latest enable/disable outcome stays queued, superseding earlier ones of this
        // class.
        mViewCommands.beforeApply(successEnableDisableNotificationsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(successEnableDisableNotificationsCommand);
            view.successEnableDisableNotifications(enabled);
        }

        mViewCommands.afterApply(successEnableDisableNotificationsCommand);
    }

    @Override
    public void failedApiRequest(RequestType type, ErrorType errorType, BaseServerEvent event) {
        FailedApiRequestCommand failedApiRequestCommand
                = new FailedApiRequestCommand(type, errorType, event);
        // Each attached view receives the identical type, errorType and event objects, and the
        // same objects are kept for replay.
        mViewCommands.beforeApply(failedApiRequestCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(failedApiRequestCommand);
            view.failedApiRequest(type, errorType, event);
        }

        mViewCommands.afterApply(failedApiRequestCommand);
    }

    @Override
    public void askToLogin() {
        AskToLoginCommand askToLoginCommand
                = new AskToLoginCommand();
        // Repeated askToLogin calls collapse to one queued command, so a re-attached view is asked
        // once.
        mViewCommands.beforeApply(askToLoginCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(askToLoginCommand);
            view.askToLogin();
        }

        mViewCommands.afterApply(askToLoginCommand);
    }

    @Override
    public void askToMakePrediction() {
        AskToMakePredictionCommand askToMakePredictionCommand
                = new AskToMakePredictionCommand();
        // Queued like askToLogin; only the newest askToMakePrediction survives for replay.
        mViewCommands.beforeApply(askToMakePredictionCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(askToMakePredictionCommand);
            view.askToMakePrediction();
        }

        mViewCommands.afterApply(askToMakePredictionCommand);
    }

    @Override
    public void readyToPostComment() {
        ReadyToPostCommentCommand readyToPostCommentCommand
                = new ReadyToPostCommentCommand();
        // A view attaching later is replayed readyToPostComment from the queue, unless that view's
        // state already records this command.
        mViewCommands.beforeApply(readyToPostCommentCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(readyToPostCommentCommand);
            view.readyToPostComment();
        }

        mViewCommands.afterApply(readyToPostCommentCommand);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand
                = new HideProgressCommand();
        // Queued, so a view attaching later is replayed hideProgress along with whatever start
        // commands are still queued.
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayerProfileView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }
}
