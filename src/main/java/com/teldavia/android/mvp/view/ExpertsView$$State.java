/*
 * Records each call a presenter makes on an experts screen so that any view attached later can be
 * brought to the same state. Every interface method wraps its arguments in a command and records
 * it in the shared mViewCommands queue. It then forwards the call to each attached view and marks
 * the command as applied for that view. restoreState replays the queued commands a view has not
 * yet seen, through each command's apply. Every command uses AddToEndSingleStrategy, so the queue
 * keeps at most one command of each type.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

import java.util.Set;

public class ExpertsView$$State extends MvpViewState<ExpertsView> implements ExpertsView {

	/**
	 * The queue is shared by all attached views and outlives any one of them.
	 * AddToEndSingleStrategy moves a repeated call type to the end: startLoadExperts, then
	 * successLoadExperts, then startLoadExperts leaves the success command followed by the new
	 * start.
	 */
	private ViewCommands<ExpertsView> mViewCommands = new ViewCommands<ExpertsView>();

	@Override
	public void restoreState(ExpertsView view, Set<ViewCommand<ExpertsView>> currentState) {
		// With an empty queue there is nothing to replay. Otherwise reapply runs apply, in queue
		// order, on each queued command not already in currentState.
		if (mViewCommands.isEmpty()) {
      return;
    }

		mViewCommands.reapply(view, currentState);
	}

	@Override
	public void startLoadExperts() {
		StartLoadExpertsCommand startLoadExpertsCommand = new StartLoadExpertsCommand();
		// The command is queued before the view check, so a call made while no view is attached is
		// still kept and later delivered by restoreState.
		mViewCommands.beforeApply(startLoadExpertsCommand);

		// With no attached view there is nothing to forward, and afterApply is skipped for this
		// call.
		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(ExpertsView view : mViews) {
      // The command is marked as applied before the view is called, so a later restoreState does
      // not deliver it to this view a second time.
      Set<ViewCommand<ExpertsView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(startLoadExpertsCommand);
			view.startLoadExperts();
		}

		// afterApply is the strategy's step after delivery; AddToEndSingleStrategy leaves the
		// queue unchanged here.
		mViewCommands.afterApply(startLoadExpertsCommand);
	}

	@Override
	public void failedLoadExperts(ErrorType errorType, BaseServerEvent event) {
		// errorType and event are stored in the command so a replay hands a view the same values
		// the attached views get now.
		FailedLoadExpertsCommand failedLoadExpertsCommand = new FailedLoadExpertsCommand(errorType, event);
		mViewCommands.beforeApply(failedLoadExpertsCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(ExpertsView view : mViews) {
      Set<ViewCommand<ExpertsView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(failedLoadExpertsCommand);
			view.failedLoadExperts(errorType, event);
		}

		mViewCommands.afterApply(failedLoadExpertsCommand);
	}

	@Override
	public void successLoadExperts() {
		SuccessLoadExpertsCommand successLoadExpertsCommand = new SuccessLoadExpertsCommand();
		mViewCommands.beforeApply(successLoadExpertsCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(ExpertsView view : mViews) {
      Set<ViewCommand<ExpertsView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(successLoadExpertsCommand);
			view.successLoadExperts();
		}

		mViewCommands.afterApply(successLoadExpertsCommand);
	}

	@Override
	public void emptyExpertsLoaded(String emptyText) {
		EmptyExpertsLoadedCommand emptyExpertsLoadedCommand = new EmptyExpertsLoadedCommand(emptyText);
		mViewCommands.beforeApply(emptyExpertsLoadedCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(ExpertsView view : mViews) {
      Set<ViewCommand<ExpertsView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(emptyExpertsLoadedCommand);
			view.emptyExpertsLoaded(emptyText);
		}

		mViewCommands.afterApply(emptyExpertsLoadedCommand);
	}

	@Override
	public void onExpertSelected(int position) {
		// Example: onExpertSelected(3) followed by onExpertSelected(5) leaves one queued command
		// holding 5, so a view attaching afterwards sees only position 5.
		OnExpertSelectedCommand onExpertSelectedCommand = new OnExpertSelectedCommand(position);
		mViewCommands.beforeApply(onExpertSelectedCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(ExpertsView view : mViews) {
      Set<ViewCommand<ExpertsView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(onExpertSelectedCommand);
			view.onExpertSelected(position);
		}

		mViewCommands.afterApply(onExpertSelectedCommand);
	}

	@Override
	public void onGameRangeSelected(int position) {
		// Game-range selection has its own command class, so it is queued independently of expert
		// selection, and both positions survive for replay.
		OnGameRangeSelectedCommand onGameRangeSelectedCommand = new OnGameRangeSelectedCommand(position);
		mViewCommands.beforeApply(onGameRangeSelectedCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(ExpertsView view : mViews) {
      Set<ViewCommand<ExpertsView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(onGameRangeSelectedCommand);
			view.onGameRangeSelected(position);
		}

		mViewCommands.afterApply(onGameRangeSelectedCommand);
	}

	@Override
	public void hideProgress() {
		HideProgressCommand hideProgressCommand = new HideProgressCommand();
		mViewCommands.beforeApply(hideProgressCommand);

		if (mViews == null || mViews.isEmpty()) {
      return;
    }

		for(ExpertsView view : mViews) {
      Set<ViewCommand<ExpertsView>> currentViewCommand = getCurrentState(view);
			currentViewCommand.add(hideProgressCommand);
			view.hideProgress();
		}

		mViewCommands.afterApply(hideProgressCommand);
	}

	/**
	 * Each command's apply calls the matching view method with the stored arguments, then records
	 * itself in that view's current state.
	 */
	public class StartLoadExpertsCommand extends ViewCommand<ExpertsView> {
		StartLoadExpertsCommand() {
			// The string names the command. The strategy class decides how it is queued, and
			// AddToEndSingleStrategy matches earlier entries by command class.
			super("startLoadExperts", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(ExpertsView mvpView) {
			mvpView.startLoadExperts();

			// This uses the outer state object's per-view record. Without this step, a later
			// restore would replay the command to the same view again.
			ExpertsView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class FailedLoadExpertsCommand extends ViewCommand<ExpertsView> {
		public final ErrorType errorType;

		public final BaseServerEvent event;

		FailedLoadExpertsCommand(ErrorType errorType, BaseServerEvent event) {
			super("failedLoadExperts", AddToEndSingleStrategy.class);
			this.errorType = errorType;
			this.event = event;
		}

		@Override
		public void apply(ExpertsView mvpView) {
			mvpView.failedLoadExperts(errorType, event);

			ExpertsView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class SuccessLoadExpertsCommand extends ViewCommand<ExpertsView> {
		SuccessLoadExpertsCommand() {
			super("successLoadExperts", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(ExpertsView mvpView) {
			mvpView.successLoadExperts();

			ExpertsView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class EmptyExpertsLoadedCommand extends ViewCommand<ExpertsView> {
		public final String emptyText;

		EmptyExpertsLoadedCommand(String emptyText) {
			super("emptyExpertsLoaded", AddToEndSingleStrategy.class);
			// emptyText is stored as given, null included, and passed unchanged on every replay.
			this.emptyText = emptyText;
		}

		@Override
		public void apply(ExpertsView mvpView) {
			mvpView.emptyExpertsLoaded(emptyText);

			ExpertsView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class OnExpertSelectedCommand extends ViewCommand<ExpertsView> {
		public final int position;

		OnExpertSelectedCommand(int position) {
			super("onExpertSelected", AddToEndSingleStrategy.class);
			this.position = position;
		}

		@Override
		public void apply(ExpertsView mvpView) {
			mvpView.onExpertSelected(position);

			ExpertsView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class OnGameRangeSelectedCommand extends ViewCommand<ExpertsView> {
		public final int position;

		OnGameRangeSelectedCommand(int position) {
			super("onGameRangeSelected", AddToEndSingleStrategy.class);
			this.position = position;
		}

		@Override
		public void apply(ExpertsView mvpView) {
			mvpView.onGameRangeSelected(position);

			ExpertsView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	/**
	 * hideProgress is queued like the other calls, so a view that attaches later still receives
	 * it, after the commands queued before it.
	 */
	public class HideProgressCommand extends ViewCommand<ExpertsView> {
		HideProgressCommand() {
			super("hideProgress", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(ExpertsView mvpView) {
			mvpView.hideProgress();

			ExpertsView$$State.this.getCurrentState(mvpView).add(this);
		}
	}
}
