/*
 * Records each call to a PlayersScreenView as a command, passes it to mViewCommands.beforeApply,
 * marks it in each attached view's current state and invokes it on that view, then calls
 * afterApply. Of the six commands, successLoadPlayers uses SkipStrategy and reaches only views
 * attached at call time. The other five keep their newest instance for replay through
 * restoreState.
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

public class PlayersScreenView$$State extends MvpViewState<PlayersScreenView> implements PlayersScreenView {

    /**
     * Kept as the single latest hideProgress, so a view attaching later is replayed it after any
     * queued load or error commands.
     */
    public class HideProgressCommand extends ViewCommand<PlayersScreenView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayersScreenView mvpView) {
            mvpView.hideProgress();

            PlayersScreenView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Example: filterPerformed(false) then filterPerformed(true) leaves only the true command
     * queued, so a re-attached view is replayed with existPlayers true.
     */
    public class FilterPerformedCommand extends ViewCommand<PlayersScreenView> {
        public final boolean existPlayers;

        FilterPerformedCommand(boolean existPlayers) {
            super("filterPerformed", AddToEndSingleStrategy.class);
            this.existPlayers = existPlayers;
        }

        @Override
        public void apply(PlayersScreenView mvpView) {
            mvpView.filterPerformed(existPlayers);

            PlayersScreenView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPlayersEmptyViewCommand extends ViewCommand<PlayersScreenView> {
        ShowPlayersEmptyViewCommand() {
            super("showPlayersEmptyView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlayersScreenView mvpView) {
            mvpView.showPlayersEmptyView();

            PlayersScreenView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * SkipStrategy means this is never queued, so neither restoreState nor a view attaching
     * afterward receives successLoadPlayers.
     */
    public class SuccessLoadPlayersCommand extends ViewCommand<PlayersScreenView> {
        SuccessLoadPlayersCommand() {
            super("successLoadPlayers", SkipStrategy.class);
        }

        @Override
        public void apply(PlayersScreenView mvpView) {
            mvpView.successLoadPlayers();

            PlayersScreenView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Both arguments are kept for replay; a second failure replaces the first in the queue.
     */
    public class FailedLoadPlayersCommand extends ViewCommand<PlayersScreenView> {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedLoadPlayersCommand(ErrorType errorType, BaseServerEvent event) {
            super("failedLoadPlayers", AddToEndSingleStrategy.class);
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(PlayersScreenView mvpView) {
            mvpView.failedLoadPlayers(errorType, event);

            PlayersScreenView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * reload is stored so a replay repeats the same form of the call. startLoadPlayers(true)
     * followed by startLoadPlayers(false) keeps only the false one.
     */
    public class StartLoadPlayersCommand extends ViewCommand<PlayersScreenView> {
        public final boolean reload;

        StartLoadPlayersCommand(boolean reload) {
            super("startLoadPlayers", AddToEndSingleStrategy.class);
            this.reload = reload;
        }

        @Override
        public void apply(PlayersScreenView mvpView) {
            mvpView.startLoadPlayers(reload);

            PlayersScreenView$$State.this.getCurrentState(mvpView).add(this);
        }
    }


    /**
     * The replay queue shared by all attached views of this screen.
     */
    private ViewCommands<PlayersScreenView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(PlayersScreenView view, Set<ViewCommand<PlayersScreenView>> currentState) {
        // An empty queue has nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Skips commands already in currentState, which apply and the loops below fill, so a view
        // never receives one command twice.
        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void startLoadPlayers(boolean reload) {
        StartLoadPlayersCommand startLoadPlayersCommand
                = new StartLoadPlayersCommand(reload);
        // Queued before the mViews check, so a call made while no view is attached still reaches
        // the next view that attaches.
        mViewCommands.beforeApply(startLoadPlayersCommand);

        // Returning here skips afterApply; the queued command waits for a view.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayersScreenView view : mViews) {
            // Marking comes before the call, so restoreState for this view will not deliver it
            // again.
            getCurrentState(view).add(startLoadPlayersCommand);
            view.startLoadPlayers(reload);
        }

        mViewCommands.afterApply(startLoadPlayersCommand);
    }

    @Override
    public void failedLoadPlayers(ErrorType errorType, BaseServerEvent event) {
        FailedLoadPlayersCommand failedLoadPlayersCommand
                = new FailedLoadPlayersCommand(errorType, event);
        mViewCommands.beforeApply(failedLoadPlayersCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayersScreenView view : mViews) {
            getCurrentState(view).add(failedLoadPlayersCommand);
            view.failedLoadPlayers(errorType, event);
        }

        mViewCommands.afterApply(failedLoadPlayersCommand);
    }

    @Override
    public void successLoadPlayers() {
        SuccessLoadPlayersCommand successLoadPlayersCommand
                = new SuccessLoadPlayersCommand();
        // The skip strategy stores nothing here, so with no view attached the success signal is
        // dropped.
        mViewCommands.beforeApply(successLoadPlayersCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayersScreenView view : mViews) {
            getCurrentState(view).add(successLoadPlayersCommand);
            view.successLoadPlayers();
        }

        mViewCommands.afterApply(successLoadPlayersCommand);
    }

    @Override
    public void showPlayersEmptyView() {
        ShowPlayersEmptyViewCommand showPlayersEmptyViewCommand
                = new ShowPlayersEmptyViewCommand();
        mViewCommands.beforeApply(showPlayersEmptyViewCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayersScreenView view : mViews) {
            getCurrentState(view).add(showPlayersEmptyViewCommand);
            view.showPlayersEmptyView();
        }

        mViewCommands.afterApply(showPlayersEmptyViewCommand);
    }

    @Override
    public void filterPerformed(boolean existPlayers) {
        FilterPerformedCommand filterPerformedCommand
                = new FilterPerformedCommand(existPlayers);
        // Supersedes any earlier filterPerformed in the queue regardless of its existPlayers
        // value.
        mViewCommands.beforeApply(filterPerformedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayersScreenView view : mViews) {
            getCurrentState(view).add(filterPerformedCommand);
            view.filterPerformed(existPlayers);
        }

        mViewCommands.afterApply(filterPerformedCommand);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand
                = new HideProgressCommand();
        // Collapses repeated hideProgress calls to one queued command.
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PlayersScreenView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }
}
