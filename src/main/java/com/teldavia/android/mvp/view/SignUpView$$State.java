/*
 * Records each SignUpView call as a command so a re-attached sign-up view gets back its latest
 * state. Every method first records its command in mViewCommands according to its strategy, then
 * stops if no view is attached. Otherwise it marks the command as current for each attached view
 * and forwards the call. restoreState replays the recorded commands onto a view that attaches
 * later.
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
 * Signup view state
 */

public class SignUpView$$State extends MvpViewState<SignUpView> implements SignUpView {

	/**
	 * Command queue shared by all attached views; restoreState replays from it.
	 */
	private ViewCommands<SignUpView>	mViewCommands	= new ViewCommands<SignUpView>();

	@Override
	public void restoreState(SignUpView view, Set<ViewCommand<SignUpView>> currentState) {

		// Only a non-empty queue is replayed, and currentState tells which commands this view
		// already holds.
		if(!mViewCommands.isEmpty()) mViewCommands.reapply(view, currentState);
	}

	@Override
	public void startSignUp() {

		StartSignUpCommand startSignUpCommand	= new StartSignUpCommand();
		// Recording comes before the attached-view check, so calls made while detached are still
		// replayed later.
		mViewCommands.beforeApply(startSignUpCommand);

		// When no view is attached, the method returns before afterApply.
		if(mViews == null || mViews.isEmpty()) return;
		for(SignUpView view : mViews) {

			getCurrentState(view).add(startSignUpCommand);
			view.startSignUp();
		}

		mViewCommands.afterApply(startSignUpCommand);
	}

	@Override
	public void failedSignUp(ErrorType errorType, BaseServerEvent event) {

		FailedSignUpCommand failedSignUpCommand	= new FailedSignUpCommand(errorType,
															event);

		mViewCommands.beforeApply(failedSignUpCommand);

		if(mViews == null || mViews.isEmpty()) return;
		for(SignUpView view : mViews) {

			getCurrentState(view).add(failedSignUpCommand);
			view.failedSignUp(errorType,
			event);
		}

		mViewCommands.afterApply(failedSignUpCommand);
	}

	@Override
	public void showFormError(Integer error) {

		// Keeps the error value so a replay shows the same form error.
		ShowFormErrorCommand showFormErrorCommand	= new ShowFormErrorCommand(error);
		mViewCommands.beforeApply(showFormErrorCommand);

		if(mViews == null || mViews.isEmpty()) return;
		for(SignUpView view : mViews) {

			getCurrentState(view).add(showFormErrorCommand);
			view.showFormError(error);
		}

		// Finishes the strategy's bookkeeping after all attached views have run the call.
		mViewCommands.afterApply(showFormErrorCommand);
	}

	@Override
	public void successSignUp() {

		SuccessSignUpCommand successSignUpCommand	= new SuccessSignUpCommand();
		mViewCommands.beforeApply(successSignUpCommand);

		if(mViews == null || mViews.isEmpty()) return;
		for(SignUpView view : mViews) {

			getCurrentState(view).add(successSignUpCommand);
			view.successSignUp();
		}

		mViewCommands.afterApply(successSignUpCommand);
	}

	/**
	 * AddToEndSingle: a newer startSignUp replaces the queued one.
	 */
	public class StartSignUpCommand extends ViewCommand<SignUpView> {

		StartSignUpCommand() {

			super("startSignUp", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(SignUpView mvpView) {

			mvpView.startSignUp();
			getCurrentState(mvpView).add(this);
		}
	}

	/**
	 * Holds the error type and server event so apply can repeat the same failure.
	 */
	public class FailedSignUpCommand extends ViewCommand<SignUpView> {

		public final	ErrorType		errorType;

		public final	BaseServerEvent	event;

		FailedSignUpCommand(ErrorType errorType, BaseServerEvent event) {

			super("failedSignUp", AddToEndSingleStrategy.class);
			this.errorType = errorType;
			this.event = event;
		}

		@Override
		public void apply(SignUpView mvpView) {

			mvpView.failedSignUp(errorType,
			event);
			getCurrentState(mvpView).add(this);
		}
	}

	/**
	 * The error is a nullable Integer and is passed to the view unchanged.
	 */
	public class ShowFormErrorCommand extends ViewCommand<SignUpView> {

		public final	Integer	error;

		ShowFormErrorCommand(Integer error) {

			super("showFormError", AddToEndSingleStrategy.class);
			this.error = error;
		}

		@Override
		public void apply(SignUpView mvpView) {

			mvpView.showFormError(error);
			getCurrentState(mvpView).add(this);
		}
	}

	/**
	 * SkipStrategy keeps a success from being replayed onto views that attach later.
	 */
	public class SuccessSignUpCommand extends ViewCommand<SignUpView> {

		SuccessSignUpCommand() {

			super("successSignUp", SkipStrategy.class);
		}

		@Override
		public void apply(SignUpView mvpView) {

			mvpView.successSignUp();
			getCurrentState(mvpView).add(this);
		}
	}
}
