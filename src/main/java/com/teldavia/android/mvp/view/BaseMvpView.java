package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * Base view for list screens that show a progress indicator while loading.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface BaseMvpView extends MvpView {
    void hideProgress();
}
