package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * E-mail sign-up. showFormError takes a string resource id.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface SignUpView extends MvpView {

    void startSignUp();

    void failedSignUp(ErrorType errorType, BaseServerEvent event);

    void showFormError(Integer error);

    /**
     * Not kept in the view state, so a view that attaches later does not repeat the follow-up
     * login.
     */
    @StateStrategyType(SkipStrategy.class)
    void successSignUp();
}
