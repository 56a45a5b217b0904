/*
 * Shows a player's profile screen as one ListView: five header views (followed-notifications bar,
 * profile data, ad slot, prediction bar, news/comments switch) sit above rows from
 * CommentsAdapter, which shows either the player's news or grouped comments. The fragment is the
 * view for three presenters: PlayerProfilePresenter loads the profile and news and follows or
 * unfollows, CommentsPresenter pages, posts and flags comments, and PredictionBarPresenter submits
 * line predictions; their start, success and failed callbacks drive the UI. Setup runs in order:
 * onCreateView builds views and headers, onActivityCreated reads the player id from the intent and
 * starts the profile load, and successLoadPlayerProfile fills the UI. mCurrRequestType remembers
 * the latest request so onRetryClicked can repeat it, and ads are placed from ad data returned
 * with each comments page.
 */
package com.teldavia.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.ads.FlurryAdNative;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.PlayerFollowStatusChangedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.listener.CommentFlagClicked;
import com.teldavia.android.listener.CommentGroupClickListener;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.grouping.BaseCommentGroup;
import com.teldavia.android.model.comments.grouping.GeneralCommentGroup;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.mvp.presenter.CommentsPresenter;
import com.teldavia.android.mvp.presenter.PlayerProfilePresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.CommentsView;
import com.teldavia.android.mvp.view.PlayerProfileView;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.adapter.CommentsAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.CommentsGroupingManager;
import com.teldavia.android.utils.FollowedUnfollowedPlayersDataHolder;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.ViewPagerItemsHolder;
import com.teldavia.android.utils.ads.AdsLoadManager;
import com.teldavia.android.utils.ads.AdsPositionCounter;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;
import com.teldavia.android.utils.managers.PredictionManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.teldavia.android.utils.tracking.PLTrackingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Player profile fragment
 */
public class PlayerProfileFragment extends BaseItemFragment implements
        View.OnClickListener,
        AbsListView.OnScrollListener,
        CommentFlagClicked,
        CommentGroupClickListener,
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        AdsLoadedCallback,
        AdsLoadFailedCallback,
        CompoundButton.OnCheckedChangeListener,
        PlayerProfileView,
        CommentsView,
        PredictionBarView
{

    /**
     * Log tag for Crashlytics
     */
    private static final String CRASHLYTICS_LOG = "PlayerProfileFragment: ";

    /**
     * Presenters
     */
    @InjectPresenter
    PlayerProfilePresenter mPlayerProfilePresenter;
    /**
     * PlayerProfileFragment$$PresentersBinder assigns these fields after creating each presenter
     * through the provide methods below, which is why they keep package access rather than
     * private.
     */
    @InjectPresenter
    CommentsPresenter mCommentsPresenter;
    @InjectPresenter
    PredictionBarPresenter mPredictionBarPresenter;

    /**
     * List headers
     */
    private View mLvHeaderPlayerProfileData;

    /**
     * Headers count
     */
    private static final int LV_HEADERS_COUNT = 5;

    /**
     * First of the five list headers; it stays hidden until the profile or a follow event shows
     * the player as followed.
     */
    private View mLvFollowedNotificationsBar;

    /**
     * Footer
     */
    private View mLvProgressFooterView;

    /**
     * Ads at the listview header
     */
    private View mLvAdsView;

    /**
     * Adapter, current player id, current request type
     */
    private PlayerLineDatabaseAdapter mDbAdapter;
    private CommentsAdapter mCommentsAdapter;
    /**
     * Starts as "0" and is replaced in onActivityCreated from the intent extras; if extras exist
     * but lack the key, Bundle.getString gives null.
     */
    private String playerId = "0";
    /**
     * Set by submitPrediction and by each start callback, and read only by onRetryClicked to
     * decide which request to repeat.
     */
    private RequestType mCurrRequestType;
    private String playerName;

    /**
     * Ads load manager
     */
    private AdsLoadManager mAdsLoadManager;

    /**
     * Constants for follow/unfollow message
     */
    private static final int DELETED_FAVORITE = 101;
    /**
     * Message codes for viewUpdateHandler; successFollowUnfollow picks ADDED_FAVORITE when the
     * player was followed and DELETED_FAVORITE otherwise.
     */
    private static final int ADDED_FAVORITE = 102;

    /**
     * List of indexes where ads must be placed on comments loading
     */
    private ArrayList<Integer> mAdIndexesList = null;

    /**
     * View controls for Player UI
     */
    private ImageView playerImage;
    private TextView posText;
    private TextView teamText;
    private TextView htWtText;
    private TextView expText;
    private TextView dateText;
    private TextView uniText;
    private Button btnStats;

    /**
     * Prediction bar view controls
     */
    private View mLvHeaderPredictionBar;

    /**
     * News switch view controls
     */
    private View mLvHeaderNewsSwitch;
    private RadioButton mRbAllNews;
    private RadioButton mRbNewsWithComments;

    /**
     * Followed notifications bar view controls
     */
    private LinearLayout mLlFollowedNotifications;
    private SwitchCompat mSwitchFollowedNotifications;
    private TextView mTvFollowedNotificationTitle;

    /**
     * Show progress bar controls
     */
    private ProgressBar mProgressBar;
    /**
     * Shown while a comments or news page loads, separate from mProgressBar, which covers the
     * whole profile load.
     */
    private ProgressBar mPbPlayerComments;

    /**
     * Internal ads items by their index
     */
    private HashMap<Integer, PLAdsItem> mInternalAdsItems;

    /**
     * Follow/unfollow player menu item
     */
    private MenuItem mFollowUnfollowMenuItem;

    /**
     * Comments ListView
     */
    private ListView mLvPlayerComments;
    /**
     * Set by updateListWithNewComment and consumed once by successLoadComments, which then puts
     * only the first returned comment on top instead of appending a grouped page.
     */
    private boolean isNeedUpdateAfterNewCommentPosted = false;

    /**
     * Updates follow state of the player after follow/unfollow request succeeded
     */
    private Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment is detached, when getActivity would be null,
            // so nothing is touched unless it is still added.
            if (isAdded()) {
                mProgressBar.setVisibility(View.GONE);
                // Any code other than the two cases leaves this false, so the event posted below
                // then reports "not following".
                boolean following = false;
                switch (msg.what) {
                    case DELETED_FAVORITE:
                        hideProgressDialog();
                        // Follow state is kept as the string "True" or "False"; the menu, tracking
                        // and notifications bar all compare with equals("True").
                        mPlayerProfilePresenter.getProfileData().isFavorite = "False";
                        SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                        // Invalidating the menu re-runs onPrepareOptionsMenu, which switches the
                        // item title between follow and unfollow from the updated isFavorite.
                        getActivity().supportInvalidateOptionsMenu();
                        following = false;
                        break;
                    case ADDED_FAVORITE:
                        hideProgressDialog();
                        mPlayerProfilePresenter.getProfileData().isFavorite = "True";
                        SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                        getActivity().supportInvalidateOptionsMenu();
                        following = true;
                        break;
                    default:
                        break;
                }
                // The event is posted on the shared bus; a subscriber such as
                // onPlayerFollowingStatusChanged uses it to show or hide the notifications bar.
                BusProvider.getInstance().post(new PlayerFollowStatusChangedEvent(following));
            }
        }
    };

    /**
     * Creates presenter after player profile fragment creation
     */
    @ProvidePresenter
    PlayerProfilePresenter providePlayerProfilePresenter() {
        return new PlayerProfilePresenter(getActivity());
    }
    /**
     * Each provide method passes the current activity to its presenter's constructor; the binder
     * calls these when it needs a presenter instance.
     */
    @ProvidePresenter
    CommentsPresenter provideCommentsPresenter() {
        return new CommentsPresenter(getActivity());
    }
    @ProvidePresenter
    PredictionBarPresenter providePredictionBarPresenter() {
        return new PredictionBarPresenter(getActivity());
    }

    @Override
    protected String getLogTag() {
        return PlayerProfileFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // All three presenters are started and stopped together with the fragment, in the same
        // order in both methods.
        mPlayerProfilePresenter.onStart();
        mCommentsPresenter.onStart();
        mPredictionBarPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPlayerProfilePresenter.onStop();
        mCommentsPresenter.onStop();
        mPredictionBarPresenter.onStop();
    }

    /**
     * Creates view
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return Return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's own layout_params are not applied
        // to rootView.
        View rootView = inflater.inflate(R.layout.fragment_player_profile, null);
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onCreateView");

        mLvPlayerComments = (ListView) rootView.findViewById(R.id.lv_player_comments);
        mPbPlayerComments = (ProgressBar) rootView.findViewById(R.id.pb_player_comments);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_player_profile);

        // The header and footer views are inflated separately and attached to the ListView below,
        // not to rootView.
        mLvHeaderPlayerProfileData = getActivity().getLayoutInflater().inflate(R.layout.lv_header_player_profile_data, null);

        mLvHeaderPredictionBar = getActivity().getLayoutInflater().inflate(R.layout.prediction_bar_layout, null);

        mLvHeaderNewsSwitch = getActivity().getLayoutInflater().inflate(R.layout.player_profile_news_comments_switch_layout, null);

        mLvAdsView = getActivity().getLayoutInflater().inflate(R.layout.list_flurry_ads_item, null);

        mLvProgressFooterView = getActivity().getLayoutInflater().inflate(R.layout.lv_progress_bar_footer, null);

        mLvFollowedNotificationsBar = getActivity().getLayoutInflater().inflate(R.layout.followed_notifications_bar, null);

        // The order fixes the header positions: notifications bar 0, profile data 1, ads 2,
        // prediction bar 3, news switch 4. That makes five headers, matching LV_HEADERS_COUNT,
        // which the item click handler subtracts. The false flag makes each header unselectable,
        // so header taps do not reach onItemClick. Headers are added before any adapter is set,
        // which older Android versions require.
        mLvPlayerComments.addHeaderView(mLvFollowedNotificationsBar, "notification_bar", false);
        mLvPlayerComments.addHeaderView(mLvHeaderPlayerProfileData, "playerProfileData", false);
        mLvPlayerComments.addHeaderView(mLvAdsView, "adsView", false);
        mLvPlayerComments.addHeaderView(mLvHeaderPredictionBar, "predictionBar", false);
        mLvPlayerComments.addHeaderView(mLvHeaderNewsSwitch, "newsSwitch", false);

        posText = (TextView) rootView.findViewById(R.id.position_text);
        teamText = (TextView) rootView.findViewById(R.id.team_text);
        htWtText = (TextView) rootView.findViewById(R.id.height_weight_text);
        dateText = (TextView) rootView.findViewById(R.id.birth_date_text);
        uniText = (TextView) rootView.findViewById(R.id.college_text);
        expText = (TextView) rootView.findViewById(R.id.experience_text);
        playerImage = (ImageView) rootView.findViewById(R.id.player_image);
        btnStats = (Button) rootView.findViewById(R.id.btn_stats);

        // followed notifications
        mLlFollowedNotifications = (LinearLayout) mLvFollowedNotificationsBar.findViewById(R.id.ll_followed_notifications);
        mSwitchFollowedNotifications = (SwitchCompat) mLvFollowedNotificationsBar.findViewById(R.id.switch_followed_notifications);
        mTvFollowedNotificationTitle = (TextView) mLvFollowedNotificationsBar.findViewById(R.id.tv_title);
        // The notifications bar is tinted dark gray, then hidden until the profile load shows
        // whether the player is followed.
        mLlFollowedNotifications.setBackgroundColor(getResources().getColor(R.color.dark_gray));

        showHideNotificationBar(false);

        // prediction bar
        findPredictionBarViews(mLvHeaderPredictionBar);

        // news switch
        findNewsSwitchViews(mLvHeaderNewsSwitch);

        // ads views
        findAdsViews(mLvAdsView);
        // Both ad containers stay hidden until initAdsUI or an ads callback fills the header slot.
        mLlAdsBanner.setVisibility(View.GONE);
        mLlAdsMainData.setVisibility(View.GONE);

        setListeners(mLvHeaderPlayerProfileData);
        // The keyboard stays hidden when the screen opens, even though the prediction bar holds a
        // text field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // prediction manager controls
        mPredictionManager = new PredictionManager(getActivity(),initAndGetPredictionBarViewsMap());

        Crashlytics.log("PlayerProfileFragment: opened");

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onActivityCreated");
        // The database adapter is opened and closed around each use in the flag methods rather
        // than kept open.
        mDbAdapter = new PlayerLineDatabaseAdapter(getActivity());

        // Until initPlayerProfileUI loads the remote image, the player image shows a default
        // chosen from the SPORT_ITEM preference.
        playerImage.setImageResource(getDefaultPlayerImage(SharedPreference.getData(getActivity(), "SPORT_ITEM")));
        mCommentsAdapter = new CommentsAdapter(getActivity(), imageLoader, getDisplayImageOptionsForComments());

        mCommentsAdapter.setmCommentGroupClickListener(this);
        mCommentsAdapter.setCommentFlagClickListener(this);
        mCommentsAdapter.setActivity(getActivity());

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            playerId = extras.getString("SELECTED_PLAYER_ITEM");
            playerName = extras.getString("SELECTED_PLAYER_NAME");
        }
        // The toolbar title changes only for a non-null, non-empty name; otherwise the activity
        // keeps its current title.
        if ((playerName != null) && (!playerName.equals(""))) {
            ((BaseActionBarActivity) getActivity()).setToolbarTitle(playerName);
        }

        // This starts the profile request; startLoadPlayerProfile shows progress, and
        // successLoadPlayerProfile later fills the screen.
        mPlayerProfilePresenter.loadPlayerProfile(playerId);

        // The fragment receives both loaded and failed callbacks; initAdsUI and placeAds reset the
        // ad space before each load.
        mAdsLoadManager = new AdsLoadManager(getActivity(), "comment-list_native", this, this);
    }

    /**
     * Create action bar menu
     * @param menu the menu instance
     * @param inflater the menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu drops any items added earlier, so only the follow item from
        // player_follow remains.
        menu.clear();
        inflater.inflate(R.menu.player_follow, menu);
        mFollowUnfollowMenuItem = menu.findItem(R.id.action_follow);
        // The follow item stays hidden until a profile has loaded, because its title depends on
        // the profile's isFavorite.
        if(mPlayerProfilePresenter.getProfile()!=null){
            mFollowUnfollowMenuItem.setVisible(true);
        }else{
            mFollowUnfollowMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Checks menu item
     * @param item menu item
     * @return Returns true when it is Follow item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRes;
        switch (item.getItemId()) {
            case R.id.action_follow:
                // Tracking runs before the presenter toggles the state, so it reads the state
                // before the tap: "True" is logged as an unfollow.
                trackFollowUnfollowEvent();
                mPlayerProfilePresenter.followUnfollowPlayer();
                bRes = true;
                break;

            default:
                bRes = super.onOptionsItemSelected(item);
        }

        return bRes;
    }

    /**
     * Changes action bar when menu prepared. Change item text from unfollow to follow or visa versa
     * @param menu menu instance
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mFollowUnfollowMenuItem = menu.findItem(R.id.action_follow);
        if(mPlayerProfilePresenter.getProfile()!=null){
            mFollowUnfollowMenuItem.setVisible(true);
        }else{
            mFollowUnfollowMenuItem.setVisible(false);
        }
        if ((menu != null) && (menu.findItem(R.id.action_follow) != null)) {
            // The title shows "unfollow" only when a profile exists and isFavorite equals "True";
            // in every other case it shows "follow".
            if(mPlayerProfilePresenter.getProfile() != null && mPlayerProfilePresenter.getProfile().data.isFavorite.equals("True")){
                mFollowUnfollowMenuItem.setTitle(R.string.bt_unfollow);
            }else{
                mFollowUnfollowMenuItem.setTitle(R.string.bt_follow);
            }
        }
    }

    /**
     * Tracks follow/unfollow event
     */
    private void trackFollowUnfollowEvent(){
        // Does nothing before the profile loads. playerId must parse as a long, because
        // Long.parseLong throws NumberFormatException on any other text.
        if(mPlayerProfilePresenter.getProfile()!=null)
        {
            PLTrackingHelper plTrackingHelper = new PLTrackingHelper(getActivity());

            Map<String, String> trackingParams = new HashMap<>();
            trackingParams.put("label", mPlayerProfilePresenter.getProfile().data.playerName);
            trackingParams.put("id", mPlayerProfilePresenter.getProfile().data.playerId);

            boolean follow = false;
            // follow is true when the player is currently followed, so that case records the
            // UnfollowPlayer event.
            if(mPlayerProfilePresenter.getProfile().data.isFavorite.equals("True")){
                follow=true;
            }
            if (follow) {
                plTrackingHelper.trackEvent("UnfollowPlayer", "Player", mPlayerProfilePresenter.getProfile().data.playerName,
                        Long.parseLong(mPlayerProfilePresenter.getProfile().data.playerId), trackingParams);
            } else {
                plTrackingHelper.trackEvent("FollowPlayer", "Player", mPlayerProfilePresenter.getProfile().data.playerName,
                        Long.parseLong(mPlayerProfilePresenter.getProfile().data.playerId), trackingParams);
            }
        }
    }

    /**
     * Comments flag / unflag handler
     * @param flagged is flagged
     * @param commentId comment id
     */
    private void finilizeFlagUnflag(boolean flagged, String commentId) {
        // The local table of flagged ids decides, in onCommentFlagClicked, whether the next tap
        // flags or unflags, so it is updated before the row's pending state is cleared.
        mDbAdapter.open();
        if (flagged) {
            mDbAdapter.addFlaggedComment(commentId);
        } else {
            mDbAdapter.removeFlaggedComment(commentId);
        }
        mDbAdapter.close();
        // Clears the row's in-progress flag state; notifyDataSetChanged then redraws it.
        mCommentsAdapter.completeItemFlagUpdating(commentId);
        mCommentsAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads comments after a new comment was posted
     */
    private void updateListWithNewComment() {
        // Resets comment paging to page 0 and reloads. The flag set here makes successLoadComments
        // put only the newest comment on top instead of rebuilding grouped pages.
        Crashlytics.log("PlayerProfileFragment: updateListWithNewComment called");
        ActivityUtils.hideKeyboard(getActivity());
        isNeedUpdateAfterNewCommentPosted = true;
        mEtPredictionBar.setText("");
        mLvPlayerComments.setVisibility(View.GONE);
        mPbPlayerComments.setVisibility(View.VISIBLE);
        mCommentsPresenter.setPage(0);
        mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
    }

    /**
     * If all-news was not already checked, setChecked fires onCheckedChanged, which clears the
     * adapter and loads news page 0.
     */
    private void initNewsSwitch() {
        mRbAllNews.setChecked(true);
        mRbNewsWithComments.setChecked(false);
    }

    /**
     * Collects prediction bar view elements in the map and returns them
     * @return map with prediction bar elements
     */
    private HashMap<String, Object> initAndGetPredictionBarViewsMap() {
        // The keys are the field names as strings, and PredictionManager looks views up by those
        // keys. Putting a key twice just keeps the same view.
        HashMap<String, Object> mPredictionBarViews = new HashMap<>();
        mPredictionBarViews.put("mEtPredictionBar", mEtPredictionBar);
        mPredictionBarViews.put("mTvSubmitPrediction", mTvSubmitPrediction);
        mPredictionBarViews.put("mTvSubmitComment", mTvSubmitComment);
        mPredictionBarViews.put("mLlPredictLower", mLlPredictLower);
        mPredictionBarViews.put("mLlPredictionLowerCancel", mLlPredictionLowerCancel);
        mPredictionBarViews.put("mLlPredictionHigherCancel", mLlPredictionHigherCancel);
        mPredictionBarViews.put("mLlPredictHigher", mLlPredictHigher);
        mPredictionBarViews.put("mLlPredictLower", mLlPredictLower);
        mPredictionBarViews.put("mTvPredictionHigherText", mTvPredictionHigherText);
        mPredictionBarViews.put("mTvPredictionLowerText", mTvPredictionLowerText);
        mPredictionBarViews.put("mIvPredictionHigher", mIvPredictionHigher);
        mPredictionBarViews.put("mIvPredictionLower", mIvPredictionLower);
        mPredictionBarViews.put("mTvPredictionStatus", mTvPredictionStatus);
        mPredictionBarViews.put("mLlPredictedValue", mLlPredictedValue);
        return mPredictionBarViews;
    }

    /**
     * Sets news switch view element
     */
    private void findNewsSwitchViews(View rootView) {
        mRbAllNews = (RadioButton) rootView.findViewById(R.id.rbtn_news_all);
        mRbNewsWithComments = (RadioButton) rootView.findViewById(R.id.rbtn_news_with_comments);
    }

    /**
     * Sets listeners
     * @param rootView
     */
    private void setListeners(View rootView) {
        // All six profile buttons and the prediction bar controls share onClick, which dispatches
        // on view id.
        rootView.findViewById(R.id.btn_youtube).setOnClickListener(this);
        rootView.findViewById(R.id.btn_tweets).setOnClickListener(this);
        rootView.findViewById(R.id.btn_articles).setOnClickListener(this);
        rootView.findViewById(R.id.btn_wiki).setOnClickListener(this);
        rootView.findViewById(R.id.btn_blogs).setOnClickListener(this);
        rootView.findViewById(R.id.btn_stats).setOnClickListener(this);
        mLlPredictHigher.setOnClickListener(this);
        mLlPredictLower.setOnClickListener(this);
        mTvSubmitPrediction.setOnClickListener(this);
        mTvSubmitComment.setOnClickListener(this);
        mLlPredictionHigherCancel.setOnClickListener(this);
        mLlPredictionLowerCancel.setOnClickListener(this);
        mEtPredictionBar.addTextChangedListener(commentInputWatcher);
        // Scrolling drives paging of news or comments in onScroll; item clicks open news items
        // only in news mode.
        mLvPlayerComments.setOnScrollListener(this);
        mLvPlayerComments.setOnItemClickListener(allNewsItemClickListener);
        // news switch
        mRbAllNews.setOnCheckedChangeListener(this);
        mRbNewsWithComments.setOnCheckedChangeListener(this);
        // followed notifications
        mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
    }

    /**
     * Guava EventBus subscriber for PlayerFollowStatusChangedEvent, such as the one
     * viewUpdateHandler posts after a follow or unfollow succeeds.
     */
    @Subscribe
    public void onPlayerFollowingStatusChanged(PlayerFollowStatusChangedEvent event) {
        Log.d(TAG, "onPlayerFollowingStatusChanged");

        if (event.isFollowing()) { // actually it is already "followed"
            // After a follow, the switch is set to the profile's stored notifications flag without
            // firing the listener.
            enableDisableNotificationsSwitch(mPlayerProfilePresenter.getProfileData().notifications);
        }
        showHideNotificationBar(event.isFollowing());

    }

    /**
     * Turn on/off listener of notification switch and for checking state
     * @param state current state of the switch
     */
    private void enableDisableNotificationsSwitch(boolean state) {
        // Removing the listener first stops setChecked from calling handleChangeNotificationsState
        // and sending a request; the listener is restored right after.
        mSwitchFollowedNotifications.setOnCheckedChangeListener(null);
        mSwitchFollowedNotifications.setChecked(state);
        mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
    }

    /**
     * Updates data on UI with current player profile data
     */
    private void setSelectedPlayerProfileItem() {
        // Runs only when attached and with a loaded profile. It shows the list with the adapter,
        // then initialises the profile, prediction bar, notifications bar, news switch and ads.
        if (isAdded()) {
            if (mPlayerProfilePresenter.getProfile() != null) {
                mFollowUnfollowMenuItem.setVisible(true);
                // hide progress dialog
                hideProgressDialog();
                // hide progress bar and show controls
                mProgressBar.setVisibility(View.GONE);

                mLvPlayerComments.setVisibility(View.VISIBLE);

                // The adapter is set only now, so onScroll, which requires an adapter, cannot
                // request pages before the profile is shown.
                mLvPlayerComments.setAdapter(mCommentsAdapter);

                initPlayerProfileUI();

                // prediction bar UI controls
                initPredictionBarUI();
                
                //show hide notifications bar 
                initNotificationsBarUI();

                // news switch UI controls
                initNewsSwitch();

                // init Ads UI
                initAdsUI();
            }
        }
    }

    private void initPlayerProfileUI() {
        // For example, position "QB" and jerseyNum "12" display as "QB - 12".
        posText.setText(mPlayerProfilePresenter.getProfileData().position + " - " + mPlayerProfilePresenter.getProfileData().jerseyNum);
        teamText.setText(mPlayerProfilePresenter.getProfileData().team);
        htWtText.setText(mPlayerProfilePresenter.getProfileData().htwt);
        dateText.setText(mPlayerProfilePresenter.getProfileData().birthDate);
        if (mPlayerProfilePresenter.getProfileData().college != null)
            uniText.setText(Html.fromHtml(mPlayerProfilePresenter.getProfileData().college));
        // For example, experience 5 and sport "Football" display as "5 Years in Football".
        expText.setText(mPlayerProfilePresenter.getProfileData().experience + " Years in " + mPlayerProfilePresenter.getProfileData().sport);
        // The URL is loaded only when it is non-empty and not the literal string "false";
        // otherwise the default sport image stays.
        if ((mPlayerProfilePresenter.getProfileData().imageUrl != null) && (mPlayerProfilePresenter.getProfileData().imageUrl.length() > 0)) {
            playerImage.setTag(mPlayerProfilePresenter.getProfileData().imageUrl);
            if ((mPlayerProfilePresenter.getProfileData().imageUrl != null) && (!mPlayerProfilePresenter.getProfileData().imageUrl.equals("false"))) {
                imageLoader.displayImage(mPlayerProfilePresenter.getProfileData().imageUrl, playerImage, options);
            }
        }
        // With no stats URL the button is greyed. setBackgroundResource replaces the view's
        // padding with the drawable's, so both paddings are saved first and restored after. The
        // button still dispatches handleStats when tapped.
        if ((mPlayerProfilePresenter.getProfileData().statsUrl == null) || (mPlayerProfilePresenter.getProfileData().statsUrl.equals(""))) {
            int pL = btnStats.getPaddingLeft();
            int pT = btnStats.getPaddingTop();
            int pR = btnStats.getPaddingRight();
            int pB = btnStats.getPaddingBottom();
            int dP = btnStats.getCompoundDrawablePadding();
            btnStats.setBackgroundResource(R.drawable.btn_grey);
            btnStats.setPadding(pL, pT, pR, pB);
            btnStats.setCompoundDrawablePadding(dP);
        }
        
        // Refreshes the follow item now that the profile exists; a NullPointerException from a
        // missing activity is logged rather than thrown.
        try {
            getActivity().supportInvalidateOptionsMenu();
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    private void initNotificationsBarUI() {
        // The bar is shown for a followed player, with the switch set to his notifications state.
        if (mPlayerProfilePresenter.getProfileData().isFavorite.equals("True")) {
            showHideNotificationBar(true);
            enableDisableNotificationsSwitch(mPlayerProfilePresenter.getProfileData().notifications);
        } else {
            showHideNotificationBar(false);
        }
    }

    private void initPredictionBarUI() {
        // initPredictionBar sets the inherited isPredictionAvailable and isPredictionMade flags,
        // which are then copied to the presenter; onClick reads isPredictionMade back from there.
        // If initPredictionBar throws NullPointerException, the flag is cleared, the title is
        // hidden, and the false value is what gets copied.
        if (mPlayerProfilePresenter.getProfileData().statistics.predictions != null) {
            try {
                initPredictionBar(mPlayerProfilePresenter.getProfileData().statistics.predictions, mPlayerProfilePresenter.getProfileData().position);
            } catch (NullPointerException e) {
                e.printStackTrace();
                isPredictionAvailable = false;
                mPlayerProfilePresenter.setPredictionAvailable(false);
                mTvPredictionBarTitle.setVisibility(View.GONE);
            }
            mPlayerProfilePresenter.setPredictionAvailable(isPredictionAvailable);
            mPlayerProfilePresenter.setPredictionMade(isPredictionMade);
        }
    }

    /**
     * Ads placement to list view 
     */
    private void initAdsUI() {
        // Ads header view(under-player-profile_native)
        if (AdsType.FLURRY.equals(mPlayerProfilePresenter.getProfileData().getAdsType())) {
            // For Flurry, the header slot uses ad space under-player-profile_native and index 0.
            // onAdsLoaded sends it to displayFlurryAds while isAdsAboveCommentFieldExists is
            // false.
            mAdsLoadManager.setAdSpace("under-player-profile_native");
            mAdsLoadManager.loadAdsForIndex(0);
        } else if (AdsType.INTERNAL.equals(mPlayerProfilePresenter.getProfileData().getAdsType()) &&
                mPlayerProfilePresenter.getProfileData().getAds() != null) {
            // Internal ads fill the header view only when the helper allows them for the current
            // app id. Setting isAdsAboveCommentFieldExists then routes later Flurry callbacks into
            // list rows.
            InternalAdsHelper internalAdsHelper = new InternalAdsHelper(getActivity(), mPlayerProfilePresenter.getProfileData().getAds().getItemBottom());

            if (internalAdsHelper.canDisplayProAdsForCurrentAppId(mPlayerProfilePresenter.getProfileData().getAds().getItemBottom())) {
                internalAdsHelper.displayInternalAds(mLvAdsView, options);
                isAdsAboveCommentFieldExists = true;
            }
        }
    }

    private void showHideNotificationBar(boolean show) {
        // The bar, its switch and its title are always toggled together.
        mLvFollowedNotificationsBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mSwitchFollowedNotifications.setVisibility(show ? View.VISIBLE : View.GONE);
        mTvFollowedNotificationTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Click processing by fragment buttons
     * @param view clicked button
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_youtube:
                mPlayerProfilePresenter.handleYoutube();
                break;
            case R.id.btn_tweets:
                mPlayerProfilePresenter.handleTwitter();
                break;
            case R.id.btn_articles:
                mPlayerProfilePresenter.handleArticles();
                break;
            case R.id.btn_wiki:
                mPlayerProfilePresenter.handleBio();
                break;
            case R.id.btn_blogs:
                mPlayerProfilePresenter.handleBlogs();
                break;
            case R.id.btn_stats:
                mPlayerProfilePresenter.handleStats();
                break;
            case R.id.prediction_bar_predict_higher_ll:
                // If a prediction already exists, the last one is passed to the warning, and
                // predictHigher still runs afterwards.
                if (mPlayerProfilePresenter.isPredictionMade()) {
                    showWarningIfPredictionAlreadyMade(mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                }
                predictHigher();
                break;
            case R.id.prediction_bar_predict_lower_ll:
                if (mPlayerProfilePresenter.isPredictionMade()) {
                    showWarningIfPredictionAlreadyMade(mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                }
                predictLower();
                break;
            case R.id.prediction_higher_cancel_ll:
                // The two cancel buttons differ only in the boolean passed: false for the higher
                // side, true for the lower side. Both pass the last member prediction.
                cancelPrediction(false, mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                break;
            case R.id.prediction_lower_cancel_ll:
                cancelPrediction(true, mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                break;
            case R.id.submit_prediction_tv:
                // Submitting a prediction needs a logged-in user; otherwise only a toast is shown.
                if (checkLogin()) {
                    submitPrediction();
                } else {
                    showToast(getString(R.string.needs_login));
                }
                break;
            case R.id.tv_submit_comment:
                mPlayerProfilePresenter.handlePostComment(mPlayerProfilePresenter.getProfileData().statistics.predictions);
                break;
        }
    }

    private void submitPrediction() {
        // Empty bar text is sent as null, so a prediction without a comment carries no comment
        // text.
        String s = !(mEtPredictionBar.getText().toString()).isEmpty() ? mEtPredictionBar.getText().toString() : null;
        mCurrRequestType = RequestType.PREDICT_LINE;
        // The arguments are the player id, the direction held by PredictionManager, the line type
        // id and the value shown in mTvPredictValue; the last two are fixed at null and 0.
        mPredictionBarPresenter.predictLine(mPlayerProfilePresenter.getProfileData().playerId, mPredictionManager.getPredictionDirection(),
                mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.typeId, mTvPredictValue.getText().toString(), s,
                null, 0);
    }

    /**
     * Updates prediction label after prediction made
     *
     * @param direction
     * @param value
     */
    private void updatePredictionLabelsAfterPredictionMade(String direction, String value) {
        // Only "up" updates the higher label; any other direction, including null, updates the
        // lower one.
        if ("up".equals(direction)) {
            mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + value);
            mPredictionManager.addMarginTop(false, 6);
        } else {
            mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + value);
            mPredictionManager.addMarginTop(true, 6);
        }
    }

    /**
     * Processes news page loading
     */
    private void loadPlayerNewsPage() {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Loading news page " + mPlayerProfilePresenter.getNewsPage());
        mPlayerProfilePresenter.loadPlayerNews();
    }

    /**
     * Groups the loaded comments page and places ads into it
     */
    private void prepareGroupedCommentsPage() {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "prepareGroupedCommentsPage");
        // posToAddGeneralComment is the row count before this page, and grouped sections are
        // appended after it.
        CommentsGroupingManager commentsGroupingManager = new CommentsGroupingManager(mCommentsPresenter.getPlayerCommentsData().comments);
        int posToAddGeneralComment = mCommentsAdapter.getComments().size();

        // Each group becomes a section header row followed by its comments. Example: 20 existing
        // rows and two groups of three comments put the new rows at positions 20 to 27.
        for (BaseCommentGroup group : commentsGroupingManager.getGroupedComments(null)) {
            CommentItem groupItem = buildCommentItemFromGroupItem(group);
            mCommentsAdapter.addSectionHeaderItem(groupItem);

            for (CommentItem item : group.getComments()) {
                mCommentsAdapter.addItem(item);
            }
        }

        // General comments are sorted and then inserted after the rows of earlier pages, so they
        // stay in sorted order above this page's grouped sections.
        Collections.sort(commentsGroupingManager.getGeneralCommentsList());
        Log.d(TAG, "general comments size: " + commentsGroupingManager.getGeneralCommentsList().size());
        for (CommentItem generalComment : commentsGroupingManager.getGeneralCommentsList()) {
            // Continuing the example, two general comments go in at 20 and 21, moving this page's
            // groups to 22 to 29.
            mCommentsAdapter.addItemToIndex(posToAddGeneralComment, generalComment);
            posToAddGeneralComment++;
        }

        // number of items loaded in last page
        int lastPageGroupsAndCommentsTotalCnt = commentsGroupingManager.getGroupsList().size() + mCommentsPresenter.getPlayerCommentsData().comments.size();

        // Ads are placed only when the comments response supplied ad indexes or internal ad items.
        if (mAdIndexesList != null) {
            placeAds(AdsType.FLURRY, lastPageGroupsAndCommentsTotalCnt);
        }

        if (mInternalAdsItems != null) {
            placeAds(AdsType.INTERNAL, lastPageGroupsAndCommentsTotalCnt);
        }

        mCommentsAdapter.notifyDataSetChanged();
    }

    private CommentItem buildCommentItemFromGroupItem(BaseCommentGroup commentGroup) {
        // isNewsItem marks the row as a section header. The group's id, title and creation date
        // become the row's news id, title and date.
        CommentItem groupCommentItem = new CommentItem();
        groupCommentItem.isNewsItem = true;

        if (commentGroup instanceof GeneralCommentGroup) {
            groupCommentItem.setGeneralComment(true);
        }

        groupCommentItem.newsItemId = String.valueOf(commentGroup.getId());
        groupCommentItem.newsItemTitle = commentGroup.getTitle();
        groupCommentItem.postDate = commentGroup.getDateOfCreation();

        return groupCommentItem;
    }

    private void placeAds(AdsType adsType, int lastPageGroupsAndCommentsTotalCnt) {
        // The counter works on the adapter's current rows and their item types, together with the
        // ad indexes from the last comments response.
        AdsPositionCounter adsPositionCounter = new AdsPositionCounter(mCommentsAdapter.getComments(), mAdIndexesList, mCommentsAdapter.getItemTypes());

        // if we are not on the first page, then ignore all items in all previous pages
        int itemsToIgnoreCnt = 0;
        // successLoadComments calls increasePage before grouping, so the page number here already
        // counts the page just added. Example: 40 rows with 18 from the last page gives 22 ignored
        // rows.
        if (mCommentsPresenter.getPage() > 1) {
            itemsToIgnoreCnt = mCommentsAdapter.getCount() - lastPageGroupsAndCommentsTotalCnt;
        }
        adsPositionCounter.setItemsToIgnore(itemsToIgnoreCnt);

        ArrayList<Integer> adsPositions = new ArrayList<>();
        if (adsType == AdsType.FLURRY) {
            // With more comments than ad indexes, the counter picks the positions. Otherwise a
            // single position at the end of the list is used; for example, 3 comments and 5
            // indexes give one ad at position 3.
            if (mCommentsAdapter.getComments().size() > mAdIndexesList.size()) {
                adsPositions = adsPositionCounter.getPositionsForAds();
            } else { // in case we have several comments and several ads need to be shown
                // we show them all one in a row
                adsPositions.add(mCommentsAdapter.getComments().size());
            }
        }

        HashMap<Integer, PLAdsItem> finalInternalAdsItems = new HashMap<>();
        if (adsType == AdsType.INTERNAL && mInternalAdsItems != null) {

            for (Map.Entry<Integer, PLAdsItem> entry : mInternalAdsItems.entrySet()) {
                Integer key = entry.getKey();
                PLAdsItem value = entry.getValue();
                // Each internal ad's index from the server is translated into an adapter position
                // before any insertion.
                int newIndex = adsPositionCounter.getPositionForAdsIndex(key);
                finalInternalAdsItems.put(newIndex, value);
            }
        }

        if (adsType == AdsType.FLURRY) {
            for (int i = 0; i < adsPositions.size(); i++) {
                Log.d(TAG, "adsPosition: " + String.valueOf(adsPositions.get(i)));

                // Only positions inside the current row count are requested. The ad row itself is
                // inserted later, at that index, by onAdsLoaded or onAdsLoadFailed.
                if (adsPositions.get(i) < mCommentsAdapter.getCount()) {
                    mAdsLoadManager.setAdSpace("comment-list_native");
                    mAdsLoadManager.loadAdsForIndex(adsPositions.get(i));
                }
            }
        } else if (adsType == AdsType.INTERNAL && finalInternalAdsItems.size() < mCommentsAdapter.getCount()) {
            for (Map.Entry<Integer, PLAdsItem> entry : finalInternalAdsItems.entrySet()) {
                Integer key = entry.getKey();

                CommentItem adItem = new CommentItem();
                adItem.setInternalAds(true);
                adItem.setPlAdsItem(finalInternalAdsItems.get(key));
                mCommentsAdapter.addItemToIndex(key, adItem);
            }
            
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Comment flag handler
     * @param commentId - commentId id
     */
    @Override
    public void onCommentFlagClicked(String commentId) {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Comment " + commentId + " flagged");
        // If the id is already in the local flagged table, this tap unflags; otherwise it flags.
        // The table is updated only after the server call succeeds, in finilizeFlagUnflag.
        if (checkLogin()) {
            boolean flagComment = true;
            mDbAdapter.open();
            if (mDbAdapter.isFlaggedCommentExist(commentId)) {
                flagComment = false;
            }
            mCommentsPresenter.flagUnflagComment(commentId, flagComment);
            mDbAdapter.close();
        } else {
            // Without login the row's pending flag state is cleared at once, so it does not stay
            // in progress.
            mCommentsAdapter.completeItemFlagUpdating(commentId);
            mCommentsAdapter.notifyDataSetChanged();

            showToast(getString(R.string.needs_login));
        }
    }

    @Override
    public void onCommentGroupClick(String selectedCommentItem) {
        // The presenter gets the whole adapter list together with the selected item id.
        mPlayerProfilePresenter.onCommentGroupClick(mCommentsAdapter.getComments(), selectedCommentItem);
    }

    /**
     * Tracks allNewsItemClickListener events
     */
    private AdapterView.OnItemClickListener allNewsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Clicks act only in news mode. Headers are unselectable, so position is at least 5
            // and subtracting LV_HEADERS_COUNT gives the news index; for example, position 7 opens
            // news item 2.
            if (mRbAllNews.isChecked()) {
                int pos = position - LV_HEADERS_COUNT;
                NewsItem SelectedNewsItem = (NewsItem) mCommentsAdapter.getPlayerNews().get(pos);
                SelectedNewsItem.updateReadStatus(getActivity());

                Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Selecting news item " + SelectedNewsItem.title);

                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                // FROM_ACTIVITY is copied from this activity's extras and is 0 if absent.
                // getExtras itself must be non-null here.
                intent.putExtra("FROM_ACTIVITY",
                        getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
                intent.putExtra("NEWS_ITEM_INDEX", pos);
                intent.putExtra("EXTRA_NEWS_FOR", 3);
                intent.putExtra("EXTRA_PAGE_NUMBER", mPlayerProfilePresenter.getNewsPage());
                intent.putExtra("need_pagination", false);
                intent.putExtra("selected_news_item_id", mCommentsAdapter.getPlayerNews().get(pos).Id);
                intent.putExtra("EXTRA_PLAYER_ID", playerId);
                // The current news list is stored in the ViewPagerItemsHolder singleton alongside
                // the index before the activity starts.
                ViewPagerItemsHolder.getInstance().addNewsListItems(mCommentsAdapter.getPlayerNews());
                startActivity(intent);
            }
        }
    };

    /**
     * Required by OnScrollListener; paging uses only onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * perform all on retry requests
     */
    @Override
    public void onRetryClicked() {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "onRetryClicked: " + mCurrRequestType.name());
        Log.d(TAG, "onRetryClicked: " + mCurrRequestType.name());
        // Repeats the request recorded in mCurrRequestType. Types not listed, such as FLAG and
        // UNFLAG, do nothing.
        switch (mCurrRequestType) {
            case PLAYER_PROFILE:
                mPlayerProfilePresenter.loadPlayerProfile(playerId);
                break;
            case PREDICT_LINE:
                submitPrediction();
                break;
            case POST_COMMENT:
                mPlayerProfilePresenter.handlePostComment(mPlayerProfilePresenter.getProfileData().statistics.predictions);
                break;
            case FOLLOW:
            case UNFOLLOW:
                mPlayerProfilePresenter.followUnfollowPlayer();
                break;
            case PLAYER_NEWS:
                mPlayerProfilePresenter.loadPlayerNews();
                break;
            case PLAYER_COMMENTS:
                mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
                break;
        }
    }

    /**
     * Used to forward extended information user has entered to send feedback dialog
     */
    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        ((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);

        // The extra info is handed to the activity before the feedback callback runs.
        baseCallbacks.onSendFeedback();
    }

    /**
     * Comments scroll handler
     * @param view listview
     * @param firstVisibleItem index first visible item
     * @param visibleItemCount item visible count
     * @param totalItemCount all items count
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Fires when the last row is visible. For example, first 10, visible 8 and total 18
            // gives 18 >= 18. The visibleItemCount check skips the layout pass before anything is
            // drawn. The check runs on every scroll callback while at the bottom, so both branches
            // guard against repeats with a can-load-next-page check.
            if ((mLvPlayerComments.getAdapter() != null)
                    && (mLvPlayerComments.getAdapter().getCount() != 0)
                    && (visibleItemCount != 0)
                    && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {

                // The checked radio button picks the paging path: the next news page, or the next
                // comments page with the small progress bar shown.
                if (mRbAllNews.isChecked()) {
                    if (mPlayerProfilePresenter.canLoadNextNewsPage()) {
                        loadPlayerNewsPage();
                    }
                } else {
                    Log.d(TAG, "onScroll loadNextCommentsPage");
                    if (mCommentsPresenter.canLoadNextPage()) {
                        mPbPlayerComments.setVisibility(View.VISIBLE);
                        mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
                    }
                }
            }
        } catch (NullPointerException ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onAdsLoadFailed(int errorCode, int index) {
        Log.d(TAG, "Ads fetching failed with index " + index);
        // For a Flurry profile with no ads above the comment field, a failure is shown in the
        // header, and only when the SHOW_FLURRY_ADS_ERRORS preference is set. Otherwise an error
        // row goes into the list at the requested index.
        if (AdsType.FLURRY.equals(mPlayerProfilePresenter.getProfileData().getAdsType()) && !isAdsAboveCommentFieldExists) {
            if (SharedPreference.getBooleanData(getActivity(), SharedPreference.SHOW_FLURRY_ADS_ERRORS)) {
                showFlurryAds(errorCode);
            }
        } else {
            CommentItem adItem = new CommentItem();
            adItem.setShowFlurryAds(true);
            adItem.setFlurryAdErrorCode(errorCode);
            mCommentsAdapter.addItemToIndex(index, adItem);
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdsLoaded(FlurryAdNative adNative, int index) {
        // Same routing as onAdsLoadFailed: the header gets the ad directly, otherwise a row
        // holding the native ad is inserted at the requested index.
        if (AdsType.FLURRY.equals(mPlayerProfilePresenter.getProfileData().getAdsType()) && !isAdsAboveCommentFieldExists) {
            displayFlurryAds(adNative);
        } else {
            Log.d(TAG, "ads loaded for index " + index);
            CommentItem adItem = new CommentItem();
            adItem.setShowFlurryAds(true);
            adItem.setFlurryAdNative(adNative);
            mCommentsAdapter.addItemToIndex(index, adItem);
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_followed_notifications:
                mPlayerProfilePresenter.handleChangeNotificationsState(isChecked);
                break;
            // news switch buttons
            case R.id.rbtn_news_all:
                if (isChecked) {
                    // The other button stays disabled until this mode's first page arrives.
                    // successLoadPlayerNews, successLoadComments and handleNoInternet re-enable
                    // it.
                    mRbNewsWithComments.setEnabled(false);
                    buttonView.setTextColor(getResources().getColor(R.color.white));
                    mCommentsAdapter.setDisplayNewsOnly(true);
                    // News mode restarts from page 0 with an emptied adapter and an unselectable
                    // loading footer.
                    mPlayerProfilePresenter.setNewsPage(0);
                    mCommentsAdapter.clear();
                    ((TextView) mLvProgressFooterView.findViewById(R.id.tv_title)).setText("Loading news");
                    mLvPlayerComments.addFooterView(mLvProgressFooterView, null, false);
                    mPlayerProfilePresenter.loadPlayerNews();
                } else {
                    // Unchecking only greys the text; the checked button's branch does all the
                    // mode switching.
                    buttonView.setTextColor(getResources().getColor(R.color.lighter_grey));
                }
                break;
            case R.id.rbtn_news_with_comments:
                if (isChecked) {
                    mRbAllNews.setEnabled(false);
                    buttonView.setTextColor(getResources().getColor(R.color.white));
                    mCommentsAdapter.setDisplayNewsOnly(false);
                    ((TextView) mLvProgressFooterView.findViewById(R.id.tv_title)).setText("Loading comments");
                    // The comments footer is added selectable, unlike the news footer, and
                    // successLoadComments removes it.
                    mLvPlayerComments.addFooterView(mLvProgressFooterView);
                    mCommentsPresenter.setPage(0);
                    mCommentsAdapter.clearPlayerNews();
                    mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
                } else {
                    buttonView.setTextColor(getResources().getColor(R.color.lighter_grey));
                }
                break;
        }
    }

    private void trackContentView(String screenName) {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(getActivity());
        // playerName may be null when the intent had no name extra.
        Map<String, String> trackingParams = new HashMap<>();
        trackingParams.put("id", playerId);
        trackingParams.put("playerName", playerName);
        plTrackingHelper.trackContentView(screenName, trackingParams);
    }

    @Override
    public void startEnablePlayerNotifications() {
        // nothing here for now
    }

    @Override
    public void startDisablePlayerNotifications() {
        // nothing here for now
    }

    @Override
    public void successEnableDisableNotifications(boolean enabled) {
        // setSelected only changes the switch's selected state, not its checked state. The host
        // must be a PlayerProfileItemActivity or the cast throws.
        mSwitchFollowedNotifications.setSelected(enabled);
        ((PlayerProfileItemActivity) getActivity()).setNotificationsState(enabled);
    }

    /**
     * Network error handler
     * @param type type of request
     * @param errorType server return error
     * @param event
     */
    @Override
    public void failedApiRequest(RequestType type, ErrorType errorType, BaseServerEvent event) {
        // A failed flag or unflag clears every pending flag state, since the failed comment id is
        // not known here.
        if (type == RequestType.FLAG || type == RequestType.UNFLAG) {
            mCommentsAdapter.completeAllFlagUpdating();
            mCommentsAdapter.notifyDataSetChanged();
        }
        // Connection problems go to the no-internet dialog, server errors and alerts to the base
        // handlers; other error types are ignored.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                handleNoInternet(type, errorType, event);
                break;
            case SERVER_ERROR:
            case SERVER_ALERT:
                handleNetworkErrorOrAlertEvent(type, errorType, event);
                break;
        }
    }

    /*
        presenter callbacks
     */

    @Override
    public void startLoadPlayerProfile() {
        // The full-screen progress bar replaces the list until setSelectedPlayerProfileItem shows
        // it again.
        mProgressBar.setVisibility(View.VISIBLE);
        mLvPlayerComments.setVisibility(View.GONE);
        mPbPlayerComments.setVisibility(View.GONE);

        PLTrackingUtils.trackEvent(getActivity(), "Player profile", "PlayerProfileLoad", "PlayerProfile", PlayerProfileFragment.class.getSimpleName(), null);
        mCurrRequestType = RequestType.PLAYER_PROFILE;
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Loading player " + playerName + " profile");
    }

    @Override
    public void startLoadPlayerNews() {
        trackContentView("PlayerProfileNews");
        mCurrRequestType = RequestType.PLAYER_NEWS;
    }

    @Override
    public void startFollowUnfollow(boolean follow) {
        if (follow) {
            // The type is recorded so onRetryClicked can repeat the request. The progress dialog
            // is closed by viewUpdateHandler on success.
            mCurrRequestType = RequestType.FOLLOW;
            showProgressDialog("", getString(R.string.follow_player));
            Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Following player " + mPlayerProfilePresenter.getProfileData().playerName);
        } else {
            mCurrRequestType = RequestType.UNFOLLOW;
            showProgressDialog("", getString(R.string.unfollow_player));
            Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "UnFollowing player " + mPlayerProfilePresenter.getProfileData().playerName);
        }
    }

    @Override
    public void successLoadPlayerProfile() {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Player " + mPlayerProfilePresenter.getProfileData().playerName + " loaded");
        setSelectedPlayerProfileItem();
    }

    @Override
    public void successLoadPlayerNews(ArrayList<NewsListItem> news) {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "News for player " + mPlayerProfilePresenter.getProfileData().playerName + " loaded");

        // News items are appended, so pages accumulate until the news radio button resets the
        // adapter.
        for (NewsListItem item : news) {
            mCommentsAdapter.addPlayerNewsItem(item);
        }

        mCommentsAdapter.notifyDataSetChanged();

        mPbPlayerComments.setVisibility(View.GONE);
        mRbNewsWithComments.setEnabled(true);
        mLvPlayerComments.removeFooterView(mLvProgressFooterView);
    }

    @Override
    public void startLoadComments() {
        trackContentView("PlayerProfileComments");
        mCurrRequestType = RequestType.PLAYER_COMMENTS;
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Loading player comments page " + mCommentsPresenter.getPage());

        // Page 0 relies on the footer added by the radio button; only later pages show the
        // separate progress bar.
        if (mCommentsPresenter.getPage() != 0) {
            mPbPlayerComments.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startPostComment() {
        mCurrRequestType = RequestType.POST_COMMENT;
        // Hides submit and shows the spinner; successPostComment and
        // handleNetworkErrorOrAlertEvent reset them.
        mTvSubmitComment.setVisibility(View.GONE);
        mPbPrediction.setVisibility(View.VISIBLE);

        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Posting comment");
    }

    @Override
    public void startFlagUnflagComment(boolean flag) {
        // nothing here for now
    }

    @Override
    public void successLoadComments(PlayerComments playerComments) {
        // Ad data is read here, on the calling thread, before the posted Runnable reaches
        // prepareGroupedCommentsPage and placeAds.
        mAdIndexesList = mCommentsPresenter.getPlayerComments().getAdsIndexes();
        mInternalAdsItems = mCommentsPresenter.getPlayerComments().getInternalAdsItems();

        // Posting to the main looper runs the list updates on the UI thread, after the current
        // message, whatever thread called this.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                mLvPlayerComments.removeFooterView(mLvProgressFooterView);
                mLvPlayerComments.setVisibility(View.VISIBLE);
                mPbPlayerComments.setVisibility(View.GONE);
                mCommentsPresenter.setLoading(false);
                try {
                    // A missing or empty page marks the comments as finished, so later scrolls
                    // stop requesting pages.
                    if ((mCommentsPresenter.getPlayerCommentsData() == null)
                            || (mCommentsPresenter.getPlayerCommentsData().comments.size() <= 0)) {
                        mCommentsPresenter.setLastPage(true);
                    } else { // add comments by pages
                        mCommentsAdapter.setPlayerId(mPlayerProfilePresenter.getProfileData().playerId);
                        // After a new post only the first returned comment goes on top, in a
                        // further post to the list, and the page is not advanced.
                        if (isNeedUpdateAfterNewCommentPosted) {
                            mLvPlayerComments.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCommentsAdapter.addItemOnTopOfList(mCommentsPresenter.getPlayerCommentsData().comments.get(0));
                                    mLvPlayerComments.setSelectionAfterHeaderView();
                                }
                            });

                            isNeedUpdateAfterNewCommentPosted = false;
                        } else {
                            // The page number is advanced before grouping so that placeAds counts
                            // the page just added.
                            mCommentsPresenter.increasePage();

                            prepareGroupedCommentsPage();
                        }
                    }

                    // set the adapter if the list does not have one yet
                    if (mLvPlayerComments.getAdapter() == null) {
                        mLvPlayerComments.setAdapter(mCommentsAdapter);
                    }
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });

        // This runs at once, before the posted Runnable, reading the same comments data.
        initCommentUsersList(mCommentsPresenter.getPlayerCommentsData().getCommentUsers());
        mRbAllNews.setEnabled(true);
    }

    @Override
    public void successPostComment(CommentItem comment) {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Comment posted");

        // The new comment is inserted only when the comments view is showing; in news mode the
        // list is left unchanged.
        if (mRbNewsWithComments.isChecked()) {
            mCommentsAdapter.addItemOnTopOfList(comment);
        }

        mEtPredictionBar.setText("");
        mPbPrediction.setVisibility(View.GONE);
        mTvSubmitComment.setVisibility(View.GONE);
        ActivityUtils.hideKeyboard(getActivity());
    }

    @Override
    public void successCommentFlagUnflag(boolean flagged, String commentId) {
        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Comment " + commentId + " flagged");
        finilizeFlagUnflag(flagged, commentId);
    }

    @Override
    public void onCommentEmpty() {
        // nothing here for now
    }

    @Override
    public void successFollowUnfollow(boolean followed) {
                    /*
                     * this handler processess success following requests.
                     */
        Message m = new Message();
        // viewUpdateHandler applies this code on the handler's thread; the data holder records the
        // player id with the new state first.
        m.what = followed ? ADDED_FAVORITE : DELETED_FAVORITE;
        FollowedUnfollowedPlayersDataHolder.getInstance().addPlayerId(mPlayerProfilePresenter.getProfileData().playerId, followed);
        viewUpdateHandler.sendMessage(m);

        Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Followed/Unfollowed player " + mPlayerProfilePresenter.getProfileData().playerId);
    }

    @Override
    public void showProRequiredDialog() {
        // Puts the switch back to the stored notifications state without firing the listener,
        // undoing the user's toggle.
        enableDisableNotificationsSwitch(mPlayerProfilePresenter.getProfileData().notifications);

        String label = new StringBuilder("Watching Switch").append(" > ").append("Player Profile").toString();
        ProRequiredDialog proRequiredDialog = ProRequiredDialog.newInstance(label);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(proRequiredDialog, null);
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, at the cost of the dialog not being restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void askToLogin() {
        ((BaseActionBarActivity) getActivity()).showLoginOptions();
    }

    @Override
    public void askToMakePrediction() {
        mPbPrediction.setVisibility(View.GONE);
        // Hides the spinner and shows a warning that a comment needs a prediction first.
        mPredictionManager.showPredictionBarWarning(getString(R.string.make_prediction_to_submit_comment));
    }

    @Override
    public void readyToPostComment() {
        // Sends the text currently in the prediction bar as the comment for this player.
        mCommentsPresenter.postComment(mPlayerProfilePresenter.getProfileData().playerId, mEtPredictionBar.getText().toString());
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Prepares and sends "NoInternet" dialog
     */
    private void handleNoInternet(RequestType type, ErrorType errorType, BaseServerEvent event) {
        // Each load type re-enables the opposite radio button and removes the footer, then the
        // event is shown as a NetworkErrorEvent dialog.
        switch (type) {
            case PLAYER_NEWS:
                mRbNewsWithComments.setEnabled(true);
                mLvPlayerComments.removeFooterView(mLvProgressFooterView);
                break;
            case PLAYER_COMMENTS:
                mRbAllNews.setEnabled(true);
                mLvPlayerComments.removeFooterView(mLvProgressFooterView);
                break;
        }
        showNetworkErrorDialog((NetworkErrorEvent) event);
    }
    
    /**
     * Processes server error/alert after a call of API function
     * @param type type of request
     * @param errorType server return error
     * @param event
     */
    private void handleNetworkErrorOrAlertEvent(RequestType type, ErrorType errorType, BaseServerEvent event) {
        // The comment spinner and submit button are reset for every server error or alert,
        // whatever the request type.
        mPbPrediction.setVisibility(View.GONE);
        mTvSubmitComment.setVisibility(View.VISIBLE);
        if (errorType == ErrorType.SERVER_ALERT) {
            super.onServerAlert((ServerAlertEvent) event);
        } else if (errorType == ErrorType.SERVER_ERROR) {
            super.onServerError((NetworkErrorEvent) event);
        }
    }

    @Override
    public void startPredictLine() {
        mPbPrediction.setVisibility(View.VISIBLE);
        // Shows the prediction spinner and lets PredictionManager update the bar while the request
        // runs.
        mPredictionManager.sumbitPrediction();
    }

    @Override
    public void successPredictLine(PredictLineForPlayerResponse predictionResponse) {
        // The response can arrive after the fragment is detached, so nothing is updated unless it
        // is still added.
        if (isAdded()) {
            Log.d(TAG, "onPredictedLineSuccessfully");
            Crashlytics.log(Log.DEBUG, CRASHLYTICS_LOG, "Predicted line successfully");
            if (predictionResponse != null) {
                String predictionType = predictionResponse.getPredictionType();
                Log.d(TAG, "predictionType: " + predictionType);
                
                CommentItem commentItem = null;
                if (predictionResponse.data != null && predictionResponse.data.getCommentItem() != null) {
                    commentItem = predictionResponse.data.getCommentItem();
                }
                // A prediction counts as having a comment only when the response holds a comment
                // item with non-empty text.
                boolean withComment = commentItem != null && !commentItem.comment.isEmpty();

                mPlayerProfilePresenter.setPredictionMade(true);
                mTvPredictionStatus.setTextColor(getResources().getColor(R.color.pl_bt_green));
                mTvPredictionStatus.setVisibility(View.VISIBLE);
                mTvSubmitPrediction.setVisibility(View.GONE);
                mPbPrediction.setVisibility(View.GONE);

                // After "up" the lower button is disabled and its label reset; any other type
                // disables the higher button instead.
                if (predictionType.equals("up")) {
                    mLlPredictionLowerCancel.setVisibility(View.GONE);
                    mLlPredictLower.setVisibility(View.VISIBLE);
                    mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
                    mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));
                } else {
                    mLlPredictionHigherCancel.setVisibility(View.GONE);
                    mLlPredictHigher.setVisibility(View.VISIBLE);
                    mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn_disabled);
                    mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));
                }

                if (withComment) {
                    mTvPredictionStatus.setText(getString(R.string.prediction_with_comment_submitted_text));
                    if (commentItem != null) {
                        mCommentsAdapter.addItemOnTopOfList(commentItem);
                        mEtPredictionBar.setText("");
                    } else if (mRbNewsWithComments.isChecked()) {
                        updateListWithNewComment();
                    }
                } else {
                    mTvPredictionStatus.setText(getString(R.string.prediction_submitted_text));
                }

                // The label shows the value still held in mTvPredictValue, the same value
                // submitPrediction sent.
                updatePredictionLabelsAfterPredictionMade(predictionType, mTvPredictValue.getText().toString());
            }
        }
    }

    @Override
    public void failedPredictLine(ErrorType errorType, BaseServerEvent event) {
        // For NO_INTERNET or CONNECTION_TIMEOUT the message stays empty when passed on.
        String message = "";

        switch (errorType) {
            case SERVER_ERROR:
                message = ((NetworkErrorEvent) event).getErrorMessage();
                break;

            case SERVER_ALERT:
                message = ((ServerAlertEvent) event).getMessage();
                break;
        }
        
        handleUIAfterPredictionFailed(message);
    }

    /**
     * Network error callback
     */
    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
    }

}
