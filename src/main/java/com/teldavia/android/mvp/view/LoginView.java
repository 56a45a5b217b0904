package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * E-mail login. showFormError takes a string resource id.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface LoginView extends MvpView {

    void startLogin();

    void failedLogin(ErrorType errorType, BaseServerEvent event);

    void showFormError(Integer error);

    /**
     * Not kept in the view state, so a view that attaches later does not log in again.
     */
    @StateStrategyType(SkipStrategy.class)
    void successLogin();
}
