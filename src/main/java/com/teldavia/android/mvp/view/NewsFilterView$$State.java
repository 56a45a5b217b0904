/*
 * Records the news-filter screen's view calls and forwards them, so that a view which attaches
 * later, or attaches again, receives the commands it missed. Each interface method builds a
 * command, hands it to the shared queue, returns if no view is attached, and otherwise marks the
 * command as applied for each attached view before calling that view. All eight commands use
 * AddToEndSingleStrategy, so the queue keeps at most one command of each type, ordered by its most
 * recent call. restoreState replays that queue, skipping any command a view already has.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;

import java.util.Set;

public class NewsFilterView$$State extends MvpViewState<NewsFilterView> implements NewsFilterView {

	/**
	 * Replay queue shared by every method and by restoreState. It holds at most one command per
	 * type, because every command here uses AddToEndSingleStrategy.
	 */
	private ViewCommands<NewsFilterView> mViewCommands = new ViewCommands<NewsFilterView>();

	@Override
	public void restoreState(NewsFilterView view, Set<ViewCommand<NewsFilterView>> currentState) {
		// No recorded commands means there is nothing to restore.
		if (mViewCommands.isEmpty()) {
			return;
		}

		mViewCommands.reapply(view, currentState);
	}

    @Override
    public void onSelectedAllNews() {

        OnSelectedAllNewsCommand onSelectedAllNewsCommand = new OnSelectedAllNewsCommand();
        // The command is queued before the view check below, so a call made while no view is
        // attached still reaches the next view through restoreState.
        mViewCommands.beforeApply(onSelectedAllNewsCommand);

        // When no view is attached, the method ends here. The call is then delivered only by a
        // later restoreState.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            // Recording the command first stops restoreState from giving it to this view a second
            // time.
            getCurrentState(view).add(onSelectedAllNewsCommand);
            view.onSelectedAllNews();
        }

        mViewCommands.afterApply(onSelectedAllNewsCommand);
    }

    @Override
    public void onSelectedFollowedNewsOnly() {

        // The selection commands are distinct types, so the calls all, followed, all leave the
        // queue as [followed, all], and a reattached view receives them in that order.
        OnSelectedFollowedNewsOnlyCommand onSelectedFollowedNewsOnlyCommand = new OnSelectedFollowedNewsOnlyCommand();
        mViewCommands.beforeApply(onSelectedFollowedNewsOnlyCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            getCurrentState(view).add(onSelectedFollowedNewsOnlyCommand);
            view.onSelectedFollowedNewsOnly();
        }

        mViewCommands.afterApply(onSelectedFollowedNewsOnlyCommand);
    }

    @Override
    public void onSelectedPlayerPosition() {

        OnSelectedPlayerPositionCommand onSelectedPlayerPositionCommand = new OnSelectedPlayerPositionCommand();
        mViewCommands.beforeApply(onSelectedPlayerPositionCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            getCurrentState(view).add(onSelectedPlayerPositionCommand);
            view.onSelectedPlayerPosition();
        }

        mViewCommands.afterApply(onSelectedPlayerPositionCommand);
    }

    @Override
    public void onSelectedNewsSource() {

        OnSelectedNewsSourceCommand onSelectedNewsSourceCommand = new OnSelectedNewsSourceCommand();
        mViewCommands.beforeApply(onSelectedNewsSourceCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            getCurrentState(view).add(onSelectedNewsSourceCommand);
            view.onSelectedNewsSource();
        }

        mViewCommands.afterApply(onSelectedNewsSourceCommand);
    }

    @Override
    public void askLogin() {

        AskLoginCommand askLoginCommand = new AskLoginCommand();
        // The login prompt stays queued after it is delivered, so a view attaching later receives
        // askLogin again unless that view already has it in its current state.
        mViewCommands.beforeApply(askLoginCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            getCurrentState(view).add(askLoginCommand);
            view.askLogin();
        }

        mViewCommands.afterApply(askLoginCommand);
    }

    @Override
    public void showProRequiredDialog() {

        ShowProRequiredDialogCommand showProRequiredDialogCommand = new ShowProRequiredDialogCommand();
        // Like askLogin, this dialog command remains in the queue and is replayed to each newly
        // attached view that lacks it.
        mViewCommands.beforeApply(showProRequiredDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            getCurrentState(view).add(showProRequiredDialogCommand);
            view.showProRequiredDialog();
        }

        mViewCommands.afterApply(showProRequiredDialogCommand);
    }

    @Override
    public void checkSaveButtonState() {

        CheckSaveButtonStateCommand checkSaveButtonStateCommand = new CheckSaveButtonStateCommand();
        // A newer checkSaveButtonState replaces the queued one, so a replay calls it once
        // regardless of how many times it was requested.
        mViewCommands.beforeApply(checkSaveButtonStateCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            getCurrentState(view).add(checkSaveButtonStateCommand);
            view.checkSaveButtonState();
        }

        mViewCommands.afterApply(checkSaveButtonStateCommand);
    }

    @Override
    public void onFilterDataSaved() {

        OnFilterDataSavedCommand onFilterDataSavedCommand = new OnFilterDataSavedCommand();
        // This command joins the queue without removing the selection or dialog commands, so a
        // restored view receives all of them, ordered by their latest calls.
        mViewCommands.beforeApply(onFilterDataSavedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (NewsFilterView view : mViews) {
            getCurrentState(view).add(onFilterDataSavedCommand);
            view.onFilterDataSaved();
        }

        mViewCommands.afterApply(onFilterDataSavedCommand);
    }

    public class OnSelectedAllNewsCommand extends ViewCommand<NewsFilterView> {
        /**
         * The name passed to the superclass labels the command, and AddToEndSingleStrategy makes a
         * new instance replace any queued command of the same type.
         */
        OnSelectedAllNewsCommand() {
            super("onSelectedAllNews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.onSelectedAllNews();
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnSelectedFollowedNewsOnlyCommand extends ViewCommand<NewsFilterView> {
        OnSelectedFollowedNewsOnlyCommand() {
            super("onSelectedFollowedNewsOnly", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.onSelectedFollowedNewsOnly();
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnSelectedPlayerPositionCommand extends ViewCommand<NewsFilterView> {
        OnSelectedPlayerPositionCommand() {
            super("onSelectedPlayerPosition", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.onSelectedPlayerPosition();
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnSelectedNewsSourceCommand extends ViewCommand<NewsFilterView> {
        OnSelectedNewsSourceCommand() {
            super("onSelectedNewsSource", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.onSelectedNewsSource();
            getCurrentState(mvpView).add(this);
        }
    }

    public class AskLoginCommand extends ViewCommand<NewsFilterView> {
        AskLoginCommand() {
            super("askLogin", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.askLogin();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProRequiredDialogCommand extends ViewCommand<NewsFilterView> {
        /**
         * The same single-instance rule applies: a repeated showProRequiredDialog leaves one
         * queued command, placed at the end.
         */
        ShowProRequiredDialogCommand() {
            super("showProRequiredDialog", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.showProRequiredDialog();
            getCurrentState(mvpView).add(this);
        }
    }

    public class CheckSaveButtonStateCommand extends ViewCommand<NewsFilterView> {
        CheckSaveButtonStateCommand() {
            super("checkSaveButtonState", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.checkSaveButtonState();
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnFilterDataSavedCommand extends ViewCommand<NewsFilterView> {
        OnFilterDataSavedCommand() {
            // onFilterDataSaved follows the same single-instance rule as the other commands.
            super("onFilterDataSaved", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NewsFilterView mvpView) {
            mvpView.onFilterDataSaved();
            getCurrentState(mvpView).add(this);
        }
    }
}
