/*
 * Mirrors every ProfileView call into a command queue so the profile screen's UI state survives a
 * view being detached and re-attached. Each view method builds a command and records it in
 * mViewCommands according to its strategy. It then stops if no view is attached; otherwise it
 * marks the command in each attached view's current state and forwards the call. When a view
 * attaches, restoreState replays the recorded commands through each command's apply method.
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

/**
 * Profile view state
 */

public class ProfileView$$State extends MvpViewState<ProfileView> implements ProfileView {

	/**
	 * Queue of recorded commands, shared by every view attached to this state; it is what
	 * restoreState replays.
	 */
	private ViewCommands<ProfileView>	mViewCommands	= new ViewCommands<ProfileView>();

	/**
	 * Replays the queued commands onto a newly attached view, passing currentState so commands the
	 * view already holds can be told apart; an empty queue leaves the view untouched.
	 */
	@Override
	public void restoreState(ProfileView view, Set<ViewCommand<ProfileView>> currentState) {

		if(!mViewCommands.isEmpty()) mViewCommands.reapply(view, currentState);
	}

	@Override
	public void startLoadProfile() {

		StartLoadProfileCommand startLoadProfileCommand	= new StartLoadProfileCommand();
		// Recording happens before the attached-view check, so the call is remembered even when no
		// view is attached yet.
		mViewCommands.beforeApply(startLoadProfileCommand);

		// With no attached view the call ends here, so afterApply is never reached and the command
		// only waits in the queue.
		if(mViews == null || mViews.isEmpty()) return;
		for(ProfileView view : mViews) {

			// The command is marked as current for the view before the view runs it, matching what
			// apply does on replay.
			getCurrentState(view).add(startLoadProfileCommand);
			view.startLoadProfile();
		}

		// Lets the command's strategy finish its bookkeeping once every attached view has run the
		// call.
		mViewCommands.afterApply(startLoadProfileCommand);
	}

	@Override
	public void failedLoadProfile(ErrorType errorType, BaseServerEvent event) {

		// Both arguments are kept on the command so a later replay shows the same error.
		FailedLoadProfileCommand failedLoadProfileCommand	= new FailedLoadProfileCommand(errorType,
															event);

		mViewCommands.beforeApply(failedLoadProfileCommand);

		if(mViews == null || mViews.isEmpty()) return;
		for(ProfileView view : mViews) {

			getCurrentState(view).add(failedLoadProfileCommand);
			view.failedLoadProfile(errorType,
			event);
		}

		mViewCommands.afterApply(failedLoadProfileCommand);
	}

	@Override
	public void successLoadedProfile() {

		SuccessLoadedProfileCommand successLoadedProfileCommand	= new SuccessLoadedProfileCommand();
		mViewCommands.beforeApply(successLoadedProfileCommand);

		if(mViews == null || mViews.isEmpty()) return;
		for(ProfileView view : mViews) {

			getCurrentState(view).add(successLoadedProfileCommand);
			view.successLoadedProfile();
		}

		mViewCommands.afterApply(successLoadedProfileCommand);
	}

	@Override
	public void hideProgress() {

		HideProgressCommand hideProgressCommand	= new HideProgressCommand();
		mViewCommands.beforeApply(hideProgressCommand);

		if(mViews == null || mViews.isEmpty()) return;
		for(ProfileView view : mViews) {

			getCurrentState(view).add(hideProgressCommand);
			view.hideProgress();
		}

		mViewCommands.afterApply(hideProgressCommand);
	}

	/**
	 * Tag "startLoadProfile" with AddToEndSingle: a newer command with this tag replaces the older
	 * one in the queue.
	 */
	public class StartLoadProfileCommand extends ViewCommand<ProfileView> {

		StartLoadProfileCommand() {

			super("startLoadProfile", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(ProfileView mvpView) {

			mvpView.startLoadProfile();
			getCurrentState(mvpView).add(this);
		}
	}

	/**
	 * Carries the error type and server event so apply can show the same failure again.
	 */
	public class FailedLoadProfileCommand extends ViewCommand<ProfileView> {

		public final	ErrorType		errorType;

		public final	BaseServerEvent	event;

		FailedLoadProfileCommand(ErrorType errorType, BaseServerEvent event) {

			super("failedLoadProfile", AddToEndSingleStrategy.class);
			this.errorType = errorType;
			this.event = event;
		}

		@Override
		public void apply(ProfileView mvpView) {

			mvpView.failedLoadProfile(errorType,
			event);
			getCurrentState(mvpView).add(this);
		}
	}

	/**
	 * Uses SkipStrategy, so a success reaches only the views attached at that moment and is not
	 * replayed.
	 */
	public class SuccessLoadedProfileCommand extends ViewCommand<ProfileView> {

		SuccessLoadedProfileCommand() {

			super("successLoadedProfile", SkipStrategy.class);
		}

		@Override
		public void apply(ProfileView mvpView) {

			mvpView.successLoadedProfile();
			getCurrentState(mvpView).add(this);
		}
	}

	public class HideProgressCommand extends ViewCommand<ProfileView> {

		HideProgressCommand() {

			super("hideProgress", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(ProfileView mvpView) {

			mvpView.hideProgress();
			getCurrentState(mvpView).add(this);
		}
	}
}
