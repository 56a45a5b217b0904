/*
 * Extends BaseItemView, so the player profile screen also gets the notification, comment-gate and
 * failure commands; its own load and follow results use SkipStrategy and reach only views attached
 * at call time.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.model.NewsListItem;

import java.util.ArrayList;

/**
 * Player profile: the profile, the player's news and following the player.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface PlayerProfileView extends BaseItemView {

    void startLoadPlayerProfile();

    void startLoadPlayerNews();

    void startFollowUnfollow(boolean follow);

    @StateStrategyType(SkipStrategy.class)
    void successLoadPlayerProfile();

    /**
     * The loaded news list travels inside the call, unlike successLoadPlayerProfile, which passes
     * nothing.
     */
    @StateStrategyType(SkipStrategy.class)
    void successLoadPlayerNews(ArrayList<NewsListItem> news);

    @StateStrategyType(SkipStrategy.class)
    void successFollowUnfollow(boolean follow);

    void showProRequiredDialog();
}
