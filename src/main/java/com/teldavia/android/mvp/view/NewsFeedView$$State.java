/*
 * Records the news-feed screen's view calls and forwards them, so that a view which attaches
 * later, or attaches again, receives the state it missed. Each interface method wraps its call in
 * a command object and gives it to the shared command queue, where the command's strategy decides
 * whether it is kept. The method then marks the command as applied for each attached view and
 * calls that view. restoreState replays from the same queue, and each command's apply marks itself
 * so a view is not given the same command twice.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

import java.util.Set;

public class NewsFeedView$$State extends MvpViewState<NewsFeedView> implements NewsFeedView {

	/**
	 * Replay queue shared by every method. Commands using AddToEndSingleStrategy keep only the
	 * latest instance of each type, while SkipStrategy commands are never stored.
	 */
	private ViewCommands<NewsFeedView> mViewCommands = new ViewCommands<NewsFeedView>();

	@Override
	public void restoreState(NewsFeedView view, Set<ViewCommand<NewsFeedView>> currentState) {
		// An empty queue means nothing has been recorded yet, so there is nothing to replay.
		if (mViewCommands.isEmpty()) {
			return;
		}

		mViewCommands.reapply(view, currentState);
	}

    @Override
    public void startLoadNewsFeed() {

        StartLoadNewsFeedCommand startLoadNewsFeedCommand = new StartLoadNewsFeedCommand();
        // The command is queued before the attached-view check, so it is kept even with no view
        // attached and is delivered later through restoreState.
        mViewCommands.beforeApply(startLoadNewsFeedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFeedView view : mViews) {
            // Marking the command before calling the view stops a later restoreState for this view
            // from replaying the same command.
            getCurrentState(view).add(startLoadNewsFeedCommand);
            view.startLoadNewsFeed();
        }

        // The early return above skips this step when no view is attached.
        mViewCommands.afterApply(startLoadNewsFeedCommand);
    }

    @Override
    public void failedLoadNewsFeed(ErrorType errorType, BaseServerEvent event) {

        // The error type and event are stored in the command, so a replay passes the same
        // arguments that the first call received.
        FailedLoadNewsFeedCommand failedLoadNewsFeedCommand = new FailedLoadNewsFeedCommand(errorType, event);
        mViewCommands.beforeApply(failedLoadNewsFeedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFeedView view : mViews) {
            getCurrentState(view).add(failedLoadNewsFeedCommand);
            view.failedLoadNewsFeed(errorType, event);
        }

        mViewCommands.afterApply(failedLoadNewsFeedCommand);
    }

    @Override
    public void successLoadNewsFeed() {

        SuccessLoadNewsFeedCommand successLoadNewsFeedCommand = new SuccessLoadNewsFeedCommand();
        // SkipStrategy leaves the queue unchanged, so only the views attached right now see this
        // call, and restoreState has no copy of it to replay.
        mViewCommands.beforeApply(successLoadNewsFeedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFeedView view : mViews) {
            getCurrentState(view).add(successLoadNewsFeedCommand);
            view.successLoadNewsFeed();
        }

        mViewCommands.afterApply(successLoadNewsFeedCommand);
    }

    @Override
    public void emptyNewsFeedLoaded() {

        EmptyNewsFeedLoadedCommand emptyNewsFeedLoadedCommand = new EmptyNewsFeedLoadedCommand();
        mViewCommands.beforeApply(emptyNewsFeedLoadedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFeedView view : mViews) {
            getCurrentState(view).add(emptyNewsFeedLoadedCommand);
            view.emptyNewsFeedLoaded();
        }

        mViewCommands.afterApply(emptyNewsFeedLoadedCommand);
    }

    @Override
    public void adLoaded() {

        AdLoadedCommand adLoadedCommand = new AdLoadedCommand();
        // adLoaded and adFailed are separate command types, so calling adLoaded and then adFailed
        // leaves both queued, and they replay in that order.
        mViewCommands.beforeApply(adLoadedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFeedView view : mViews) {
            getCurrentState(view).add(adLoadedCommand);
            view.adLoaded();
        }

        mViewCommands.afterApply(adLoadedCommand);
    }

    @Override
    public void adFailed() {

        AdFailedCommand adFailedCommand = new AdFailedCommand();
        mViewCommands.beforeApply(adFailedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFeedView view : mViews) {
            getCurrentState(view).add(adFailedCommand);
            view.adFailed();
        }

        mViewCommands.afterApply(adFailedCommand);
    }

    @Override
    public void hideProgress() {

        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFeedView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * With AddToEndSingleStrategy, a new startLoadNewsFeed replaces any earlier one in the queue
     * and moves to the end. Replay order therefore follows the latest calls.
     */
    public class StartLoadNewsFeedCommand extends ViewCommand<NewsFeedView> {
        StartLoadNewsFeedCommand() {
            super("startLoadNewsFeed", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFeedView mvpView) {
            mvpView.startLoadNewsFeed();
            getCurrentState(mvpView).add(this);
        }
    }

    public class FailedLoadNewsFeedCommand extends ViewCommand<NewsFeedView> {
        /**
         * Values are fixed at construction, so every replay rebuilds the same failedLoadNewsFeed
         * call.
         */
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedLoadNewsFeedCommand(ErrorType errorType, BaseServerEvent event) {
            super("failedLoadNewsFeed", AddToEndSingleStrategy.class);
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(NewsFeedView mvpView) {
            mvpView.failedLoadNewsFeed(errorType, event);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SuccessLoadNewsFeedCommand extends ViewCommand<NewsFeedView> {
        SuccessLoadNewsFeedCommand() {
            // SkipStrategy keeps this command out of the queue, unlike the other commands in this
            // class.
            super("successLoadNewsFeed", SkipStrategy.class);
        }

        @Override
        public void apply(NewsFeedView mvpView) {
            mvpView.successLoadNewsFeed();
            getCurrentState(mvpView).add(this);
        }
    }

    public class EmptyNewsFeedLoadedCommand extends ViewCommand<NewsFeedView> {
        EmptyNewsFeedLoadedCommand() {
            super("emptyNewsFeedLoaded", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFeedView mvpView) {
            mvpView.emptyNewsFeedLoaded();
            getCurrentState(mvpView).add(this);
        }
    }

    public class AdLoadedCommand extends ViewCommand<NewsFeedView> {
        AdLoadedCommand() {
            super("adLoaded", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFeedView mvpView) {
            mvpView.adLoaded();
            getCurrentState(mvpView).add(this);
        }
    }

    public class AdFailedCommand extends ViewCommand<NewsFeedView> {
        AdFailedCommand() {
            super("adFailed", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFeedView mvpView) {
            mvpView.adFailed();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<NewsFeedView> {
        /**
         * Because this is a separate type from the start command, the calls start, hide, start
         * leave the queue as [hide, start]. A reattached view then receives hideProgress before
         * startLoadNewsFeed.
         */
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFeedView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }
}
