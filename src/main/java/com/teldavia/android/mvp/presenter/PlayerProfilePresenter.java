/*
 * Drives the player profile screen. It asks PlayerlineService for the profile, its paged news and
 * follow changes, passing itself as callback, and the answers come back as bus events handled by
 * the @Subscribe methods at the end, which update state and tell the view. The loaded UserProfile
 * is shared state that most of the other methods read without a null check, so a profile must be
 * loaded or set before the news, follow, link, tracking and notification methods run. News paging
 * keeps a page counter plus loading and last-page flags, which canLoadNextNewsPage checks before
 * the next request.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.arellomobile.mvp.InjectViewState;
import com.crashlytics.android.Crashlytics;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.eventbus.PlayerProfileLoaded;
import com.teldavia.android.eventbus.PlayerProfileNewsLoaded;
import com.teldavia.android.eventbus.follow.AddedFollowedPlayerEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.model.user.UserProfileData;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.PlayerProfileView;
import com.teldavia.android.ui.activity.BrowserActivity;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@InjectViewState
public class PlayerProfilePresenter extends BaseItemPresenter<PlayerProfileView> {

    private static String TAG = PlayerProfilePresenter.class.getSimpleName();

    /**
     * Replaced only by setProfile or by a loaded profile whose data is non-null.
     */
    private UserProfile mUserProfile;

    /**
     * Zero-based index of the next news page to ask for; it advances only when a news answer
     * carries items.
     */
    private int newsPage = 0;

    /**
     * Set while a news page is asked for, and when an answer says no news follows it.
     */
    private boolean newsLoading, newsLastPage;

    public PlayerProfilePresenter(Context context) {
        super(context);
    }

    public void loadPlayerProfile(String playerId) {
        mCurrentRequest = RequestType.PLAYER_PROFILE;
        getViewState().startLoadPlayerProfile();
        // The answer is handled in onPlayerProfileLoaded, which keeps the profile only if it and
        // its data are non-null.
        PlayerlineService.getPlayerProfile(mContext, playerId, this);
    }

    public void loadPlayerNews() {
        mCurrentRequest = RequestType.PLAYER_NEWS;
        // Marking the load first makes canLoadNextNewsPage return false until onPlayerNewsLoaded
        // clears the flag, so a scrolling list cannot ask for the same page twice.
        newsLoading = true;
        getViewState().startLoadPlayerNews();
        // The page goes out as text, for example "0" on the first request, for the loaded
        // profile's player id.
        PlayerlineService.getPlayerProfileNews(mContext, mUserProfile.data.playerId, String.valueOf(newsPage), this);
    }

    public void followUnfollowPlayer() {
        if(!LoginUtils.isLoggedIn(mContext)){
            getViewState().askToLogin();
        } else {
            // Only the exact string "True" counts as followed; any other value, including "true",
            // leads to a follow request.
            final boolean following = mUserProfile.data.isFavorite.equals("True");
            mCurrentRequest = following ? RequestType.UNFOLLOW : RequestType.FOLLOW;
            // The view is given the state being moved to, so false means an unfollow is starting.
            getViewState().startFollowUnfollow(!following);
            if (following) {
                PlayerlineService.removeFollowedPlayer(mContext, mUserProfile.data.playerId, this);
            } else {
                PlayerlineService.addFollowedPlayer(mContext, mUserProfile.data.playerId, this);
            }
        }
    }

    /**
     * True only when no page request is pending and the last answer did not report zero further
     * items.
     */
    public boolean canLoadNextNewsPage() {
        return !newsLoading && !newsLastPage;
    }

    public int getNewsPage() {
        return newsPage;
    }

    /**
     * The next loadPlayerNews asks for this page; setting it changes neither the loading nor the
     * last-page flag.
     */
    public void setNewsPage(int newsPage) {
        this.newsPage = newsPage;
    }

    public UserProfile getProfile() {
        return mUserProfile;
    }

    public UserProfileData getProfileData() {
        return mUserProfile.data;
    }

    public void setProfile(UserProfile profile) {
        mUserProfile = profile;
    }

    /**
     * Builds a news list from the comments, one item per accepted news id, filling the player
     * fields from the loaded profile, then opens the news pager at selectedItem.
     */
    public void onCommentGroupClick(ArrayList<CommentItem> comments, String selectedItem) {
        ArrayList<NewsListItem> newsListItems = new ArrayList<NewsListItem>();

        for (CommentItem commentItem : comments) {
            // Comments with no news id or with id "0" are skipped; for example ids "5", null and
            // "0" leave only item 5.
            if (commentItem.newsItemId != null && !"0".equals(commentItem.newsItemId)) {
                NewsListItem item = new NewsListItem();
                // The id must be numeric text, since Long.parseLong throws NumberFormatException
                // otherwise.
                item.Id = Long.parseLong(commentItem.newsItemId);
                item.ID = commentItem.newsItemId;
                item.ItemID = mUserProfile.data.playerId;
                item.timePst = commentItem.newsItemCreatedDate;
                item.Name = mUserProfile.data.playerName;
                item.title = commentItem.newsItemTitle;
                item.Position = mUserProfile.data.position;
                item.imageUrl = mUserProfile.data.imageUrl;
                // Duplicates are judged by NewsListItem's equals, so two comments on the same
                // article give one item only if that equals matches them.
                if (!newsListItems.contains(item)) {
                    newsListItems.add(item);
                }
            }
        }
        Utils.openNewsViewPager(mContext, newsListItems, mUserProfile.data.playerId, selectedItem);
    }

    /**
     * Unlike the other link handlers, this one hands the URL to any app that can view it rather
     * than to BrowserActivity.
     */
    public void handleYoutube(){
        Crashlytics.log(TAG + "handleYoutube clicked");
        if (mUserProfile.data.youtubeUrl != null) {
            trackEvent("PlayerVideos");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUserProfile.data.youtubeUrl));
            mContext.startActivity(browserIntent);
        }
    }

    public void handleTwitter(){
        // Each link handler does nothing, not even tracking, when its link is null; tracking runs
        // before the screen opens.
        if (mUserProfile.data.twitter != null) {
            trackEvent("PlayerTweets");
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("SELECTED_ACTION", 11);
            intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.twitter);
            mContext.startActivity(intent);
        }
    }

    public void handleArticles(){
        Crashlytics.log(TAG + "handleArticles clicked");
        if (mUserProfile.data.googleNews != null) {
            trackEvent("PlayerRecentArticles");
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("SELECTED_ACTION", 10);
            intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.googleNews);
            mContext.startActivity(intent);
        }
    }

    public void handleBio(){
        Crashlytics.log(TAG + "handleBio clicked");
        if (mUserProfile.data.wikipediaBiography != null) {
            trackEvent("PlayerBio");
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("SELECTED_ACTION", 8);
            intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.wikipediaBiography);
            mContext.startActivity(intent);
        }
    }

    public void handleBlogs(){
        Crashlytics.log(TAG + "handleBlogs clicked");
        if (mUserProfile.data.blog != null) {
            trackEvent("PlayerBlogs");
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("SELECTED_ACTION", 12);
            intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.blog);
            mContext.startActivity(intent);
        }
    }

    public void handleStats(){
        Crashlytics.log(TAG + "handleStats clicked");
        if (mUserProfile.data.statsUrl != null) {
            trackEvent("PlayerWeeklyStats");
            // The outer check already excludes null, so this branch only separates an empty URL:
            // "" is still tracked, then shows the not-available toast instead of opening a page.
            if (mUserProfile.data.statsUrl != null && !mUserProfile.data.statsUrl.equals("")) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("SELECTED_ACTION", 19);
                intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.statsUrl);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.stats_link_na), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records a screen view keyed by player id and name; trackEvent sends the name under "label"
     * instead.
     */
    public void trackContentView(String screenName) {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mContext);
        Map<String, String> trackingParams = new HashMap<>();
        trackingParams.put("id", mUserProfile.data.playerId);
        trackingParams.put("playerName", mUserProfile.data.playerName);
        plTrackingHelper.trackContentView(screenName, trackingParams);
    }

    public void trackEvent(String eventName) {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mContext);
        Map<String, String> trackingParams = new HashMap<>();
        trackingParams.put("id", mUserProfile.data.playerId);
        trackingParams.put("label", mUserProfile.data.playerName);
        // Long.valueOf throws NumberFormatException if the player id is not numeric text, so each
        // link handler that tracks depends on a numeric id.
        plTrackingHelper.trackEvent(eventName, "Player", mUserProfile.data.playerName, Long.valueOf(mUserProfile.data.playerId), trackingParams);
    }

    /**
     * Without a pro config only the pro-required dialog appears and no request is sent; otherwise
     * the inherited enable or disable call runs for the loaded player.
     */
    public void handleChangeNotificationsState(boolean enabled){
        if (!ConfigManager.getInstance().getProConfig().isPro()) {
            getViewState().showProRequiredDialog();
        } else {
            if (enabled) {
                enablePlayerNotifications(mUserProfile.data.playerId);
            } else {
                disablePlayerNotifications(mUserProfile.data.playerId);
            }
        }
    }

    @Subscribe
    public void onPlayerProfileLoaded(PlayerProfileLoaded event) {
        UserProfile profile = event.getPlayerProfile();
        // A null profile or null data is ignored: the previous profile stays and the view is not
        // told the load finished.
        if (profile != null && profile.data != null) {
            mUserProfile = profile;
            getViewState().successLoadPlayerProfile();
        }
    }

    @Subscribe
    public void onPlayerNewsLoaded(PlayerProfileNewsLoaded event) {
        // Cleared before the null check, so an answer without news still lets the same page be
        // asked for again, since newsPage does not move.
        newsLoading = false;
        if (event.getPlayerProfileNewsData() != null && event.getPlayerProfileNewsData().getNewsListItems() != null) {
            newsPage++;
            // Example: from page 0, an answer with 20 next items makes newsPage 1 and keeps paging
            // open; a later answer with 0 next items makes it 2 and sets newsLastPage, so
            // canLoadNextNewsPage turns false.
            newsLastPage = event.getPlayerProfileNewsData().getNextItems() == 0;
            getViewState().successLoadPlayerNews(event.getPlayerProfileNewsData().getNewsListItems());
        }
    }

    @Subscribe
    public void onFollowedPlayer(AddedFollowedPlayerEvent event) {
        // A null or unsuccessful response makes no view call, so the view stays in its started
        // state.
        if (event.getResponse() != null && event.getResponse().success) {
            getViewState().successFollowUnfollow(true);
        }
    }

    @Subscribe
    public void onUnfollowedPlayer(RemovedFollowedPlayerEvent event) {
        if (event.getResponse() != null && event.getResponse().success) {
            getViewState().successFollowUnfollow(false);
        }
    }
}
