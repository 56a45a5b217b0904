package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;

/**
 * Shared view of the item screens (news item, player profile): player notifications, the
 * prediction and login gates before commenting, and request failures.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface BaseItemView extends MvpView {

    void startEnablePlayerNotifications();

    void startDisablePlayerNotifications();

    void successEnableDisableNotifications(boolean enabled);

    void failedApiRequest(RequestType type, ErrorType errorType, BaseServerEvent event);

    void askToLogin();

    void askToMakePrediction();

    void readyToPostComment();

    void hideProgress();
}
