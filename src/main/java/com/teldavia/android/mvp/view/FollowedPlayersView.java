/*
 * View commands of the followed players screen; under the interface-wide AddToEndSingleStrategy
 * the last call of each method is kept and replayed to a view that attaches later.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * Followed players screen: loading, removing players and switching their notifications.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface FollowedPlayersView extends MvpView {

    void startLoadFollowedPlayers();

    /**
     * One failure callback for load, remove and notification requests; unlike BaseItemView it
     * takes no RequestType.
     */
    void failedApiRequest(ErrorType errorType, BaseServerEvent event);

    void successLoadFollowedPlayers();

    void emptyFollowedPlayers();

    void onRemovedPlayers();

    void startRemovePlayers();

    void onFinilizedRemovingPlayers();

    void startEnableDisableNotifications();

    /**
     * Carries both the new state and the player id, so one call covers a single player.
     */
    void successEnableDisableNotifications(boolean enabled, String playerId);

    void hideProgress();
}
