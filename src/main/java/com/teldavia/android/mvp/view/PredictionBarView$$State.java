/*
 * Fans out each PredictionBarView call to the views attached now and queues it for later ones.
 * Each interface method wraps its arguments in an inner command, passes it to beforeApply, runs it
 * on every attached view while recording it in that view's current state, then calls afterApply.
 * restoreState hands the queue to a newly attached view.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.mvp.utils.ErrorType;

import java.util.Set;

/**
 * Keeps PredictionBarView calls for replay to views that attach later. successPredictLine is not
 * queued (SkipStrategy), so only views attached at call time receive it.
 */
public class PredictionBarView$$State extends MvpViewState<PredictionBarView> implements PredictionBarView {

    /**
     * One queue shared by all views; its contents after each call depend on the strategy of the
     * command passed in.
     */
    private ViewCommands<PredictionBarView> mViewCommands = new ViewCommands<PredictionBarView>();

    @Override
    public void restoreState(PredictionBarView view, Set<ViewCommand<PredictionBarView>> currentState) {
        // Nothing queued, so a newly attached view has nothing replayed.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // reapply skips commands already in this view's currentState, so the view does not get the
        // same command twice.
        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void startPredictLine() {
        StartPredictLineCommand startPredictLineCommand = new StartPredictLineCommand();
        mViewCommands.beforeApply(startPredictLineCommand);

        // With no view attached the command stays only in the queue, to be replayed when a view
        // attaches; afterApply is not reached.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (PredictionBarView view : mViews) {
            // Recorded before the call, so this view counts as having received the command.
            getCurrentState(view).add(startPredictLineCommand);
            view.startPredictLine();
        }

        mViewCommands.afterApply(startPredictLineCommand);
    }

    @Override
    public void successPredictLine(PredictLineForPlayerResponse response) {
        SuccessPredictLineCommand successPredictLineCommand = new SuccessPredictLineCommand(response);
        // Under SkipStrategy beforeApply does not queue it, so with no view attached the response
        // is dropped.
        mViewCommands.beforeApply(successPredictLineCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (PredictionBarView view : mViews) {
            getCurrentState(view).add(successPredictLineCommand);
            view.successPredictLine(response);
        }

        mViewCommands.afterApply(successPredictLineCommand);
    }

    @Override
    public void failedPredictLine(ErrorType errorType, BaseServerEvent event) {
        // For example, startPredictLine then failedPredictLine with no view leaves both queued,
        // and a view attaching later receives the start and then the failure.
        FailedPredictLineCommand failedPredictLineCommand = new FailedPredictLineCommand(errorType, event);
        mViewCommands.beforeApply(failedPredictLineCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (PredictionBarView view : mViews) {
            getCurrentState(view).add(failedPredictLineCommand);
            view.failedPredictLine(errorType, event);
        }

        mViewCommands.afterApply(failedPredictLineCommand);
    }

    /**
     * Each command class keeps the call's arguments so the same call can be repeated on a later
     * view.
     */
    public class StartPredictLineCommand extends ViewCommand<PredictionBarView> {
        StartPredictLineCommand() {
            super("startPredictLine", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PredictionBarView mvpView) {
            mvpView.startPredictLine();
            // Adds itself to that view's current state after the call, the reverse of the order
            // used in the interface methods.
            getCurrentState(mvpView).add(this);
        }
    }

    public class SuccessPredictLineCommand extends ViewCommand<PredictionBarView> {
        public final PredictLineForPlayerResponse response;

        SuccessPredictLineCommand(PredictLineForPlayerResponse response) {
            super("successPredictLine", SkipStrategy.class);
            this.response = response;
        }

        @Override
        public void apply(PredictionBarView mvpView) {
            mvpView.successPredictLine(response);
            getCurrentState(mvpView).add(this);
        }
    }

    public class FailedPredictLineCommand extends ViewCommand<PredictionBarView> {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedPredictLineCommand(ErrorType errorType, BaseServerEvent event) {
            super("failedPredictLine", AddToEndSingleStrategy.class);
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(PredictionBarView mvpView) {
            mvpView.failedPredictLine(errorType, event);
            getCurrentState(mvpView).add(this);
        }
    }
}
