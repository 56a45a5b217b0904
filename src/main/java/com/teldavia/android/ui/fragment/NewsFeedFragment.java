/*
 * Shows a paged news list in one of three modes: the general feed, a sub feed filtered by player
 * position, or a followed feed for a favourite sport item. NewsFeedPresenter loads the data and
 * reports back through the NewsFeedView callbacks, which switch progress bars, empty states and
 * error dialogs. Prediction items in the list send requests through PredictionBarPresenter and get
 * results through the PredictionBarView callbacks. The factory methods store the feed type and
 * filters in arguments, and initDataFromIntent copies them into the presenter. onCreateView needs
 * the feed type already set, because the layout and view ids depend on it. Paging works two ways:
 * scrolling near the bottom loads the next page, and refresh resets to page zero.
 */
package com.teldavia.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsFeedUpdatedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.prediction.NewsListPredictionItem;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.mvp.presenter.NewsFeedPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.NewsFeedType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.NewsFeedView;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.PlayersScreenActivity;
import com.teldavia.android.ui.adapter.NewsInfoAdapter;
import com.teldavia.android.ui.adapter.OnUpdatePredictionNewsItemListener;
import com.teldavia.android.utils.CustomSwipeRefreshLayout;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

public class NewsFeedFragment extends PlayerlineBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnUpdatePredictionNewsItemListener, NewsFeedView, PredictionBarView, View.OnClickListener {

    private static final String CRASHLYTICS_LOG = "NewsFeedFragment";

    private static final String LIST_STATE = "listState";

    /**
     * Holds the ListView scroll state between a save and the next successful load;
     * successLoadNewsFeed uses it once and then sets it to null.
     */
    private Parcelable mListState = null;

    /**
     * The presenter framework fills these fields through the binder, which uses the provide
     * methods below. They are package-private so the binder can assign them.
     */
    @InjectPresenter
    NewsFeedPresenter mNewsFeedPresenter;
    @InjectPresenter
    PredictionBarPresenter mPredictionBarPresenter;

    private NewsFeedType mNewsFeedType;

    private ListView mListView;
    private NewsInfoAdapter mNewsAdapter;
    private RequestType mCurrentRequestType;

    //views
    private ProgressBar mProgressBar;
    private ProgressBar mPbNextPage;
    private CustomSwipeRefreshLayout mSwipeToRefreshLayout;
    private TextView mTvNoData;
    private LinearLayout mLlEmptyFollowedList;
    private Button mBtnFindPlayerToFollow;

    /**
     * Only the most recently started prediction's list position is kept, and failedPredictLine
     * reports errors against it.
     */
    private int mPredictionBarListPosition;

    @ProvidePresenter
    NewsFeedPresenter provideNewsFeedPresenter() {
        return new NewsFeedPresenter(getActivity());
    }

    @ProvidePresenter
    PredictionBarPresenter providePredictionBarPresenter() {
        return new PredictionBarPresenter(getActivity());
    }

    /**
     * The argument keys are read back in initDataFromIntent. The general feed stores no player
     * position.
     */
    public static NewsFeedFragment getNewsFeedInstance(String excludedNewsSources) {
        NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_news_feed_type", NewsFeedType.NEWS_FEED);
        args.putString("arg_excluded_news_sources", excludedNewsSources);
        newsFeedFragment.setArguments(args);
        return newsFeedFragment;
    }

    public static NewsFeedFragment getSubNewsFeedInstance(String playersPosition, String excludedNewsSources) {
        NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_news_feed_type", NewsFeedType.SUB_NEWS_FEED);
        args.putString("arg_player_position", playersPosition);
        args.putString("arg_excluded_news_sources", excludedNewsSources);
        newsFeedFragment.setArguments(args);
        return newsFeedFragment;
    }

    public static NewsFeedFragment getFavoriteFeedInstance(String favoriteSportItem, String excludedNewsSources) {
        NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_news_feed_type", NewsFeedType.FOLLOWED_NEWS_FEED);
        // The favourite sport item is stored under the player-position key, so the presenter
        // receives it through setPlayerPosition.
        args.putString("arg_player_position", favoriteSportItem);
        args.putString("arg_excluded_news_sources", excludedNewsSources);
        newsFeedFragment.setArguments(args);
        return newsFeedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory methods always set arguments. Without them the feed type is never set here.
        if (getArguments() != null) {
            initDataFromIntent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onSaveInstanceState");

        // The ListView exists only between onCreateView and view teardown. Otherwise the last
        // captured state is saved again, so repeated saves don't lose it.
        if(mListView != null){
            mListState = mListView.onSaveInstanceState();
        }
        outState.putParcelable(LIST_STATE, mListState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter picks the layout from the feed type set in onCreate. With a null parent,
        // the inflated view isn't attached to the container.
        View rootView = inflater.inflate(mNewsFeedPresenter.getLayoutId(), null);
        initViews(rootView);
        setListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mTvNoData exists only in the followed layout. Its text is filled with the stored sport
        // item.
        if(mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mTvNoData.setText(String.format(getString(R.string.no_favorites),
                    SharedPreference.getData(getActivity(), "SPORT_ITEM")));
        }
        initAdapter();

        mNewsFeedPresenter.loadNewsFeed();

        // Read after loadNewsFeed, whose start drops any position; successLoadNewsFeed restores it.
        if (savedInstanceState != null) {
            mListState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments are copied into the presenter again on every resume, so it keeps the feed
        // type and filters while the fragment is reused.
        initDataFromIntent();
        if(!mNewsFeedPresenter.isLoading()){
            hideProgressDialog();
        }
        // Follow state changed elsewhere. The followed feed reloads, because which items belong in
        // it may have changed; other feeds only refresh their items in place.
        if(mNewsFeedPresenter.needInvalidateFollowUnfollowItems()){
            if(mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED){
                refreshList();
            } else {
                mNewsFeedPresenter.invalidateFollowUnfollowItems();
                mNewsAdapter.notifyDataSetChanged();
            }
        } else {
            mNewsAdapter.notifyDataSetChanged();

            //load the feed if no news data is available yet and nothing is loading
            if(mNewsFeedPresenter.getNewsFeedData() == null && !mNewsFeedPresenter.isLoading()){
                mNewsFeedPresenter.loadNewsFeed();
            }
        }
    }

    @Override
    public void onRetryClicked() {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onRetryClicked");
        switch (mCurrentRequestType) {
            case NEWS_FEED:
                // For example, if page 2 failed while scrolling, page 2 is requested again and the
                // loaded items stay. A failure on page 0 resets the whole list.
                if (mNewsFeedPresenter.getCurrentPage() > 0) { // next page not loaded correctly
                    mPbNextPage.setVisibility(View.VISIBLE);
                    mNewsFeedPresenter.loadNewsFeed();
                } else {
                    refreshList();
                }
                break;
        }
    }

    @Override
    public void onSendFeedbackClicked(String additionalInfo) {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onSendFeedbackClicked");
        // The cast assumes the host is a BaseActionBarActivity. Feedback is still sent when there
        // is no activity; only the extra info is skipped.
        if (getActivity() != null) {
            ((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(additionalInfo);
        } else {
            Crashlytics.log(Log.DEBUG, TAG, "Can't set additional info to Zendesk, because activity is null");
        }
        baseCallbacks.onSendFeedback();
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onStop");
        FlurryAgent.onEndSession(getActivity());
        // Both presenters are stopped here and started again in onStart, matching the fragment's
        // visible lifetime.
        mNewsFeedPresenter.onStop();
        mPredictionBarPresenter.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onStart");
        FlurryAgent.onStartSession(getActivity());
        mNewsFeedPresenter.onStart();
        mPredictionBarPresenter.onStart();
    }

    @Override
    public void onRefresh() {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onRefresh");
        // The spinner is turned on before loading, so startLoadNewsFeed sees it refreshing and
        // skips the full-screen progress bar.
        mSwipeToRefreshLayout.setRefreshing(true);
        refreshList();
    }

    private void initDataFromIntent() {
        // This assumes arguments exist. onResume calls it without the null check that onCreate
        // has.
        mNewsFeedType = (NewsFeedType) getArguments().getSerializable("arg_news_feed_type");
        mNewsFeedPresenter.setNewsFeedType(mNewsFeedType);

        mNewsFeedPresenter.setExcludedSources(getArguments().getString("arg_excluded_news_sources"));

        // Only the sub and followed feeds carry a position. For the general feed, the presenter's
        // earlier value is left as it was.
        if (mNewsFeedType == NewsFeedType.SUB_NEWS_FEED || mNewsFeedType == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mNewsFeedPresenter.setPlayerPosition(getArguments().getString("arg_player_position"));
        }
    }

    private void initAdapter() {
        // The adapter is built over the presenter's news list plus the image options from the base
        // class. Later changes appear through notifyDataSetChanged.
        mNewsAdapter = new NewsInfoAdapter(getActivity(), R.layout.news_list_item, mNewsFeedPresenter.getNewsList(),
                options, this);
        mNewsAdapter.setActivity(getActivity());
        mListView.setAdapter(mNewsAdapter);
    }

    private void initViews(View rootView) {

        // The followed layout uses a different list id. Its empty-state views stay null for other
        // feeds, so code that uses them checks the feed type first.
        if(mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED){
            mListView = (ListView) rootView.findViewById(R.id.favorite_news_list);
        } else {
            mListView = (ListView) rootView.findViewById(R.id.player_news_list);
        }
        mPbNextPage = (ProgressBar) rootView.findViewById(R.id.pb_next_page);
        mSwipeToRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_to_refresh_layout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_news_list);

        if(mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED){
            mLlEmptyFollowedList = (LinearLayout) rootView.findViewById(R.id.ll_empty_container);
            mTvNoData = (TextView) rootView.findViewById(R.id.empty);
            mBtnFindPlayerToFollow = (Button) rootView.findViewById(R.id.btn_find_player_to_follow);
        }
    }

    private void setListeners() {

        mListView.setOnScrollListener(pauseOnScrollListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mNewsFeedPresenter.onNewsItemClick(position);
            }
        });

        mSwipeToRefreshLayout.setOnRefreshListener(this);

        if(mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED){
            mBtnFindPlayerToFollow.setOnClickListener(this);
        }
    }

    /**
     * The arguments pause image loading only while the list flings, not during normal scrolling.
     */
    PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(imageLoader, false, true) {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // This fires within five rows of the end. For example, with 20 items, first visible 12
            // and 4 visible: 16 >= 15, so it fires. A zero visible count skips layout passes that
            // show no rows.
            if (visibleItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {

                if (mNewsAdapter != null) {
                    // The adapter's failed-more flag is cleared each time the bottom is reached,
                    // before another page is tried.
                    mNewsAdapter.setMoreRequestFailed(false);
                }

                //load more only when not loading news list and if not last page
                if(!(mNewsFeedPresenter.isLoading() || mNewsFeedPresenter.isLastPage())){
                    mPbNextPage.setVisibility(View.VISIBLE);
                    // The page is increased before loading, so the presenter requests the next
                    // page. It then stays above zero, so a retry after a failure reloads only that
                    // page.
                    mNewsFeedPresenter.increaseCurrentPage();
                    mNewsFeedPresenter.loadNewsFeed();
                }
            }
        }
    };

    /**
     * Clearing the follow-invalidate flag stops onResume from reloading again. Resetting the page
     * and last-page state lets scroll paging start over from page zero.
     */
    private void refreshList() {
        SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "false");
        mNewsAdapter.clear();
        if(mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED){
            mTvNoData.setVisibility(View.GONE);
        }
        mNewsFeedPresenter.resetCurrentPage();
        mNewsFeedPresenter.setLastPage(false);
        mNewsFeedPresenter.clearAllLists();
        // Setting the now-empty adapter again makes the ListView lay out afresh before the first
        // page loads.
        mListView.setAdapter(mNewsAdapter);
        mNewsFeedPresenter.loadNewsFeed();
    }

    private void trackContentView() {
        String currentSport = SharedPreference.getData(getActivity(), "SPORT_ITEM");
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(getActivity());
        // The page is tracked as a string and read when loading starts, before it changes.
        plTrackingHelper.trackContentView("NewsList", plTrackingHelper.buildSelectedSportPageMap(currentSport, String.valueOf(mNewsFeedPresenter.getCurrentPage())));
    }

    //callbacks
    @Override
    public void onStartPredictionItemUpdate(NewsListPredictionItem sourceItem, int listPosition) {
        // The position is stored before the request so the failure path can find the item. Success
        // uses the position returned in the response instead.
        mPredictionBarListPosition = listPosition;
        mPredictionBarPresenter.predictLine(sourceItem.getPlayerId(), sourceItem.getPredictionDirection(), sourceItem.getTypeId(),
                sourceItem.getPredictedValue(), "", sourceItem.getNewsId(), listPosition);
    }

    //NewsFeedView callbacks
    @Override
    public void startLoadNewsFeed() {
        // onRetryClicked uses this value to decide what to reload.
        mCurrentRequestType = RequestType.NEWS_FEED;

        if (mListState != null) {
            mListState = null;
        }

        trackContentView();
        // The full-screen progress bar replaces the list only for a first-page load that isn't a
        // swipe refresh. Later pages use mPbNextPage, which the scroll listener shows.
        if (mNewsFeedPresenter.getCurrentPage() == 0 && !mSwipeToRefreshLayout.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mSwipeToRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void failedLoadNewsFeed(ErrorType errorType, BaseServerEvent event) {
        // The swipe spinner stops on every failure, whatever the error type.
        if (mSwipeToRefreshLayout.isRefreshing()) {
            mSwipeToRefreshLayout.setRefreshing(false);
        }
        switch (errorType){
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                // Each case casts the event to the type that error kind carries, so the presenter
                // must send the matching event class.
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                super.onServerError((NetworkErrorEvent) event);
                break;
            case SERVER_ALERT:
                super.onServerAlert((ServerAlertEvent) event);
                break;
        }
    }

    @Override
    public void successLoadNewsFeed() {
        if (isAdded()) {
            mSwipeToRefreshLayout.setVisibility(View.VISIBLE);

            int page = mNewsFeedPresenter.getCurrentPage();
            // The adapter gets the page before the current one, with a floor of zero: page 3 gives
            // 2, and pages 1 and 0 both give 0.
            mNewsAdapter.setCurrentNewsFeedPage(page != 0 ? page - 1 : page);

            // Other bus subscribers are told the feed has changed.
            BusProvider.getInstance().post(new NewsFeedUpdatedEvent());

            // The scroll position is restored once, after data is in the list. Clearing it
            // afterwards stops later pages from jumping back.
            if (mListState != null) {
                mListView.onRestoreInstanceState(mListState);
                Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onRestoreInstanceState");
                mListState = null;
            }

            //ad
            mNewsFeedPresenter.loadAd();
            mNewsFeedPresenter.insertInternalAds();

            mNewsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void emptyNewsFeedLoaded() {
        // Only the followed feed has an empty-state container; other feeds show the alert itself.
        if (mLlEmptyFollowedList != null) {
            mLlEmptyFollowedList.setVisibility(View.VISIBLE);
        } else if (mNewsFeedPresenter.getLastFailedEvent() instanceof ServerAlertEvent) {
            super.onServerAlert((ServerAlertEvent) mNewsFeedPresenter.getLastFailedEvent());
        }
    }

    @Override
    public void adLoaded() {
        // Both ad outcomes change what the adapter shows, so the list is redrawn either way.
        mNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void adFailed() {
        mNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideProgress() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mSwipeToRefreshLayout.isRefreshing()) {
            mSwipeToRefreshLayout.setRefreshing(false);
        }

        // All three loading indicators are cleared here: full-screen, swipe, and next page.
        if (mPbNextPage.getVisibility() == View.VISIBLE) {
            mPbNextPage.setVisibility(View.GONE);
        }

        // This hides the followed feed's empty container. If this runs after emptyNewsFeedLoaded,
        // the container is hidden again.
        if(mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mLlEmptyFollowedList.setVisibility(View.GONE);
        }
    }


    //PredictionBarView callbacks
    @Override
    public void startPredictLine() {
        // onRetryClicked has no case for this type, so a retry after a prediction does nothing.
        mCurrentRequestType = RequestType.PREDICT_LINE;
    }

    @Override
    public void successPredictLine(PredictLineForPlayerResponse response) {
        int positionInList = response.getPositionInNewsList();
        // The adapter is told whether the row is currently on screen, as well as the position from
        // the response.
        mNewsAdapter.finalizePredictionItemUpdate(positionInList, isListItemVisibleAtPosition(mListView, positionInList));
    }

    @Override
    public void failedPredictLine(ErrorType errorType, BaseServerEvent event) {
        // Only server alerts and server errors update the item. Other error types leave it
        // unchanged, and the stored position is used.
        switch (errorType){
            case SERVER_ALERT:
                mNewsAdapter.handlePredictionItemError(mPredictionBarListPosition, ((ServerAlertEvent) event).getMessage());
                break;
            case SERVER_ERROR:
                mNewsAdapter.handlePredictionItemError(mPredictionBarListPosition, ((NetworkErrorEvent) event).getErrorMessage());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_find_player_to_follow:
                Intent intent = new Intent(getActivity(), PlayersScreenActivity.class);
                // This flag brings an existing PlayersScreenActivity to the front instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }
}
