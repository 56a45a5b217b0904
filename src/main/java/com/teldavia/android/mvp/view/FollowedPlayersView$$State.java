/*
 * Keeps a replayable record of the calls a presenter makes on a followed-players screen: loading,
 * removing players, toggling notifications and API failures. Each interface method turns its call
 * into a command, records it in the shared mViewCommands queue, and forwards it to every attached
 * view. Before the view method runs, the command is added to that view's current state.
 * restoreState later hands the queue to reapply, which calls apply on the commands a view has not
 * yet received. Because every command uses AddToEndSingleStrategy, a repeated call replaces the
 * earlier one of its type and moves to the end of the queue.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

import java.util.Set;

public class FollowedPlayersView$$State extends MvpViewState<FollowedPlayersView> implements FollowedPlayersView {

	/**
	 * This queue holds the latest command of each type in call order. Example: startRemovePlayers,
	 * onRemovedPlayers, onFinilizedRemovingPlayers, then startRemovePlayers again drops the first
	 * start and leaves removed, finalized and the new start, in that order.
	 */
	private ViewCommands<FollowedPlayersView> mViewCommands = new ViewCommands<FollowedPlayersView>();

	@Override
	public void restoreState(FollowedPlayersView view, Set<ViewCommand<FollowedPlayersView>> currentState) {
		// With no recorded calls the view is left as it is. Otherwise only the commands missing
		// from currentState are run on it.
		if (mViewCommands.isEmpty()) {
      return;
    }

		mViewCommands.reapply(view, currentState);
	}

	@Override
	public void startLoadFollowedPlayers() {
		StartLoadFollowedPlayersCommand startLoadFollowedPlayersCommand = new StartLoadFollowedPlayersCommand();
		// Recording comes first, so the call is kept for replay even when no view is attached at
		// this moment.
		mViewCommands.beforeApply(startLoadFollowedPlayersCommand);

		// Without attached views the method ends here. The command stays queued, and afterApply is
		// not run.
		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      // Adding to this view's state before the call keeps reapply from running the same command on
      // it again.
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(startLoadFollowedPlayersCommand);
			view.startLoadFollowedPlayers();
		}

		// The strategy's after-delivery step; for AddToEndSingleStrategy it changes nothing in the
		// queue.
		mViewCommands.afterApply(startLoadFollowedPlayersCommand);
	}

	@Override
	public void failedApiRequest(ErrorType errorType, BaseServerEvent event) {
		// The failure arguments travel inside the command, so a view attached after the failure
		// receives the same error type and server event.
		FailedApiRequestCommand failedApiRequestCommand = new FailedApiRequestCommand(errorType, event);
		mViewCommands.beforeApply(failedApiRequestCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(failedApiRequestCommand);
			view.failedApiRequest(errorType, event);
		}

		mViewCommands.afterApply(failedApiRequestCommand);
	}

	@Override
	public void successLoadFollowedPlayers() {
		// Success and empty results are separate command classes, so neither removes the other.
		// After successLoadFollowedPlayers then emptyFollowedPlayers, a new view receives both, in
		// that order.
		SuccessLoadFollowedPlayersCommand successLoadFollowedPlayersCommand = new SuccessLoadFollowedPlayersCommand();
		mViewCommands.beforeApply(successLoadFollowedPlayersCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(successLoadFollowedPlayersCommand);
			view.successLoadFollowedPlayers();
		}

		mViewCommands.afterApply(successLoadFollowedPlayersCommand);
	}

	@Override
	public void emptyFollowedPlayers() {
		EmptyFollowedPlayersCommand emptyFollowedPlayersCommand = new EmptyFollowedPlayersCommand();
		mViewCommands.beforeApply(emptyFollowedPlayersCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(emptyFollowedPlayersCommand);
			view.emptyFollowedPlayers();
		}

		mViewCommands.afterApply(emptyFollowedPlayersCommand);
	}

	@Override
	public void onRemovedPlayers() {
		// onRemovedPlayers, startRemovePlayers and onFinilizedRemovingPlayers each have their own
		// class, so the queue can hold one of each and replays them in the order they were last
		// called.
		OnRemovedPlayersCommand onRemovedPlayersCommand = new OnRemovedPlayersCommand();
		mViewCommands.beforeApply(onRemovedPlayersCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(onRemovedPlayersCommand);
			view.onRemovedPlayers();
		}

		mViewCommands.afterApply(onRemovedPlayersCommand);
	}

	@Override
	public void startRemovePlayers() {
		StartRemovePlayersCommand startRemovePlayersCommand = new StartRemovePlayersCommand();
		mViewCommands.beforeApply(startRemovePlayersCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(startRemovePlayersCommand);
			view.startRemovePlayers();
		}

		mViewCommands.afterApply(startRemovePlayersCommand);
	}

	@Override
	public void onFinilizedRemovingPlayers() {
		OnFinilizedRemovingPlayersCommand onFinilizedRemovingPlayersCommand = new OnFinilizedRemovingPlayersCommand();
		mViewCommands.beforeApply(onFinilizedRemovingPlayersCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(onFinilizedRemovingPlayersCommand);
			view.onFinilizedRemovingPlayers();
		}

		mViewCommands.afterApply(onFinilizedRemovingPlayersCommand);
	}

	@Override
	public void startEnableDisableNotifications() {
		StartEnableDisableNotificationsCommand startEnableDisableNotificationsCommand = new StartEnableDisableNotificationsCommand();
		mViewCommands.beforeApply(startEnableDisableNotificationsCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(startEnableDisableNotificationsCommand);
			view.startEnableDisableNotifications();
		}

		mViewCommands.afterApply(startEnableDisableNotificationsCommand);
	}

	@Override
	public void successEnableDisableNotifications(boolean enabled, String playerId) {
		// Example: enabling notifications for player A and then disabling them for player B keeps
		// only the second command, because matching goes by class and not by playerId. A new view
		// sees only (false, B).
		SuccessEnableDisableNotificationsCommand successEnableDisableNotificationsCommand = new SuccessEnableDisableNotificationsCommand(enabled, playerId);
		mViewCommands.beforeApply(successEnableDisableNotificationsCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(successEnableDisableNotificationsCommand);
			view.successEnableDisableNotifications(enabled, playerId);
		}

		mViewCommands.afterApply(successEnableDisableNotificationsCommand);
	}

	@Override
	public void hideProgress() {
		// Like every other call, hideProgress is queued at the end and replayed after the commands
		// recorded before it.
		HideProgressCommand hideProgressCommand = new HideProgressCommand();
		mViewCommands.beforeApply(hideProgressCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(FollowedPlayersView view : mViews) {
      Set<ViewCommand<FollowedPlayersView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(hideProgressCommand);
			view.hideProgress();
		}

		mViewCommands.afterApply(hideProgressCommand);
	}

	/**
	 * Each command class replays one view call and then marks itself delivered for that view, so
	 * repeated restores do not repeat it.
	 */
	public class StartLoadFollowedPlayersCommand extends ViewCommand<FollowedPlayersView> {
		StartLoadFollowedPlayersCommand() {
			// The string names the command, and AddToEndSingleStrategy decides where it sits in
			// the queue.
			super("startLoadFollowedPlayers", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.startLoadFollowedPlayers();

			// The command is registered in the outer state object's record for this view. Leaving
			// this out would let a second restore run the call again on the same view.
			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class FailedApiRequestCommand extends ViewCommand<FollowedPlayersView> {
		/**
		 * Both fields are final, so the values replayed later are exactly the ones passed to
		 * failedApiRequest.
		 */
		public final ErrorType errorType;

		public final BaseServerEvent event;

		FailedApiRequestCommand(ErrorType errorType, BaseServerEvent event) {
			super("failedApiRequest", AddToEndSingleStrategy.class);
			this.errorType = errorType;
			this.event = event;
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.failedApiRequest(errorType, event);

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class SuccessLoadFollowedPlayersCommand extends ViewCommand<FollowedPlayersView> {
		SuccessLoadFollowedPlayersCommand() {
			super("successLoadFollowedPlayers", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.successLoadFollowedPlayers();

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class EmptyFollowedPlayersCommand extends ViewCommand<FollowedPlayersView> {
		EmptyFollowedPlayersCommand() {
			super("emptyFollowedPlayers", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.emptyFollowedPlayers();

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class OnRemovedPlayersCommand extends ViewCommand<FollowedPlayersView> {
		OnRemovedPlayersCommand() {
			super("onRemovedPlayers", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.onRemovedPlayers();

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class StartRemovePlayersCommand extends ViewCommand<FollowedPlayersView> {
		StartRemovePlayersCommand() {
			super("startRemovePlayers", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.startRemovePlayers();

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class OnFinilizedRemovingPlayersCommand extends ViewCommand<FollowedPlayersView> {
		OnFinilizedRemovingPlayersCommand() {
			super("onFinilizedRemovingPlayers", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.onFinilizedRemovingPlayers();

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class StartEnableDisableNotificationsCommand extends ViewCommand<FollowedPlayersView> {
		StartEnableDisableNotificationsCommand() {
			super("startEnableDisableNotifications", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.startEnableDisableNotifications();

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class SuccessEnableDisableNotificationsCommand extends ViewCommand<FollowedPlayersView> {
		/**
		 * Both values are kept so that a replay reproduces the same player's notification state.
		 */
		public final boolean enabled;

		public final String playerId;

		SuccessEnableDisableNotificationsCommand(boolean enabled, String playerId) {
			super("successEnableDisableNotifications", AddToEndSingleStrategy.class);
			this.enabled = enabled;
			this.playerId = playerId;
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.successEnableDisableNotifications(enabled, playerId);

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	/**
	 * Its apply follows the same pattern as the other commands, so a hide call that is replayed is
	 * also recorded for the view and is not replayed to it twice.
	 */
	public class HideProgressCommand extends ViewCommand<FollowedPlayersView> {
		HideProgressCommand() {
			super("hideProgress", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(FollowedPlayersView mvpView) {
			mvpView.hideProgress();

			FollowedPlayersView$$State.this.getCurrentState(mvpView).add(this);
		}
	}
}
