/*
 * Declares the profile screen's calls; all of them are kept for replay except
 * successLoadedProfile, which is skipped.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * Profile view
 */

@StateStrategyType(AddToEndSingleStrategy.class)
public interface ProfileView extends MvpView {

    /**
     * Uses the interface-wide AddToEndSingle strategy.
     */
    void startLoadProfile();

    void hideProgress();


    /**
     * Skip overrides the interface default, so the success is never replayed.
     */
    @StateStrategyType(SkipStrategy.class)
    void successLoadedProfile();

    void failedLoadProfile(ErrorType errorType, BaseServerEvent event);
}
