/*
 * Keeps the command queue that MvpViewState replays into an attached AdsView; it declares no
 * command methods of its own, so nothing in this class ever adds to that queue and restoreState
 * finds it empty.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;

import java.util.Set;

public class AdsView$$State extends MvpViewState<AdsView> implements AdsView {
    private ViewCommands<AdsView> mViewCommands = new ViewCommands();

    public void restoreState(AdsView view, Set<ViewCommand<AdsView>> currentState) {
        if (!mViewCommands.isEmpty()) {
            mViewCommands.reapply(view, currentState);
        }
    }
}
