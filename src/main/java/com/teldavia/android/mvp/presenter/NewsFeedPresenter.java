/*
 * Presenter for a paged news feed, in one of three kinds set by NewsFeedType, for the sport stored
 * under "SPORT_ITEM". loadNewsFeed requests currentPage; onNewsFeedLoaded stores the page and
 * appends its items to mNewsList and to three lists split by item type. Ad items are inserted into
 * mNewsList at indexes shifted by getCorrectAdIndex: internal ads by insertInternalAds, and
 * ad-network results through the onAdsLoaded and onAdsLoadFailed callbacks of AdsLoadManager.
 * isLoading, isLastPage and currentPage drive paging, and the caller advances the page. A shared
 * preference flag, set when players are unfollowed, lets invalidateFollowUnfollowItems refresh
 * favourite marks on loaded items.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.flurry.android.ads.FlurryAdNative;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsFeedLoadedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.NewsFeedData;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.NewsFeedType;
import com.teldavia.android.mvp.view.NewsFeedView;
import com.teldavia.android.ui.activity.BrowserActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.utils.FollowedUnfollowedPlayersDataHolder;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ViewPagerItemsHolder;
import com.teldavia.android.utils.ads.AdsLoadManager;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@InjectViewState
public class NewsFeedPresenter extends BasePresenter<NewsFeedView> implements IPlayerLineView, AdsLoadedCallback, AdsLoadFailedCallback {
    private static String TAG = NewsFeedPresenter.class.getSimpleName();
    private Context mContext;
    private NewsFeedData mNewsFeedData;

    /**
     * Used by getCorrectAdIndex to work out how many slots each earlier page occupies.
     */
    public static final int ITEMS_PER_PAGE = 25;

    private boolean isLastPage;
    private boolean isLoading;

    private NewsFeedType newsFeedType;
    private String mPlayerPosition;

    private AdsLoadManager mAdsLoadManager;

    /**
     * Holds news items only; it is handed to ViewPagerItemsHolder when a news item is opened.
     */
    private ArrayList<NewsListItem> mNewsOnlyList = new ArrayList<>();
    /**
     * Every loaded item in load order, plus the ad items inserted at computed indexes; click
     * positions index into this list.
     */
    private ArrayList<NewsListItem> mNewsList = new ArrayList<>();
    private ArrayList<NewsListItem> mPredictionNewsList = new ArrayList<>();
    private ArrayList<NewsListItem> mAdsItemsList = new ArrayList<>();

    private int currentPage = 0;

    /**
     * Passed with every feed request and to the news item screen.
     */
    private String mExcludedSources = null;


    public NewsFeedPresenter(Context context) {
        mContext = context;
        mAdsLoadManager = new AdsLoadManager(mContext, "news-list_native", this, this);
    }

    /*
    * Make API call
    *
    * */
    public void loadNewsFeed() {
        // Stays true until a loaded, connection error, server error or server alert event arrives.
        isLoading = true;
        getViewState().startLoadNewsFeed();
        String selectedSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        // setNewsFeedType must be called first; switching on a null type throws.
        switch (newsFeedType) {
            case NEWS_FEED:
                // The page number is sent as text, e.g. page 2 as "2".
                model.loadNewsList(mContext, selectedSport, String.valueOf(currentPage), mExcludedSources, this);
                break;
            case SUB_NEWS_FEED:
                model.loadSubNewsList(mContext, selectedSport, String.valueOf(currentPage), mExcludedSources, mPlayerPosition, this);
                break;
            case FOLLOWED_NEWS_FEED:
                model.loadFavoriteNewsList(mContext, selectedSport, String.valueOf(currentPage), mExcludedSources, mPlayerPosition, this);
                break;
        }
    }

    public void setNewsFeedType(NewsFeedType newsFeedType) {
        this.newsFeedType = newsFeedType;
    }

    public NewsFeedType getNewsFeedType() {
        return this.newsFeedType;
    }

    public void setPlayerPosition(String playerPosition) {
        this.mPlayerPosition = playerPosition;
    }

    public String getPlayerPosition() {
        return this.mPlayerPosition;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The caller advances the page before loading the next one; nothing here calls it.
     */
    public void increaseCurrentPage() {
        currentPage++;
    }

    public void resetCurrentPage() {
        currentPage = 0;
    }

    public int getCorrectAdIndex(int currentPage, int itemsPerPage, int adIndex) {
        // on the first page use adIndex as is, otherwise add (adIndexes.size + itemsPerPage) * page to adIndex
        int correctAdIndex = currentPage == 0 ?
                adIndex : adIndex + (mNewsFeedData.getFlurryAdsIndexes().size() + itemsPerPage) * currentPage;
        return correctAdIndex;
    }

    /*
   * Make ad call for every index in adIndexes array
   *
   * */
    public void loadAd() {
        // Each load result comes back through onAdsLoaded or onAdsLoadFailed. getAdIndexes returns
        // null until a page with ad indexes has loaded, so call this only after that.
        for (Integer adIndex : getAdIndexes()) {
            mAdsLoadManager.loadAdsForIndex(adIndex);
        }
    }

    /*
    * Simulate ad load or failure for every index in adIndexes array
    *
    * */
    public void loadAdTest(boolean shouldLoadOrFail) {
        for (Integer adIndex : getAdIndexes()) {
            mAdsLoadManager.simulateAdLoadOrFail(adIndex, shouldLoadOrFail);
        }
    }

    /**
     * * Insert InternalAdsItems in mNewsList
     **/
    public void insertInternalAds() {
        // Each add shifts later items one slot to the right, and every index must be at most
        // mNewsList.size(). Example: key 4 on page 1 with 2 ad indexes goes to 4 + (2 + 25) * 1 =
        // 31.
        if (getInternalAdItems() != null && !getInternalAdItems().isEmpty()) {
            for (Map.Entry<Integer, PLAdsItem> entry : getInternalAdItems().entrySet()) {
                Integer key = entry.getKey();
                PLAdsItem value = entry.getValue();

                NewsListItem adItem = new NewsListItem();
                adItem.setShowInternalAds(true);
                adItem.setPlAdsItem(value);

                int correctAdIndex = getCorrectAdIndex(currentPage, ITEMS_PER_PAGE, key);
                mNewsList.add(correctAdIndex, adItem);
            }
        }
    }

    public boolean needInvalidateFollowUnfollowItems() {
        // True only when the holder has recorded ids and the stored flag parses as "true";
        // Boolean.parseBoolean gives false for a null or any other text.
        return FollowedUnfollowedPlayersDataHolder.getInstance().getPlayersIds() != null
                && !FollowedUnfollowedPlayersDataHolder.getInstance().getPlayersIds().isEmpty()
                ? Boolean.parseBoolean(SharedPreference.getData(mContext, SharedPreference.PREF_FOLLOW_INVALIDATE)) : false;
    }

    /**
     * * Update isFavorite status for the items whose players were followed or unfollowed
     **/
    public void invalidateFollowUnfollowItems() {
        // The flag is reset before the update. The holder's recorded ids are kept, so a later call
        // that finds the flag set again reapplies all of them.
        SharedPreference.putData(mContext, SharedPreference.PREF_FOLLOW_INVALIDATE, "false");
        ArrayList<FollowedUnfollowedPlayersDataHolder.FollowedUnfollowedPlayer> mFollowedUnfollowedPlayersIds
                = FollowedUnfollowedPlayersDataHolder.getInstance().getPlayersIds();

        for (int i = 0; i < mFollowedUnfollowedPlayersIds.size(); i++) {
            for (int j = 0; j < mNewsList.size(); j++) {
                // Every item whose ItemID equals a recorded player id gets favorite set to "true"
                // or "false" from that record. The cost is players times items.
                if (mFollowedUnfollowedPlayersIds.get(i).getPlayerId().equals(mNewsList.get(j).ItemID)) {
                    mNewsList.get(j).setFavorite(String.valueOf(mFollowedUnfollowedPlayersIds.get(i).isFollowed()));
                }
            }
        }
    }

    public NewsFeedData getNewsFeedData() {
        return mNewsFeedData;
    }

    public ArrayList<Integer> getAdIndexes() {
        // Null until data with ad indexes has loaded.
        return mNewsFeedData != null && mNewsFeedData.getFlurryAdsIndexes() != null ?
                mNewsFeedData.getFlurryAdsIndexes() : null;
    }

    public HashMap<Integer, PLAdsItem> getInternalAdItems() {
        return mNewsFeedData != null && mNewsFeedData.getInternalAdsItems() != null ?
                mNewsFeedData.getInternalAdsItems() : null;
    }

    public ArrayList<NewsListItem> getNewsList() {
        return mNewsList;
    }

    public ArrayList<NewsListItem> getNewsOnlyList() {
        return mNewsOnlyList;
    }

    public ArrayList<NewsListItem> getPredictionNewsList() {
        return mPredictionNewsList;
    }

    public ArrayList<NewsListItem> getAdsItemsList() {
        return mAdsItemsList;
    }

    public void setExcludedSources(String excludedSources) {
        mExcludedSources = excludedSources;
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    /**
     * populateLists only appends, so these lists must be cleared before the feed is reloaded from
     * the first page.
     */
    public void clearAllLists() {
        mNewsOnlyList.clear();
        mNewsList.clear();
        mPredictionNewsList.clear();
        mAdsItemsList.clear();
    }

    /*
        Fill all lists depend on item type
     */
    private void populateLists() {
        // Each item lands in exactly one type list, checked in order: prediction, then ad-network
        // ad, then news. Every item is also appended to mNewsList.
        if (mNewsFeedData != null && mNewsFeedData.getNewsListItems() != null) {
            for (NewsListItem item : mNewsFeedData.getNewsListItems()) {
                if (item.getNewsItemPrediction() != null) {
                    mPredictionNewsList.add(item);
                } else if (item.isShowFlurryAds()) {
                    mAdsItemsList.add(item);
                } else {
                    mNewsOnlyList.add(item);
                }
                mNewsList.add(item);
            }
        }
    }

    public void onNewsItemClick(int selectedPosition) {
        Log.d(TAG, "pos: " + selectedPosition);
        // Prediction items open the player profile. Ad-network items do nothing. Other items open
        // a non-empty DetailsUrl in the browser, or else open the news item screen unless
        // isMoreItem is set.
        if (mNewsList != null && selectedPosition < mNewsList.size()) {
            String newsDetailsUrl = mNewsList.get(selectedPosition).DetailsUrl;
            if (mNewsList.get(selectedPosition).getNewsItemPrediction() != null) {
                openPlayerProfileForPredictionItem(selectedPosition);
            } else if (!mNewsList.get(selectedPosition).isShowFlurryAds()) {
                if (newsDetailsUrl != null && !newsDetailsUrl.equals("")) {
                    openNewsItemInBrowser(selectedPosition);
                } else if (!mNewsList.get(selectedPosition).isMoreItem) {
                    openNewsItem(selectedPosition);
                }
            }
        }
    }

    private void openNewsItem(int selectedPosition) {
        //Set item status as read
        mNewsList.get(selectedPosition).updateReadStatus(mContext);

        // The screen receives the page, the feed kind, the position and the excluded sources, and
        // it takes its items from ViewPagerItemsHolder, which is filled just before the start.
        Intent intent = new Intent(mContext, NewsItemActivity.class);
        intent.putExtra("FROM_ACTIVITY", 1);
        intent.putExtra("EXTRA_NEWS_FOR", 1);
        intent.putExtra("NEWS_ITEM_INDEX", selectedPosition);
        intent.putExtra("selected_news_item_id", mNewsList.get(selectedPosition).Id);
        intent.putExtra("EXTRA_PAGE_NUMBER", currentPage);
        intent.putExtra("EXTRA_PLAYER_ID", "0");
        intent.putExtra("IS_OPENED_FROM_SUBNEWSFEED", newsFeedType == NewsFeedType.SUB_NEWS_FEED);
        intent.putExtra("SUBNEWSFEED_POSITION", mPlayerPosition);
        intent.putExtra("arg_excluded_news_sources", mExcludedSources);
        ViewPagerItemsHolder.getInstance().addNewsListItems(mNewsOnlyList);
        mContext.startActivity(intent);
    }

    private void openNewsItemInBrowser(int selectedPosition) {
        //Set item status as read
        mNewsList.get(selectedPosition).updateReadStatus(mContext);

        // Only the item's DetailsUrl and action 0 are passed on.
        Intent browserActivityIntent = new Intent(mContext, BrowserActivity.class);
        browserActivityIntent.putExtra("SELECTED_ACTION", 0);
        browserActivityIntent.putExtra("SELECTED_FEED_URL", mNewsList.get(selectedPosition).DetailsUrl);
        mContext.startActivity(browserActivityIntent);
    }

    private void openPlayerProfileForPredictionItem(int selectedPosition) {
        Utils.openUserProfile(mContext, mNewsList.get(selectedPosition).getNewsItemPrediction().playerId,
                mNewsList.get(selectedPosition).getNewsItemPrediction().playerName);
    }

    public int getLayoutId() {
        int newsListActivity = R.layout.news_list;
        // Followed feeds use their own layout; every other kind uses news_list.
        if (newsFeedType == NewsFeedType.FOLLOWED_NEWS_FEED) {
            newsListActivity = R.layout.favorite_news_list;
        }
        return newsListActivity;
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String erroMessage, NetworkErrorEvent errorEvent) {
        // The base class runs first; the view then gets the inherited mErrorType, and isLoading is
        // cleared so paging can try again.
        super.onConnectionError(FeedItems, isMoreItems, errorType, erroMessage, errorEvent);

        isLoading = false;
        getViewState().hideProgress();
        getViewState().failedLoadNewsFeed(mErrorType, errorEvent);
    }

    @Override
    public void onAdsLoadFailed(int errorCode, int index) {
        // The index is computed with currentPage as it is when the callback arrives.
        int correctAdIndex = getCorrectAdIndex(currentPage, ITEMS_PER_PAGE, index);
        Log.d(TAG, "ads failed with error code " + errorCode + " for index " + correctAdIndex);
        NewsListItem adItem = new NewsListItem();
        adItem.setShowFlurryAds(true);
        adItem.setFlurryAdErrorCode(errorCode);

        // A failed ad still takes its slot, as an ad item carrying the error code.
        mNewsList.add(correctAdIndex, adItem);
        getViewState().adFailed();
    }

    @Override
    public void onAdsLoaded(FlurryAdNative adNative, int index) {
        int correctAdIndex = getCorrectAdIndex(currentPage, ITEMS_PER_PAGE, index);
        Log.d(TAG, "ads loaded for index " + correctAdIndex);
        NewsListItem adItem = new NewsListItem();
        adItem.setShowFlurryAds(true);
        adItem.setFlurryAdNative(adNative);

        mNewsList.add(correctAdIndex, adItem);
        getViewState().adLoaded();
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent networkErrorEvent) {
        mLastFailedEvent = networkErrorEvent;
        isLoading = false;
        getViewState().hideProgress();
        getViewState().failedLoadNewsFeed(ErrorType.SERVER_ERROR, networkErrorEvent);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent serverAlertEvent) {
        mLastFailedEvent = serverAlertEvent;
        isLoading = false;
        getViewState().hideProgress();

        // Only an alert from a URL ending in "/Api/v3/vote.json" is shown as a failure; any other
        // alert shows the empty feed.
        if (serverAlertEvent != null && serverAlertEvent.getUrl() != null
                && serverAlertEvent.getUrl().endsWith("/Api/v3/vote.json")) {
            getViewState().failedLoadNewsFeed(ErrorType.SERVER_ALERT, serverAlertEvent);
        } else {
            getViewState().emptyNewsFeedLoaded();
        }
    }

    @Subscribe
    public void onNewsFeedLoaded(NewsFeedLoadedEvent newsFeedLoadedEvent) {
        // Cleared even when the event has no data. In that case progress is not hidden and the
        // view is not told.
        isLoading = false;
        if (newsFeedLoadedEvent.getNewsFeedData() != null) {

            // nextItems of 0 marks the last page. A refresh of the list sets isLastPage back to
            // false through setLastPage.
            if (newsFeedLoadedEvent.getNewsFeedData().getNextItems() == 0) {
                isLastPage = true;
            }

            // Replaces the stored page data; populateLists appends its items, so items from
            // earlier pages stay in the lists.
            mNewsFeedData = newsFeedLoadedEvent.getNewsFeedData();
            populateLists();
            getViewState().hideProgress();
            getViewState().successLoadNewsFeed();
        }
    }
}
