/*
 * Shows one news item with its comment thread, prediction bar, follow controls and ads, inside a
 * ListView whose headers hold the item's description, an ad slot, the prediction bar and a
 * comments title. newInstance puts the item, its index and an ad space name into the arguments,
 * and onActivityCreated passes them to loadNewsItem, which asks PlayerlineService for the item
 * with its comments. The loaded item arrives on the event bus in onNewsItemWithCommentsLoaded,
 * which fills the header and the first comments page through setSelectedNewsItem and
 * initCommentsPage. onScroll requests later pages through the comments presenter, sharing
 * mCurrentCommentsPage, isLoading and isLastPage with initCommentsPage, and placeAds inserts
 * native and internal ad rows into each page. Failures reach the host activity through
 * OnNewsItemErrorListener or an error dialog whose retry repeats the request recorded in
 * mRequestType.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.ads.FlurryAdNative;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsItemWithCommentsLoaded;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.follow.AddedFollowedPlayerEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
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
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.CommentsView;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.BrowserActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.adapter.CommentsAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.CommentsGroupingManager;
import com.teldavia.android.utils.CustomLinkMovementMethod;
import com.teldavia.android.utils.CustomSwipeRefreshLayout;
import com.teldavia.android.utils.FollowedUnfollowedPlayersDataHolder;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.AdsLoadManager;
import com.teldavia.android.utils.ads.AdsPositionCounter;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.FlurryHelper;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.managers.PredictionManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsItemFragment extends BaseItemFragment implements IPlayerLineView, View.OnClickListener,
		CommentFlagClicked, AbsListView.OnScrollListener, CommentGroupClickListener,
		NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, SwipeRefreshLayout.OnRefreshListener, AdsLoadedCallback,
		AdsLoadFailedCallback, CompoundButton.OnCheckedChangeListener, CommentsView, PredictionBarView {

	private static final String CRASHLYTICS_TAG = "NewsItemFragment";

	/**
	 * Keys under which newInstance stores its arguments; loadNewsItem reads NEWS_ITEM_KEY and
	 * AD_SPACE_NAME back.
	 */
	protected static final String CURRENT_INDEX = "CURRENT_INDEX";
	protected static final String NEWS_ITEM_KEY = "NEWS_ITEM_KEY";
	protected static final String AD_SPACE_NAME = "AD_SPACE_NAME";

	/**
	 * Message codes for viewUpdateHandler; the follow and unfollow event handlers send
	 * ADDED_FAVORITE and DELETED_FAVORITE so that handleMessage restyles the player name and
	 * follow icon.
	 */
	protected static final int DELETED_FAVORITE = 101;
	protected static final int ADDED_FAVORITE = 102;
	protected static final int ADDED_COMMENT = 103;
	/**
	 * Request code for the player profile screen opened from the player name; onActivityResult
	 * matches it to apply follow and notification changes made there.
	 */
	protected static final int REQUEST_CODE_FOLLOW_OR_NOTIFICATIONS_STATUS_CHANGED = 1;
	/**
	 * Index of the next comments page to request. initCommentsPage increments it after each
	 * non-empty page except the reload after a posted comment, and onRefresh resets it to 0.
	 * onScroll only asks for a page once it is above 0, so page 0 always comes with the item
	 * itself.
	 */
	private int mCurrentCommentsPage = 0;
	/**
	 * Set by onScroll when it asks for a page and cleared when a page is shown or dropped, so a
	 * burst of scroll events near the end sends one request.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a page comes back empty or null; onScroll then stops paging until onRefresh clears
	 * it.
	 */
	private boolean isLastPage = false;
	/**
	 * Makes the next initCommentsPage call put the page's first comment on top instead of
	 * appending a grouped page; updateListWithNewComment sets it and initCommentsPage clears it
	 * after use.
	 */
	private boolean isNeedUpdateAfterNewCommentPosted = false;

	private List<NewsListItem> tempList = new ArrayList<>();

	private String sessionId;
	private String newsId;
	private String playerId;
	private String mAdSpace;

	private TextView playerNameText;
	private TextView mTvPlayerNameArrow;
	private ImageButton mIvFollow;
	private ImageView mPlayerImage;

	/**
	 * Starts as the parcelled item from the arguments, is set again by loadNewsItem, and is
	 * replaced by the server's copy in onNewsItemWithCommentsLoaded.
	 */
	private NewsItem selectedNewsItem;

	/**
	 * mPbNewsItem covers the list while the item or a full reload is loading; mPbCommentsPage
	 * shows only while a further page is being fetched.
	 */
	private ProgressBar mPbNewsItem;
	private ProgressBar mPbCommentsPage;

	private CustomSwipeRefreshLayout mSwipeToRefreshLayout;

	private ListView mLvComments;

	private CommentsAdapter mCommentsAdapter;

	private View mainView;
	private View mLvNewsItemHeaderDescriptionView;
	private View mLvNewsItemHeaderPredictionBarView;
	private View mLvNewsCommentsTitleBarView;
	private View mLvFollowedNotificationsBar;
	private View mLvAdsView;
	private SwitchCompat mSwitchFollowedNotifications;
	private TextView mTvFollowedNotificationTitle;

	/**
	 * Kind of request most recently started here; onRetryClicked repeats it, and the error paths
	 * use it to restore the prediction bar or the comment button.
	 */
	private RequestType mRequestType = RequestType.NEWS_ITEM_REQUEST;
	/**
	 * Number of adapter rows before the latest page, passed to AdsPositionCounter so those rows
	 * are left out when ad positions are worked out; placeAds recomputes it from page 2 on, and
	 * onRefresh resets it.
	 */
	private int mItemsToIgnoreCnt = 0;
	/**
	 * Mirrors setMenuVisibility; most result and event handlers act only while it is true, so a
	 * fragment that is not the shown one ignores them.
	 */
	private boolean isCurrFragmentVisible;
	/**
	 * Set by onServerError and logged by setMenuVisibility.
	 */
	private boolean newsItemLoadingFailed = false;

	/**
	 * Internal ad rows keyed by their index within a page; they come from the loaded item and from
	 * each comments page, and placeAds remaps the keys to list positions.
	 */
	private HashMap<Integer, PLAdsItem> mInternalAdsItems;
	/**
	 * Native ad indexes sent with each comments page; while this is null, prepareGroupedComments
	 * places no native ads.
	 */
	private ArrayList<Integer> mAdIndexesList = null;

	private PlayerLineDatabaseAdapter mDbAdapter;
	private AdsLoadManager mAdsLoadManager;
	/**
	 * Created only when the item wants its own ad above the comment field; onDetach releases it.
	 */
	private InternalAdsHelper internalAdsHelper = null;


	/**
	 * Called through the presenter binder so the presenter is built with the current activity.
	 */
	@ProvidePresenter
	CommentsPresenter provideCommentsPresenter() {
		return new CommentsPresenter(getActivity());
	}

	/**
	 * Assigned by the presenter binder's bind method.
	 */
	@InjectPresenter
	CommentsPresenter mCommentsPresenter;

	@ProvidePresenter
	PredictionBarPresenter providePredictionBarPresenter() {
		return new PredictionBarPresenter(getActivity());
	}

	@InjectPresenter
	PredictionBarPresenter mPredictionBarPresenter;

	/**
	 * Builds a fragment whose arguments carry the item, its index and an ad space name; the
	 * fragment reads them once its activity is created.
	 */
	public static NewsItemFragment newInstance(NewsItem newsItem, int index) {
		Log.d(TAG, "newInstance");
		NewsItemFragment fragment = new NewsItemFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(NEWS_ITEM_KEY, newsItem);
		bundle.putInt(CURRENT_INDEX, index);
		// The ad space name cycles by index modulo 3: indexes 0 and 3 get the first name, 1 and 4
		// the second, and 2 and 5 the third. A negative index gives a negative remainder, matches
		// no case and leaves the name unset, so loadNewsItem falls back to the first name.
		switch (index % 3) {
			case 0:
				bundle.putString(AD_SPACE_NAME, "pline_banner");
				break;
			case 1:
				bundle.putString(AD_SPACE_NAME, "pline_banner_1");
				break;
			case 2:
				bundle.putString(AD_SPACE_NAME, "pline_banner_2");
				break;
		}
		fragment.setArguments(bundle);
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "newInstance");
		return fragment;
	}

	//////////////Lifecycle//////////////

	@Override
	public void onStart() {
		super.onStart();
		// Both presenters are started after the base class and stopped after it in onStop, so they
		// follow the fragment's started state.
		mCommentsPresenter.onStart();
		mPredictionBarPresenter.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mCommentsPresenter.onStop();
		mPredictionBarPresenter.onStop();
	}

	@Override
	protected String getLogTag() {
		return NewsItemFragment.class.getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set have options menu
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// Inflated without a parent; findViews then adds the notification bar, description, ad
		// slot, prediction bar and comments title as list headers, in that order.
		View rootView = inflater.inflate(R.layout.fragment_news_item, null);

		findViews(rootView);
		// The ad views live inside the ad header that findViews inflates, so this call must come
		// after findViews.
		findAdsViews(mLvAdsView);

		// The notification bar stays hidden until the item is known to be followed.
		showHideNotificationBar(false);

		mLlAdsBanner.setBackgroundColor(getResources().getColor(R.color.darker_grey));
		mLlAdsBanner.setVisibility(View.GONE);
		mLlAdsMainData.setVisibility(View.GONE);

		// Set after findViews because several listeners attach to prediction bar views found
		// there.
		setListeners();

		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onCreateView");
		Log.d(TAG, "onCreateView");

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mDbAdapter = new PlayerLineDatabaseAdapter(getActivity());
		// The session id and the default player image are read here because both need the
		// activity.
		sessionId = SharedPreference.getData(getActivity(), SharedPreference.SESSION_ID);

		mPlayerImage = (ImageView) mainView.findViewById(R.id.player_image);
		// Shows a default image for the stored sport until setSelectedNewsItem loads the player's
		// own image.
		mPlayerImage.setImageResource(getDefaultPlayerImage(
				SharedPreference.getData(getActivity(), "SPORT_ITEM")));

		mCommentsAdapter = new CommentsAdapter(getActivity(), imageLoader, getDisplayImageOptionsForComments());
		mCommentsAdapter.setCommentFlagClickListener(this);
		mCommentsAdapter.setmCommentGroupClickListener(this);
		mCommentsAdapter.setActivity(getActivity());

		// The prediction manager receives the already-found prediction bar views, so findViews
		// must have run first.
		mPredictionManager = new PredictionManager(getActivity(), initAndGetPredictionBarViewsMap());
		loadNewsItem(getArguments());

		// The counter is above 0 only when this fragment instance already loaded pages for an
		// earlier view, so the list is hidden and the page it had reached is requested again.
		if (mCurrentCommentsPage > 0) {
			mPbNewsItem.setVisibility(View.VISIBLE);
			mLvComments.setVisibility(View.GONE);

			loadNextCommentsPage(mCurrentCommentsPage);
		}

		// Native ads for comment rows report back to this fragment through onAdsLoaded and
		// onAdsLoadFailed.
		mAdsLoadManager = new AdsLoadManager(getActivity(), "comment-list_native", this, this);

		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onActivityCreated");
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		isCurrFragmentVisible = visible;
		Log.d(TAG, "setMenuVisibility - isCurrFragmentVisible: " + isCurrFragmentVisible);
		Log.d(TAG, "fragment selected and loading failed" + newsItemLoadingFailed);
		super.setMenuVisibility(visible);
	}

	/**
	 * Applies the follow and notification state changed on the player profile screen to the item
	 * and its views. A missing follow extra keeps the item's current favorite flag, and a missing
	 * notifications extra turns notifications off.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
					"onActivityResult with " + resultCode + " code");
			switch (requestCode) {
				case REQUEST_CODE_FOLLOW_OR_NOTIFICATIONS_STATUS_CHANGED:
					// Need to update follow/followed item status
					// Get new follow status
					boolean following = data.getBooleanExtra("arg_follow_status",
							selectedNewsItem.isFavorite());
					// The item keeps its favorite flag as a string, so the boolean is converted
					// before it is stored.
					selectedNewsItem.setFavorite(String.valueOf(following));
					selectedNewsItem.setNotifications(data.getBooleanExtra("arg_notifications_state", false));

					// Uses the same followed and unfollowed styling that setSelectedNewsItem
					// applies.
					if (following) {
						playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_following_selector));
						mIvFollow.setImageResource(R.drawable.following);
						showHideNotificationBar(true);
					} else {
						playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_selector));
						mIvFollow.setImageResource(R.drawable.follow);
						showHideNotificationBar(false);
					}

					// Set without firing onCheckedChanged, so no notifications request is sent for
					// a state the profile screen already changed.
					enableDisableNotificationsSwitch(selectedNewsItem.isNotifications());

					break;
			}
		}
	}

	/**
	 * Clears the list, the comments paging and ad bookkeeping and requests the item again.
	 * selectedNewsItem stays null until onNewsItemWithCommentsLoaded sets it and stops the
	 * refresh spinner.
	 */
	@Override
	public void onRefresh() {
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onRefresh");
		mSwipeToRefreshLayout.setRefreshing(true);
		tempList.clear();

		selectedNewsItem = null;
		mCommentsAdapter.clear();
		// Paging flags and ad bookkeeping are reset so the reloaded first page counts as page 0
		// and ads are placed from scratch.
		mCurrentCommentsPage = 0;
		isLastPage = false;
		mItemsToIgnoreCnt = 0;

		if (mInternalAdsItems != null && !mInternalAdsItems.isEmpty()) {
			mInternalAdsItems.clear();
		}
		if (mAdIndexesList != null && !mAdIndexesList.isEmpty()) {
			mAdIndexesList.clear();
		}
		loadNewsItem(getArguments());
	}

	//////////////Extra//////////////////

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnNewsItemErrorListener; any other activity fails here with a
		// message naming it.
		try {
			mNewsItemErrorListener = (OnNewsItemErrorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNewsItemErrorListener");
		}

		Log.d(TAG, "onAttach");
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onAttach");

		// Share callbacks are wired only under NewsItemActivity; under any other host the share
		// menu actions other than copy link only record the tracking event.
		if (activity instanceof NewsItemActivity) {
			callbacks = (NewsItemCallbacks) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onDetach");
		callbacks = null;
		// Releases the internal ad helper, if one was created, together with the callbacks.
		if (internalAdsHelper != null) {
			internalAdsHelper.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onPause");
	}


	/////////////////Lisneners and callbacks////////////////////

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every change the user makes to the switch goes through the pro check below.
		handleChangeNotificationsState(isChecked);
	}

	/**
	 * For non-pro users the switch goes back to the item's stored notification state and an
	 * upgrade dialog opens. Pro users send an enable or disable request for the player.
	 */
	private void handleChangeNotificationsState(boolean enabled) {
		if (!ConfigManager.getInstance().getProConfig().isPro()) {
			// Revert the switch and ask the user to upgrade
			enableDisableNotificationsSwitch(selectedNewsItem.isNotifications());
			String label = "Watching Switch" + " > " + "News Item";
			ProRequiredDialog proRequiredDialog = ProRequiredDialog.newInstance(label);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(proRequiredDialog, null);
			// commitAllowingStateLoss lets the dialog be added even after the activity has saved
			// its state.
			transaction.commitAllowingStateLoss();
		} else if (enabled) {
			PlayerlineService.enablePlayerNotifications(getActivity(), selectedNewsItem.ItemID, this);
		} else {
			PlayerlineService.disablePlayerNotifications(getActivity(), selectedNewsItem.ItemID, this);
		}
	}

	@Override
	public void onCommentEmpty() {

	}

	@Override
	public void startFlagUnflagComment(boolean flag) {

	}

	@Override
	public void successCommentFlagUnflag(boolean flagged, String commentId) {
		// The row's pending flag state is cleared whether or not the fragment is shown, but the
		// local flagged-comment table is updated only while it is shown.
		mCommentsAdapter.completeItemFlagUpdating(commentId);
		if (isCurrFragmentVisible) {
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
					"Comment " + commentId + " flagged/unflagged");

			finilizeFlagUnflag(flagged, commentId);
		}
	}

	@Override
	public void onCommentFlagClicked(String commentId) {
		Crashlytics.log("NewsItemFragment" + "onCommentFlagClicked called");
		if (checkLogin()) {
			// A comment already in the local flagged table is unflagged, and any other comment is
			// flagged; the table stays open only around the lookup and the request.
			boolean flagComment = true;
			mDbAdapter.open();
			if (mDbAdapter.isFlaggedCommentExist(commentId)) {
				flagComment = false;
			}
			mCommentsPresenter.flagUnflagComment(commentId, flagComment);
			mDbAdapter.close();
		} else {
			// Without a login, the row's pending flag state is cleared and redrawn so its control
			// returns to normal.
			mCommentsAdapter.completeItemFlagUpdating(commentId);
			mCommentsAdapter.notifyDataSetChanged();
			showToast(getString(R.string.needs_login));
		}
	}

	/**
	 * Records the server result in the local flagged-comment table, which onCommentFlagClicked
	 * reads to choose flag or unflag next time, then redraws the row.
	 */
	private void finilizeFlagUnflag(boolean flagged, String commentId) {
		mDbAdapter.open();
		if (flagged) {
			mDbAdapter.addFlaggedComment(commentId);
		} else {
			mDbAdapter.removeFlaggedComment(commentId);
		}
		mCommentsAdapter.completeItemFlagUpdating(commentId);
		mCommentsAdapter.notifyDataSetChanged();
		mDbAdapter.close();
	}

	@Override
	public void onCommentGroupClick(String selectedCommentItem) {
		// Builds one pager entry for each distinct related news item among the loaded comments,
		// skipping comments whose news item id is null or "0". Name, position and image come from
		// the shown item, and NewsListItem's equals decides which entries count as duplicates.
		ArrayList<NewsListItem> newsListItems = new ArrayList<>();

		for (CommentItem commentItem : mCommentsAdapter.getComments()) {
			if (commentItem.newsItemId != null && !"0".equals(commentItem.newsItemId)) {
				NewsListItem item = new NewsListItem();
				item.Id = Long.parseLong(commentItem.newsItemId);
				item.ID = commentItem.newsItemId;
				item.ItemID = playerId;
				item.timePst = commentItem.newsItemCreatedDate;
				item.Name = selectedNewsItem.Name;
				item.title = commentItem.newsItemTitle;
				item.Position = selectedNewsItem.Position;
				item.imageUrl = selectedNewsItem.imageUrl;

				if (!newsListItems.contains(item)) newsListItems.add(item);
			}
		}

		Utils.openNewsViewPager(getActivity(), newsListItems, playerId, selectedCommentItem);
	}


	@Override
	public void onRetryClicked() {
		// The dialog reference is cleared first; the retry then repeats the request named by
		// mRequestType, and any other request type does nothing.
		mNetworkErrorDialog = null;
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
				"onRetryClicked for " + mRequestType.name());

		switch (mRequestType) {
			case NEWS_ITEM_REQUEST:
				mPbNewsItem.setVisibility(View.VISIBLE);
				// The list progress bar is shown again because the earlier error hid it.
				PlayerlineService.getNewsItemWithComments(getActivity(), newsId, this);
				break;
			case PREDICT_LINE:
				submitPrediction();
				break;
			case POST_COMMENT:
				handlePostComment();
				break;
			case FOLLOW:
			case UNFOLLOW:
				handleFollowUnfollow();
				break;
		}
	}

	@Override
	public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType,
			String errorMessage, NetworkErrorEvent errorEvent) {

		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
				"onConnectionError with " + errorType.name());

		// Both progress indicators are hidden; a failed prediction or comment also gets its submit
		// control back.
		hideProgressDialog();
		mPbNewsItem.setVisibility(View.GONE);

		if (mRequestType == RequestType.PREDICT_LINE || mRequestType == RequestType.POST_COMMENT) {
			updatePredictionBarUiAfterError();
		}

		// Only timeouts and lost connections are passed to the host activity; other error types
		// stop here.
		switch (errorType) {
			case CONNECTION_TIMEOUT:
			case NO_INTERNET_CONNECTION:
				mNewsItemErrorListener.onNetworkErrorHappened(errorType, errorEvent);
				break;
			default:
				break;
		}
	}

	/**
	 * Restores the prediction bar after a failed request. For a prediction, the already-made
	 * warning shows again when a prediction exists, and the submit text returns. For a comment,
	 * the submit button returns.
	 */
	private void updatePredictionBarUiAfterError() {
		mPbPrediction.setVisibility(View.GONE);

		switch (mRequestType) {
			case PREDICT_LINE:
				if (isPredictionMade) {
					showWarningIfPredictionAlreadyMade(selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
				}
				mTvSubmitPrediction.setText(getString(R.string.submit_prediction_tv_text));
				mTvSubmitPrediction.setVisibility(View.VISIBLE);
				break;
			case POST_COMMENT:
				mTvSubmitComment.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
		((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
		baseCallbacks.onSendFeedback();
	}

	@Override
	public void onClick(View view) {
		// Cancel on the higher side passes false to cancelPrediction and cancel on the lower side
		// passes true. The predict buttons show the already-made warning first but still change
		// direction.
		switch (view.getId()) {
			case R.id.prediction_higher_cancel_ll:
				cancelPrediction(false, selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
				break;
			case R.id.prediction_lower_cancel_ll:
				cancelPrediction(true, selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
				break;
			case R.id.tv_submit_comment:
				handlePostComment();
				break;
			case R.id.prediction_bar_predict_higher_ll:
				if (isPredictionMade) {
					showWarningIfPredictionAlreadyMade(selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
				}
				predictHigher();
				break;
			case R.id.prediction_bar_predict_lower_ll:
				if (isPredictionMade) {
					showWarningIfPredictionAlreadyMade(selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
				}
				predictLower();
				break;
			// Submitting needs a login; without one, only a toast is shown.
			case R.id.submit_prediction_tv:
				if (checkLogin()) {
					submitPrediction();
				} else {
					showToast(getString(R.string.needs_login));
				}
				break;
		}
	}

	@Override
	public void successEnableDisableNotifications(boolean enabled) {
		// Only the switch's selected state changes here; its checked state stays as the user left
		// it.
		mSwitchFollowedNotifications.setSelected(enabled);
	}

	@Override
	public void successPostComment(CommentItem comment) {
		// Only a shown, attached fragment updates. The new comment goes on top, the input clears,
		// and the list scrolls to position 1, a position counted together with the header views.
		if (isCurrFragmentVisible && isAdded()) {
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onCommentPostedSuccessfully");
			mCommentsAdapter.addItemOnTopOfList(comment);
			mEtPredictionBar.setText("");
			mPbPrediction.setVisibility(View.GONE);
			mTvSubmitComment.setVisibility(View.GONE);

			mLvComments.smoothScrollToPosition(1);

			ActivityUtils.hideKeyboard(getActivity());
		}

	}

	//////////////Helper methods////////////////

	@Override
	public void startPostComment() {
		// The request type is recorded first, so the retry and error handlers know a comment was
		// being posted.
		mRequestType = RequestType.POST_COMMENT;
		mTvSubmitComment.setVisibility(View.GONE);
		mPbPrediction.setVisibility(View.VISIBLE);
		Crashlytics.log(Log.DEBUG, TAG,
				"Posting comment");
	}

	private void submitPrediction() {

		// Empty input is sent as null, so the prediction goes without a comment. The direction
		// comes from the prediction manager and the value from the shown predicted value.
		String s = !mEtPredictionBar.getText().toString().isEmpty() ? mEtPredictionBar.getText().toString() : null;
		mRequestType = RequestType.PREDICT_LINE;

		mPredictionBarPresenter.predictLine(selectedNewsItem.ItemID, mPredictionManager.getPredictionDirection(), selectedNewsItem.statistics.predictions.predictionLines.typeId,
				mTvPredictValue.getText().toString(), s, null, 0);
	}

	private void handlePostComment() {
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "Post comment button clicked");

		// Set before validation, so even a rejected attempt becomes the request that a retry
		// repeats.
		mRequestType = RequestType.POST_COMMENT;
		String comment = mEtPredictionBar.getText().toString();
		comment = comment.trim();

		boolean canPostComment = true;

		// Input that is only whitespace trims to empty and is ignored without a message.
		if (comment.length() > 0) {
			if (checkLogin()) {
				if (isPredictionAvailable && (selectedNewsItem.statistics.predictions != null)) {
					// When predictions are available and the item's requirePredictionComment is
					// "true" but no prediction has been made yet, the comment is held back and a
					// warning asks for a prediction first.
					if ("true".equals(selectedNewsItem.statistics.predictions.requirePredictionComment) && !isPredictionMade) {
						canPostComment = false;
						mPbPrediction.setVisibility(View.GONE);
						mPredictionManager.showPredictionBarWarning(getString(R.string.make_prediction_to_submit_comment));
					}
				}

				if (canPostComment) {
					mCommentsPresenter.postCommentForNewsItem(selectedNewsItem.ItemID, selectedNewsItem.ID, comment);
				}
			} else {
				showToast(getString(R.string.needs_login));
			}
		}
	}

	/**
	 * Reloads page 0 with isNeedUpdateAfterNewCommentPosted set, so initCommentsPage puts that
	 * page's first comment on top instead of appending the page. The list stays hidden behind the
	 * item progress bar meanwhile.
	 */
	private void updateListWithNewComment() {
		Crashlytics.log("NewsItemFragment" + "start updating after new comment posted");

		ActivityUtils.hideKeyboard(getActivity());
		isNeedUpdateAfterNewCommentPosted = true;
		mEtPredictionBar.setText("");

		mLvComments.setVisibility(View.GONE);
		mPbNewsItem.setVisibility(View.VISIBLE);
		loadNextCommentsPage(0);
	}

	private void loadNextCommentsPage(int currentPage) {
		// The page number is passed through; the result comes back in successLoadComments.
		mCommentsPresenter.loadPlayerCommentsForNewsItem(playerId, newsId, currentPage);
	}

	@Override
	public void startLoadComments() {
		Log.d(TAG, "loadNextCommentsPage called");
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "Loading comments page " + mCurrentCommentsPage);
	}

	@Override
	public void successLoadComments(PlayerComments comments) {
		if (isCurrFragmentVisible) {
			Log.d(TAG, "onPlayerCommentsLoaded");
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "Player comments load failed");
			// Each page replaces the ad indexes and internal ads before its rows are added, so
			// placeAds works from the latest page's values.
			mAdIndexesList = comments.getAdsIndexes();
			mInternalAdsItems = comments.getInternalAdsItems();


			Log.d(TAG, "onCommentsPageLoaded");

			// A response without its data object is logged and the page skipped.
			try {
				initCommentsPage(comments.playerCommentsData.comments);
			} catch (NullPointerException ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			}
		} else {
			// The page is requested again the next time the list nears its end.
			isLoading = false;
			mPbCommentsPage.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts its work to the main looper, so it may be called from any thread. A non-empty page is
	 * either the top comment after a post or a normal page that advances mCurrentCommentsPage and
	 * is grouped. An empty or null page marks the last page, and an empty one also requests a
	 * native ad at index 0.
	 */
	private void initCommentsPage(final ArrayList<CommentItem> comments) {
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {

				mPbNewsItem.setVisibility(View.GONE);
				mLvComments.setVisibility(View.VISIBLE);
				mPbCommentsPage.setVisibility(View.GONE);
				isLoading = false;

				if (comments != null && comments.size() != 0) {
					mLvNewsCommentsTitleBarView.setVisibility(View.VISIBLE);
				}

				try {
					if ((comments != null) && (comments.size() > 0)) {
						if (isNeedUpdateAfterNewCommentPosted) {
							// Only the first comment of the reloaded page is used, with its
							// isSeparator flag cleared before it goes on top.
							comments.get(0).isSeparator = false;
							mLvComments.post(new Runnable() {
								@Override
								public void run() {
									mCommentsAdapter.addItemOnTopOfList(comments.get(0));
									mLvComments.setSelectionAfterHeaderView();

								}
							});

							isNeedUpdateAfterNewCommentPosted = false;
						} else {
							mCurrentCommentsPage++;
							prepareGroupedComments(comments);
						}

					} else {
						if (comments != null && comments.isEmpty()) {
							mAdsLoadManager.setAdSpace("comment-list_native");
							mAdsLoadManager.loadAdsForIndex(0);
						}
						isLastPage = true;
					}

					// The adapter is attached when content first arrives, so later pages reuse it.
					if (mLvComments.getAdapter() == null)
						mLvComments.setAdapter(mCommentsAdapter);
				} catch (NullPointerException ex) {
					Crashlytics.logException(ex);
					ex.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//NO OPERATION
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is enabled only when the first row sits at position 0 with its top flush
		// against the list's top, so swiping down inside the list scrolls instead.
		boolean enable = false;

		try {
			if (mLvComments != null && mLvComments.getChildCount() > 0) {
				boolean firstItemVisible = (mLvComments.getFirstVisiblePosition() == 0);
				boolean topOfFirstItemVisible = (mLvComments.getChildAt(0).getTop() == 0);
				enable = firstItemVisible && topOfFirstItemVisible;
			}
			mSwipeToRefreshLayout.setEnabled(enable);

			// The header wrapper's count includes the header rows, so this holds as soon as an
			// adapter is set.
			if ((mLvComments.getAdapter() != null) && (mLvComments.getAdapter().getCount() != 0)) {

				String nextItems;

				if (selectedNewsItem.commentsPagination != null
						&& selectedNewsItem.commentsPagination.nextItems != null) {
					nextItems = selectedNewsItem.commentsPagination.nextItems.trim();
				} else {
					// Missing pagination data counts as "0", meaning no further pages.
					nextItems = "0";
				}

				Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
						"onScroll: newsItems value: " + nextItems);
				// Loads more when the last visible row comes within 5 of the end. With 3 rows
				// visible from row 10 of 20, 13 >= 15 fails; from row 12, 15 >= 15 starts a load.
				int l = firstVisibleItem + visibleItemCount;

				if ((l >= (totalItemCount - 5)) &&
						!isLoading &&
						!isLastPage &&
						!"0".equals(nextItems)) {
					isLoading = true;
					mPbCommentsPage.setVisibility(View.VISIBLE);
					// Page 0 comes with the item, so a request goes out only after that page has
					// moved the counter past 0.
					if (mCurrentCommentsPage > 0) {
						loadNextCommentsPage(mCurrentCommentsPage);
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

		// While the item wants an ad above the comment field and none is shown there, the failure
		// belongs to that slot and is displayed only when the SHOW_FLURRY_ADS_ERRORS preference is
		// set. Otherwise a list row carrying the error code is inserted at the requested index.
		if (selectedNewsItem.isShowAdAboveCommentField() && !isAdsAboveCommentFieldExists) {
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
		Log.d(TAG, "ads loaded for index " + index);

		// Same routing as onAdsLoadFailed: while no ad is shown above the comment field, the ad
		// fills that slot; otherwise it becomes a list row at the index it was requested for.
		if (selectedNewsItem.isShowAdAboveCommentField() && !isAdsAboveCommentFieldExists) {
			displayFlurryAds(adNative);
		} else {
			CommentItem adItem = new CommentItem();
			adItem.setShowFlurryAds(true);
			adItem.setFlurryAdNative(adNative);
			mCommentsAdapter.addItemToIndex(index, adItem);
			mCommentsAdapter.notifyDataSetChanged();
		}
	}

	////////////event bus//////////

	@Subscribe
	public void onNewsItemWithCommentsLoaded(NewsItemWithCommentsLoaded event) {
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "onNewsItemWithCommentsLoaded");
		NewsItem loadedItem = event.getNewsItemResponse().getNewsItemData();

		// Jumbotron items have no ID and are matched by their jumbotron id instead
		boolean isSameItem = (loadedItem.ID == null && loadedItem.getJumbotronId() != null)
				? loadedItem.getJumbotronId().equals(newsId)
				: loadedItem.ID.equals(newsId);

		if (isSameItem) {
			mSwipeToRefreshLayout.setRefreshing(false);
			mPbNewsItem.setVisibility(View.GONE);
			mLvComments.setVisibility(View.VISIBLE);
			mPbCommentsPage.setVisibility(View.GONE);
			Crashlytics.log("Next items loading finished");

			if (mCommentsAdapter != null) {
				// The adapter is cleared so a reload does not duplicate rows before
				// setSelectedNewsItem adds the first page.
				mCommentsAdapter.clear();
			}

			try {
				selectedNewsItem = loadedItem;
				// With no comments, the comments title header is removed from the list.
				if (selectedNewsItem.comments.size() == 0 && mLvComments != null && mLvNewsCommentsTitleBarView != null) {
					mLvComments.removeHeaderView(mLvNewsCommentsTitleBarView);
				}
				if (selectedNewsItem.statistics != null && selectedNewsItem.statistics.predictions != null) {
					initPredictionBar(selectedNewsItem.statistics.predictions, selectedNewsItem.Position);
				}
			} catch (NullPointerException ex) {
				Crashlytics.logException(ex);
				isPredictionAvailable = false;
				ex.printStackTrace();
			}

			// Runs even after that failure, filling the header and the first comments page from
			// the new item.
			setSelectedNewsItem();
			initCommentUsersList(selectedNewsItem.getCommentUsers());
		}
	}

	@Override
	@Subscribe
	public void onServerError(NetworkErrorEvent errorEvent) {
		// Only a shown, attached fragment resets its views. The failing request is identified by
		// its URL: comment posts get the submit button back, and votes go to the prediction
		// failure handling.
		newsItemLoadingFailed = true;
		if (isCurrFragmentVisible && isAdded()) {
			hideProgressDialog();
			showNetworkErrorDialog(errorEvent);
			mPbNewsItem.setVisibility(View.GONE);
			if (errorEvent != null
					&& errorEvent.getUrl() != null
					&& errorEvent.getUrl().contains("/Api/v3/postcomment.json")) {
				mPbPrediction.setVisibility(View.GONE);
				mTvSubmitComment.setVisibility(View.VISIBLE);
			} else if (errorEvent != null
					&& errorEvent.getUrl() != null
					&& errorEvent.getUrl().contains("/Api/v3/vote.json")) {
				handleUIAfterPredictionFailed(errorEvent.getErrorMessage());
			}
		}
	}

	@Override
	@Subscribe
	public void onServerAlert(final ServerAlertEvent event) {
		// The alert dialog opens on the UI thread only for the shown fragment, but the comment and
		// vote controls below are restored in every fragment that receives the event, on the
		// thread that delivers it.
		if (isCurrFragmentVisible && isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
					DialogManager.getInstance();
					DialogManager.showServerAlertDialog(getActivity(), event.getTitle(),
							event.getMessage(), 0,
							"OK");
				}
			});
		}
		if (event != null
				&& event.getUrl() != null
				&& event.getUrl().contains("/Api/v3/postcomment.json")) {
			mPbPrediction.setVisibility(View.GONE);
			mTvSubmitComment.setVisibility(View.VISIBLE);
		} else if (event != null
				&& event.getUrl() != null
				&& event.getUrl().contains("/Api/v3/vote.json")) {
			handleUIAfterPredictionFailed(event.getMessage());
		}
	}

	@Override
	public void successPredictLine(PredictLineForPlayerResponse predictionResponse) {
		// "up" counts as higher and any other type as lower. The opposite side's button returns
		// with its disabled image and its cancel control hidden, while the status text turns
		// green.
		if (isCurrFragmentVisible) {
			Log.d(TAG, "onPredictedLineSuccessfully");
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "Predicted line successfully");
			if (predictionResponse != null) {

				String predictionType = predictionResponse.getPredictionType();
				Log.d(TAG, "predictionType: " + predictionType);

				CommentItem commentItem = null;

				boolean withComment;

				if ((predictionResponse.data != null) && (predictionResponse.data.getCommentItem() != null)) {
					commentItem = predictionResponse.data.getCommentItem();
				}

				// A comment counts only when the response carries one with non-empty text; that
				// comment then goes on top of the list.
				withComment = (commentItem != null) && (!commentItem.comment.isEmpty());

				isPredictionMade = true;

				mTvPredictionStatus.setTextColor(getResources().getColor(R.color.pl_bt_green));
				mTvPredictionStatus.setVisibility(View.VISIBLE);
				mTvSubmitPrediction.setVisibility(View.GONE);
				mPbPrediction.setVisibility(View.GONE);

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

				if (withComment){
					mTvPredictionStatus.setText(getString(R.string.prediction_with_comment_submitted_text));

					if (commentItem != null) {
						mCommentsAdapter.addItemOnTopOfList(commentItem);
						mEtPredictionBar.setText("");
					} else {
						updateListWithNewComment();
					}

				} else {
					mTvPredictionStatus.setText(getString(R.string.prediction_submitted_text));
				}

				updatePredictionLabelsAfterPredictionMade(predictionType, mTvPredictValue.getText().toString());

			}
		}
	}

	/**
	 * Labels the chosen side with the value, for example "up" with "12.5" gives the higher label
	 * the predicted-higher text plus " 12.5".
	 */
	private void updatePredictionLabelsAfterPredictionMade(String direction, String value) {
		if ("up".equals(direction)) {
			mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + value);
			mPredictionManager.addMarginTop(false, 6);
		} else {
			mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + value);
			mPredictionManager.addMarginTop(true, 6);
		}
	}

	@Subscribe
	public void onFollowedPlayer(AddedFollowedPlayerEvent event) {
		// Records the follow in the shared holder and shows the notification bar with the item's
		// notification state, then hands the name and icon restyling to viewUpdateHandler.
		if (isCurrFragmentVisible) {
			Log.d(TAG, "onFollowedPlayer " + selectedNewsItem.title);
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "Followed " + selectedNewsItem.title + " player");
			Message message = new Message();
			message.what = ADDED_FAVORITE;

			FollowedUnfollowedPlayersDataHolder.getInstance().addPlayerId(selectedNewsItem.ItemID, true);

			showHideNotificationBar(true);

			enableDisableNotificationsSwitch(selectedNewsItem.isNotifications());

			mSwitchFollowedNotifications.setSelected(selectedNewsItem.isNotifications());

			viewUpdateHandler.sendMessage(message);
		}
	}

	@Subscribe
	public void onUnfollowedPlayer(RemovedFollowedPlayerEvent event) {
		// Records the unfollow in the shared holder and hides the notification bar before
		// viewUpdateHandler restyles the name and icon.
		if (isCurrFragmentVisible) {
			Log.d(TAG, "oUnfollowedPlayer " + selectedNewsItem.title);
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "UnFollowed " + selectedNewsItem.title + " player");
			Message message = new Message();
			message.what = DELETED_FAVORITE;

			FollowedUnfollowedPlayersDataHolder.getInstance().addPlayerId(selectedNewsItem.ItemID, false);

			showHideNotificationBar(false);

			viewUpdateHandler.sendMessage(message);
		}
	}

	/**
	 * Created without a looper, so it runs on the thread that built the fragment. Every message
	 * first hides the progress dialog.
	 */
	Handler viewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();

			switch (msg.what) {
				case ADDED_COMMENT:
					mEtPredictionBar.setText("");
					mEtPredictionBar.clearFocus();
					break;
				case ADDED_FAVORITE:
					// Both follow changes store "true" under PREF_FOLLOW_INVALIDATE along with the
					// item's new favorite flag.
					selectedNewsItem.setFavorite("true");
					SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
					playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_following_selector));
					mIvFollow.setImageResource(R.drawable.following);
					break;
				case DELETED_FAVORITE:
					selectedNewsItem.setFavorite("false");
					SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
					playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_selector));
					mIvFollow.setImageResource(R.drawable.follow);
					break;
				// Network error messages
				case NO_INTERNET_CONNECTION:
				case CONNECTION_TIMEOUT:
					// msg.obj must hold the NetworkErrorEvent that the dialog shows.
					if (mRequestType == RequestType.PREDICT_LINE || mRequestType == RequestType.POST_COMMENT) {
						updatePredictionBarUiAfterError();
					}
					showNetworkErrorDialog((NetworkErrorEvent) msg.obj);
					break;
				// User has to log out
				case TOKEN_NOTHING:
					((BaseActionBarActivity) getActivity()).showNeedLogoutDialog();
					break;
			}
		}
	};


	@Override
	public void hideProgress() {
		mPbNewsItem.setVisibility(View.GONE);
	}

	@Override
	public void startEnablePlayerNotifications() {

	}

	@Override
	public void startDisablePlayerNotifications() {

	}

	@Override
	public void readyToPostComment() {

	}

	@Override
	public void askToLogin() {

	}

	@Override
	public void askToMakePrediction() {

	}

	@Override
	public void startPredictLine() {
		mPbPrediction.setVisibility(View.VISIBLE);
		mPredictionManager.sumbitPrediction();
	}

	@Override
	public void failedApiRequest(RequestType type, ErrorType errorType, BaseServerEvent event) {
		// A failed flag or unflag clears the pending flag state of every row, since no comment id
		// arrives here; other failures are ignored here.
		if (type == RequestType.FLAG || type == RequestType.UNFLAG) {
			mCommentsAdapter.completeAllFlagUpdating();
			mCommentsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void failedPredictLine(ErrorType errorType, BaseServerEvent event) {

	}

	/**
	 * Callbacks used when the user picks one of the share actions in the News Item share menu.
	 */
	public interface NewsItemCallbacks {
		void shareViaFacebook(NewsItem newsItem);

		void shareViaTwitter(NewsItem newsItem);

		void shareViaEmail(NewsItem newsItem);

		void shareViaSMS(NewsItem newsItem);
	}

	private void enableDisableNotificationsSwitch(boolean state) {
		// The listener is detached while the state is set, so the change does not reach
		// onCheckedChanged and send a notifications request, then reattached.
		mSwitchFollowedNotifications.setOnCheckedChangeListener(null);
		mSwitchFollowedNotifications.setChecked(state);
		mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
	}

	private HashMap<String, Object> initAndGetPredictionBarViewsMap() {
		// Maps each prediction bar view under its field name for PredictionManager; the views must
		// already be found when this runs.
		HashMap<String, Object> mPredictionBarViews = new HashMap<>();
		mPredictionBarViews.put("mEtPredictionBar", mEtPredictionBar);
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

	private void showHideNotificationBar(boolean show) {
		mLvFollowedNotificationsBar.setVisibility(show ? View.VISIBLE : View.GONE);
		mSwitchFollowedNotifications.setVisibility(show ? View.VISIBLE : View.GONE);
		mTvFollowedNotificationTitle.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void handleFollowUnfollow() {
		PLTrackingHelper plTrackingHelper = new PLTrackingHelper(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("label", selectedNewsItem.Name);
		params.put("id", selectedNewsItem.ItemID);
		// When ItemID is not numeric, -1 is tracked as the player id.
		long playerId = -1L;

		try {
			playerId = Long.parseLong(selectedNewsItem.ItemID);
		} catch (NumberFormatException ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}

		// The current favorite flag picks the direction, and mRequestType records it so
		// onRetryClicked can repeat the same action.
		if (selectedNewsItem.isFavorite() && isAdded()) {
			mRequestType = RequestType.UNFOLLOW;
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
					"Unfollowing player " + selectedNewsItem.Name);
			showProgressDialog("", getString(R.string.unfollow_player));
			plTrackingHelper.trackEvent("UnfollowPlayer", "Player", selectedNewsItem.Name, playerId, params);
			PlayerlineService.removeFollowedPlayer(getActivity(), selectedNewsItem.ItemID, this);
		} else {
			mRequestType = RequestType.FOLLOW;
			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
					"Following player " + selectedNewsItem.Name);
			showProgressDialog("", getString(R.string.follow_player));
			plTrackingHelper.trackEvent("FollowPlayer", "Player", selectedNewsItem.Name, playerId, params);
			PlayerlineService.addFollowedPlayer(getActivity(), selectedNewsItem.ItemID, this);
		}
	}

	/**
	 * Loads the News item.
	 *
	 * @param arguments The bundle that contains the NewsItem
	 */
	public void loadNewsItem(Bundle arguments) {
		if (arguments != null) {

			// A bundle without an ad space name falls back to the first banner name.
			mAdSpace = arguments.getString(AD_SPACE_NAME);
			if (mAdSpace == null) {
				mAdSpace = "pline_banner";
			}

			selectedNewsItem = arguments.getParcelable(NEWS_ITEM_KEY);
			// newsId and playerId come from the parcelled item and feed every later request;
			// newsId is also saved to shared preferences.
			newsId = selectedNewsItem.ID;

			SharedPreference.putData(getActivity(), SharedPreference.NEWSID, newsId);

			playerId = selectedNewsItem.ItemID;

			Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG,
					"Loading news item " + newsId);
			PlayerlineService.getNewsItemWithComments(getActivity(), newsId, this);
		}
	}

	/**
	 * Initializes the News item UI from the selected News item.
	 */
	private void setSelectedNewsItem() {

		if (selectedNewsItem != null) {
			// A non-negative numeric ItemID marks a player item, which shows the underlined name
			// and arrow and hides the broadcast title; otherwise the name fills the broadcast
			// title instead.
			if (selectedNewsItem.ItemID != null && Long.valueOf(selectedNewsItem.ItemID) >= 0) {
				SpannableString spannableName = new SpannableString(selectedNewsItem.Name);
				spannableName.setSpan(new UnderlineSpan(), 0, spannableName.length(), 0);
				playerNameText.setText(spannableName);

				mTvPlayerNameArrow.setVisibility(View.VISIBLE);
				playerNameText.setVisibility(View.VISIBLE);
				TextView titleView = ((TextView) mainView.findViewById(R.id.text_broadcast_title));
				titleView.setVisibility(View.GONE);
			} else {
				TextView titleView = ((TextView) mainView.findViewById(R.id.text_broadcast_title));
				titleView.setText(selectedNewsItem.Name);
				titleView.setVisibility(View.VISIBLE);
				playerNameText.setVisibility(View.GONE);
			}

			TextView officialTwitterSite = ((TextView) mainView.findViewById(R.id.text_player_position));
			officialTwitterSite.setText(selectedNewsItem.Position);

			// Set news item post data and time
			TextView mTvTime = (TextView) mLvNewsItemHeaderDescriptionView.findViewById(R.id.tv_item_detail_time);
			try {
				mTvTime.setText(Utils.getFormattedTime(Utils.getDeviceTime(selectedNewsItem.timePst)));
			} catch (ParseException ex) {
				Crashlytics.logException(ex);
				Log.e(TAG, ex.getMessage(), ex);
			}

			TextView mTvNewsSource = (TextView) mLvNewsItemHeaderDescriptionView.findViewById(R.id.tv_news_source);
			CustomLinkMovementMethod movementMethod = new CustomLinkMovementMethod();
			movementMethod.setContext(getActivity());
			movementMethod.setUrl(selectedNewsItem.sourceUrl);
			mTvNewsSource.setMovementMethod(movementMethod);
			mTvNewsSource.setText(
					Html.fromHtml(selectedNewsItem.source == null ? ""
							: Utils.getLinkifiedString(selectedNewsItem.sourceUrl, selectedNewsItem.source)));

			TextView titleText = ((TextView) mainView.findViewById(R.id.text_player_title));
			if (selectedNewsItem.title == null) {
				titleText.setText("");
			} else if (selectedNewsItem.title.contains(" @")
					|| (selectedNewsItem.title.indexOf("@") == 0)) {
				// Titles that start with "@" or contain " @" are linkified. The second element
				// returned is stored as the tag and appended to the profile URL opened in the
				// in-app browser.
				String ret[] = Constants.linkifyTwitterId(selectedNewsItem.title);
				titleText.setText(Html.fromHtml(ret[0]));
				titleText.setTag(ret[1]);
				titleText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FlurryHelper.logFlurryEvent("NewsItemTitle", null, "linkTwitterId");
						String url = "https://twitter.com/" + (String) view.getTag();

						Intent intent = new Intent(getActivity(), BrowserActivity.class);
						intent.putExtra("SELECTED_FEED_URL", url);
						startActivity(intent);
					}
				});
			} else {
				titleText.setText(Html.fromHtml(selectedNewsItem.title));
			}

			// A jumbotron item, which has a jumbotron id but no ID, hides the follow button and
			// the comment input.
			if (selectedNewsItem.getJumbotronId() != null && selectedNewsItem.ID == null) {
				mIvFollow.setVisibility(View.INVISIBLE);
				mEtPredictionBar.setVisibility(View.GONE);
			}


			TextView playerDetailsText = ((TextView) mainView.findViewById(R.id.text_player_details));
			playerDetailsText.setText(
					selectedNewsItem.details == null ? "" : selectedNewsItem.details);

			// A followed item shows the notification bar and sets the switch without firing its
			// listener.
			if (selectedNewsItem.isFavorite()) {
				playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_following_selector));
				mIvFollow.setImageResource(R.drawable.following);
				showHideNotificationBar(true);
				enableDisableNotificationsSwitch(selectedNewsItem.isNotifications());
			} else {
				playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_selector));
				mIvFollow.setImageResource(R.drawable.follow);
				showHideNotificationBar(false);
			}

			if (selectedNewsItem.imageUrl != null && selectedNewsItem.imageUrl.length() > 0) {
				mPlayerImage = (ImageView) mainView.findViewById(R.id.player_image);
				mPlayerImage.setTag(selectedNewsItem.imageUrl);
				imageLoader.displayImage(selectedNewsItem.imageUrl, mPlayerImage, options);
			}

			// Set the News Item header data for the adapter
			mCommentsAdapter.setPlayerId(selectedNewsItem.ItemID);

			if (playerNameText != null) {
				// Opens the profile for a result, so onActivityResult can apply follow or
				// notification changes made there; FROM_ACTIVITY is copied from this activity's
				// intent extras.
				playerNameText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), PlayerProfileItemActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("FROM_ACTIVITY",
								getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
						intent.putExtra("SELECTED_PLAYER_ITEM", selectedNewsItem.ItemID);
						intent.putExtra("SELECTED_PLAYER_NAME", selectedNewsItem.Name);
						startActivityForResult(intent, REQUEST_CODE_FOLLOW_OR_NOTIFICATIONS_STATUS_CHANGED);
					}
				});
			}

			mIvFollow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Following needs a login; without one, only a toast is shown.
							if (checkLogin()) {
								handleFollowUnfollow();
							} else {
								showToast(getString(R.string.needs_login));
							}
						}
					}
			);

			mCommentsAdapter.setPlayerName(selectedNewsItem.Name);
			if (mLvComments.getAdapter() == null) {
				mLvComments.setAdapter(mCommentsAdapter);
			}
		}

		// The item's internal ads seed mInternalAdsItems, and the item's own comments form the
		// first page.
		mInternalAdsItems = selectedNewsItem.internalAdItems;

		if ((selectedNewsItem.comments != null) && (selectedNewsItem.comments.size() > 0)) {
			initCommentsPage(selectedNewsItem.comments);
		}

		// For an ad above the comment field, either a native ad is requested for the
		// under-news-item space, or the item's own ad is shown when it can be displayed for this
		// app. The latter sets isAdsAboveCommentFieldExists, which sends later ad callbacks to the
		// list instead.
		if (selectedNewsItem.isShowAdAboveCommentField()){
			if (selectedNewsItem.isNeedLoadAds()) {
				mAdsLoadManager.setAdSpace("under-news-item_native");
				mAdsLoadManager.loadAdsForIndex(0);
			} else {
				internalAdsHelper = new InternalAdsHelper(getActivity(), selectedNewsItem.getPlAdsItem());
				if (internalAdsHelper.canDisplayProAdsForCurrentAppId(selectedNewsItem.getPlAdsItem())) {
					internalAdsHelper.displayInternalAds(mLvAdsView, options);
					isAdsAboveCommentFieldExists = true;
				}
			}
		}

		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "News item initialized");
	}


	/**
	 * Set in onAttach, which fails for a host that does not implement the interface.
	 */
	private OnNewsItemErrorListener mNewsItemErrorListener;

	/**
	 * Set only under NewsItemActivity and cleared in onDetach.
	 */
	private NewsItemCallbacks callbacks;

	public interface OnNewsItemErrorListener {
		void onNetworkErrorHappened(NetworkErrorTypes errorType, NetworkErrorEvent errorEvent);

	}

	/**
	 * Prepares News item comments adapter using News item comments loaded from server
	 */
	private void prepareGroupedComments(ArrayList<CommentItem> comments) {
		// First of all prepare Section Headers
		Crashlytics.log(Log.DEBUG, CRASHLYTICS_TAG, "Grouping comments");
		// Groups the page by related news item. Each group adds a section header unless it is this
		// item's own group, then its comments. Own comments are inserted starting at the row count
		// from before this page.
		CommentsGroupingManager commentsGroupingManager = new CommentsGroupingManager(comments);
		int posToAddOwnComment = mCommentsAdapter.getComments().size();

		for (BaseCommentGroup item : commentsGroupingManager.getGroupedComments(selectedNewsItem.ID)) {
			CommentItem groupItem = buildCommentItemFromGroupItem(item);

			// The ids are compared as ints, so "007" and "7" count as the same item, and a
			// non-numeric id throws NumberFormatException.
			if (Integer.parseInt(groupItem.newsItemId) != Integer.parseInt(newsId)) {
				mCommentsAdapter.addSectionHeaderItem(groupItem);
			}

			for (CommentItem asd : item.getComments()) {
				mCommentsAdapter.addItem(asd);
			}
		}


		// Own comments are sorted by CommentItem's natural order and inserted in that order after
		// the rows of earlier pages, so they lead this page's rows.
		Collections.sort(commentsGroupingManager.getOwnComments());
		for (CommentItem comment : commentsGroupingManager.getOwnComments()) {
			mCommentsAdapter.addItemToIndex(posToAddOwnComment, comment);
			posToAddOwnComment++;
		}

		mCommentsAdapter.notifyDataSetChanged();

		// Counts the rows this page added for placeAds, for example 3 groups and 10 comments give
		// 13.
		int lastPageGroupsAndCommentsTotalCnt = commentsGroupingManager.getGroupsList().size() + comments.size();

		if (mAdIndexesList != null) {
			placeAds(AdsType.FLURRY, lastPageGroupsAndCommentsTotalCnt);
		}

		if (mInternalAdsItems != null) {
			placeAds(AdsType.INTERNAL, lastPageGroupsAndCommentsTotalCnt);
		}
	}

	/**
	 * Works out where this page's ads go and adds them. Native ads are requested per position
	 * through mAdsLoadManager and arrive in onAdsLoaded, while internal ads are inserted directly
	 * as rows.
	 */
	private void placeAds(AdsType adsType, int lastPageGroupsAndCommentsTotalCnt) {
		AdsPositionCounter adsPositionCounter = new AdsPositionCounter(
				mCommentsAdapter.getComments(),
				mAdIndexesList,
				mCommentsAdapter.getItemTypes());
		// From the second page on, earlier rows are ignored: with 40 adapter rows and 13 from this
		// page, 27 are skipped. On the first page the stored count is used, which is 0 after a
		// refresh.
		if (mCurrentCommentsPage > 1) {
			mItemsToIgnoreCnt = mCommentsAdapter.getCount() - lastPageGroupsAndCommentsTotalCnt;
		}
		adsPositionCounter.setItemsToIgnore(mItemsToIgnoreCnt);
		ArrayList<Integer> adsPositions = new ArrayList<>();
		if (adsType == AdsType.FLURRY) {
			// When there are no more comments than ad indexes, a single position at the current
			// comment count replaces the counter's positions.
			if (mCommentsAdapter.getComments().size() > mAdIndexesList.size()) {
				adsPositions = adsPositionCounter.getPositionsForAds();
			} else {
				adsPositions.add(mCommentsAdapter.getComments().size());
			}
		}
		HashMap<Integer, PLAdsItem> finalInternalAdsItems = new HashMap<>();
		// Each internal ad's page index is turned into a list position by the counter.
		if (adsType == AdsType.INTERNAL && mInternalAdsItems != null) {
			for (Map.Entry<Integer, PLAdsItem> entry : mInternalAdsItems.entrySet()) {
				Integer key = entry.getKey();
				PLAdsItem value = entry.getValue();
				int newIndex = adsPositionCounter.getPositionForAdsIndex(key);
				finalInternalAdsItems.put(newIndex, value);
			}
		}

		if (adsType == AdsType.FLURRY) {
			for (int i = 0; i < adsPositions.size(); i++) {
				Log.d(TAG, "adsPosition: " + String.valueOf(adsPositions.get(i)));

				// Positions at or past the adapter's row count get no ad request.
				if (adsPositions.get(i) < mCommentsAdapter.getCount()) {
					mAdsLoadManager.setAdSpace("comment-list_native");
					mAdsLoadManager.loadAdsForIndex(adsPositions.get(i));
				}
			}
		} else if (adsType == AdsType.INTERNAL) {
			Log.d(TAG, "greaterIndex: " + Utils.getGreaterInternalAdIndex(finalInternalAdsItems));
			// Internal ads are inserted only when even the largest remapped position is inside the
			// list; otherwise none of this page's internal ads are added.
			if (Utils.getGreaterInternalAdIndex(finalInternalAdsItems) < mCommentsAdapter.getCount()) {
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
	}

	private CommentItem buildCommentItemFromGroupItem(BaseCommentGroup commentGroup) {
		// Turns a group into a header row. isNewsItem marks it, general groups are flagged, and
		// the group's id, title and creation date stand in for the news item's.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu choice is tracked as a share event before dispatch. The tracked player id is
		// the numeric ItemID, or 0 when it is missing or not numeric.
		PLTrackingHelper plTrackingHelper = new PLTrackingHelper(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("label", selectedNewsItem.Name);
		long playerId = 0;
		if (selectedNewsItem != null && selectedNewsItem.ItemID != null) {
			try {
				playerId = Long.parseLong(selectedNewsItem.ItemID);
			} catch (NumberFormatException ex) {
				Crashlytics.logException(ex);
				Crashlytics.log(Log.DEBUG, TAG, "Can't parse selectedNewsItem.ItemID to long.");
			}
		}
		params.put("id", this.playerId);

		plTrackingHelper.trackEvent("NewsItemSharingMenu", "Share", selectedNewsItem.Name, playerId, params);

		switch (item.getItemId()) {
			case R.id.action_facebook:
				if (callbacks != null) {
					callbacks.shareViaFacebook(selectedNewsItem);
				}
				return true;
			case R.id.action_twitter:
				if (callbacks != null) {
					callbacks.shareViaTwitter(selectedNewsItem);
				}
				return true;
			case R.id.action_sms:
				if (callbacks != null) {
					callbacks.shareViaSMS(selectedNewsItem);
				}
				return true;
			case R.id.action_email:
				if (callbacks != null) {
					callbacks.shareViaEmail(selectedNewsItem);
				}
				return true;
			case R.id.action_copy_link:
				// Copy link needs both webEmailText and hashUrl, but only hashUrl goes to the
				// clipboard.
				if (selectedNewsItem.webEmailText != null && selectedNewsItem.hashUrl != null) {
					Utils.copyToClipboard(getActivity(), selectedNewsItem.hashUrl);
					Toast.makeText(getActivity(), getString(R.string.link_save_to_clipboard), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.not_found_data_for_save_to_clipboard), Toast.LENGTH_LONG).show();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void findViews(View rootView) {
		mSwipeToRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		playerNameText = (TextView) rootView.findViewById(R.id.text_player_name);
		mTvPlayerNameArrow = (TextView) rootView.findViewById(R.id.tv_player_name_arrow);
		mPbNewsItem = (ProgressBar) rootView.findViewById(R.id.pb_comments);
		mPbCommentsPage = (ProgressBar) rootView.findViewById(R.id.pb_comments_page);
		mIvFollow = (ImageButton) rootView.findViewById(R.id.iv_follow);
		mainView = rootView.findViewById(R.id.NewsItemLayout);
		mLvComments = (ListView) rootView.findViewById(R.id.lv_comments);
		// The header views come from the activity's inflater without a parent and are added above
		// the comments in the order they should appear.
		mLvNewsItemHeaderDescriptionView = getActivity().getLayoutInflater().inflate(R.layout.header_news_item_description, null);
		mLvNewsItemHeaderPredictionBarView = getActivity().getLayoutInflater().inflate(R.layout.prediction_bar_layout, null);
		mLvNewsCommentsTitleBarView = getActivity().getLayoutInflater().inflate(R.layout.header_news_comments_title, null);
		mLvAdsView = getActivity().getLayoutInflater().inflate(R.layout.list_flurry_ads_item, null);
		mLvFollowedNotificationsBar = getActivity().getLayoutInflater().inflate(R.layout.followed_notifications_bar, null);

		// Every header is added as not selectable before any adapter is set; the adapter is
		// attached only once content arrives.
		mLvComments.addHeaderView(mLvFollowedNotificationsBar, mLvComments, false);
		mLvComments.addHeaderView(mLvNewsItemHeaderDescriptionView, "desc", false);
		mLvComments.addHeaderView(mLvAdsView, "ads_view", false);
		mLvComments.addHeaderView(mLvNewsItemHeaderPredictionBarView, "prediction_bar", false);
		mLvComments.addHeaderView(mLvNewsCommentsTitleBarView, "news_comments_bar", false);

		// The prediction bar views live in their own header, so they are looked up there.
		findPredictionBarViews(mLvNewsItemHeaderPredictionBarView);

		mSwitchFollowedNotifications = (SwitchCompat) mLvFollowedNotificationsBar.findViewById(R.id.switch_followed_notifications);
		mTvFollowedNotificationTitle = (TextView) mLvFollowedNotificationsBar.findViewById(R.id.tv_title);
	}

	private void setListeners() {
		mSwipeToRefreshLayout.setOnRefreshListener(this);
		mTvSubmitComment.setOnClickListener(this);
		mEtPredictionBar.addTextChangedListener(commentInputWatcher);
		mLvComments.setOnScrollListener(this);

		mLlPredictHigher.setOnClickListener(this);
		mLlPredictLower.setOnClickListener(this);
		mTvSubmitPrediction.setOnClickListener(this);
		mLlPredictionHigherCancel.setOnClickListener(this);
		mLlPredictionLowerCancel.setOnClickListener(this);
		// This is the listener that enableDisableNotificationsSwitch detaches and reattaches.
		mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
	}

}
