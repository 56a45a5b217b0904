/*
 * Shows news items one per page in a swipeable pager. It starts from the item the launching intent
 * selects and loads further pages of the feed as the user reaches the end. onCreate reads the
 * intent extras and the shared list from ViewPagerItemsHolder, builds the adapter and installs
 * pageChangeListener. Selecting the last page calls loadNextPage, which requests the next feed
 * page through PlayerlineService with this activity as the listener. Results come back as a
 * NewsFeedLoadedEvent or through onConnectionError carrying data; both paths drop prediction items
 * before appending, and both clear the shared mLoading flag that stops a second request from
 * starting while one is pending. Facebook and Twitter shares record the item and the request type
 * so that onRetryClicked can repeat them after a network error.
 */
package com.teldavia.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsFeedLoadedEvent;
import com.teldavia.android.eventbus.NewsFeedUpdatedEvent;
import com.teldavia.android.io.http.PlayerLineInfoThread;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.adapter.NewsItemPagerAdapter;
import com.teldavia.android.ui.fragment.NewsItemFragment;
import com.teldavia.android.utils.NewsReadCounter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.ViewPagerItemsHolder;
import com.teldavia.android.utils.managers.LogManager;
import com.teldavia.android.utils.managers.RatePanelManager;
import com.teldavia.android.utils.socialnetworks.login.TwitterManager;
import com.teldavia.android.utils.socialnetworks.share.FacebookShareHelper;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.teldavia.android.utils.tracking.PLTrackingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity which displays news items in a pager
 *
 */
public class NewsItemActivity extends BaseActionBarActivity implements
		NewsItemFragment.NewsItemCallbacks, IPlayerLineView, FacebookShareHelper.FacebookShareCallback,
		NewsItemFragment.OnNewsItemErrorListener {

	protected static final String TAG = NewsItemActivity.class.getSimpleName();

	public static final String LOADED_NEWS_ITEMS = "LOADED_NEWS_ITEMS";
	public static final String OPENED_FROM_NEWS_ITEM = "opened_from_news_item";
	/**
	 * Intent key for the item's index in the list; it is read into selectedIndex, which is
	 * replaced when a selected comment id is present.
	 */
	public static final String NEWS_ITEM_INDEX = "NEWS_ITEM_INDEX";
	/**
	 * Intent key for the id of the item to open; onCreate looks this id up in newsList to pick the
	 * starting page.
	 */
	public static final String SELECTED_NEWS_ITEM_ID = "selected_news_item_id";

	public static final String EXTRA_NEWS_FOR = "EXTRA_NEWS_FOR";
	/**
	 * Intent key for the feed page the list had already reached; it is passed to the adapter and
	 * seeds mCurrentPageNumber, from which loadNextPage counts up.
	 */
	public static final String EXTRA_PAGE_NUMBER = "EXTRA_PAGE_NUMBER";
	/**
	 * Intent key whose value is passed to the adapter as its newsFor argument.
	 */
	public static final String EXTRA_PLAYER_ID = "EXTRA_PLAYER_ID";

	/**
	 * Intent key; when its value is false, reaching the last page never triggers loadNextPage. It
	 * defaults to true when absent.
	 */
	public static final String NEED_PAGINATION = "need_pagination";

	private ViewPager viewPager;

	private NewsItemPagerAdapter pagerAdapter;

	private int selectedIndex = 0;

	/**
	 * keep the current page number
	 */
	private int mCurrentPageNumber = 0;

	/**
	 * indicate loading progress
	 */
	private boolean mLoading = false;

	/**
	 * When this intent flag is true, further pages come from the sub news feed at
	 * SUBNEWSFEED_POSITION instead of the main feed.
	 */
	public static final String IS_OPENED_FROM_SUBNEWSFEED = "IS_OPENED_FROM_SUBNEWSFEED";
	public static final String SUBNEWSFEED_POSITION = "SUBNEWSFEED_POSITION";
	private boolean isOpenedFromSubNewsFeed = false;
	/**
	 * This can become null, because onCreate overwrites the empty default with getStringExtra,
	 * which returns null when the extra is absent.
	 */
	private String mSubNewsFeedPosition = "";
	private long selectedNewsItemId = 0;

	/**
	 * The rate panel is offered from onPageSelected each time a page is selected.
	 */
	private RatePanelManager mRatePanelManager;
	private View mRatePanelView;

	/**
	 * maintain the news list when loading all news
	 */
	private ArrayList<NewsListItem> newsList;

	/**
	 * twitterManager and mFbShareHelper are null until the first share of their kind. Each share
	 * creates a new one, and the latest instance is kept so onActivityResult can forward results
	 * to it.
	 */
	private TwitterManager twitterManager;
	private FacebookShareHelper mFbShareHelper;
	
	private PLTrackingHelper plTrackingHelper;

	/**
	 * Id of the selected comment item, used to find its news position
	 */
	private String selectedCommentId;

	/**
	 * determine if pagination needed for this page or not
	 */
	private boolean needPagination = true;

	/**
	 * The order of steps matters. The adapter must exist before getIndexById is called on it. The
	 * listener is attached only after setCurrentItem, so choosing the starting page produces no
	 * onPageSelected call; the listener's first-scroll check reports that page instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_item);

		setToolbarTitle(getString(R.string.title_activity_news_item));
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.news_item_pager);
		mRatePanelView = findViewById(R.id.rate_panel_bottom_sheet);

		Intent intent = getIntent();

		// Get the selected comment id from the extras
		if (intent.getExtras() != null && intent.getExtras().getString("selected_comment_item_key") != null)
			selectedCommentId = intent.getExtras().getString("selected_comment_item_key");
		
		// Configure tracking helper
		plTrackingHelper = new PLTrackingHelper(this);

		isOpenedFromSubNewsFeed = intent.getBooleanExtra(IS_OPENED_FROM_SUBNEWSFEED, false);
		mSubNewsFeedPosition = intent.getStringExtra(SUBNEWSFEED_POSITION);

		// If the holder has no list, newsList stays null and the adapter is built with null.
		if (ViewPagerItemsHolder.getInstance().getNewsListItems() != null) {
			newsList = ViewPagerItemsHolder.getInstance().getNewsListItems();
		}

		selectedNewsItemId = intent.getLongExtra(SELECTED_NEWS_ITEM_ID, 0);
		selectedIndex = intent.getIntExtra(NEWS_ITEM_INDEX, 0);// obtain news pos in list
		needPagination = intent.getBooleanExtra(NEED_PAGINATION, true);
		// The page number defaults to 0, so the first loadNextPage requests page 1.
		int pageNumber = intent.getIntExtra(EXTRA_PAGE_NUMBER, 0);
		mCurrentPageNumber = pageNumber;
		String newsFor = intent.getStringExtra(EXTRA_PLAYER_ID);
		pagerAdapter = new NewsItemPagerAdapter(getSupportFragmentManager(), pageNumber, newsFor, this, newsList);
		viewPager.setAdapter(pagerAdapter);
		
		// obtain news pos in list from selected comment id
		if (selectedCommentId != null && !selectedCommentId.equals(""))
			selectedIndex = pagerAdapter.getIndexById(selectedCommentId);

		// An id of 0, or one not in newsList, lands on page 0.
		viewPager.setCurrentItem(getNewsItemPosition(selectedNewsItemId));
		viewPager.setOnPageChangeListener(pageChangeListener);

		bringVersionBarToFront();

		this.mRatePanelManager = new RatePanelManager(this, this.mRatePanelView);

	}

	/**
	 * Finds the position of selectedId by a linear scan that does not stop at the first match, so
	 * the last match wins. For ids [5, 9, 5] and selectedId 5 the result is 2. A null list, an
	 * empty list or no match returns 0, which looks the same as a match at index 0.
	 */
	private int getNewsItemPosition(long selectedId) {
		int res = 0;
		if (newsList != null && !newsList.isEmpty()) {
			for (int i = 0; i < newsList.size(); i++) {
				long id = newsList.get(i).Id;
				if (id == selectedId) {
					res = i;
				}
			}
		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news_item, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop ends.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A page that arrives while stopped is not heard, so it no longer holds back the next one.
		mLoading = false;
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Records which share onRetryClicked should repeat.
	 */
	public enum RequestType {
		TWITTER_SHARE, FACEBOOK_SHARE
	}

	/**
	 * Holds the item given to the latest share call; a retry shares it again.
	 */
	private NewsItem SelectedNewsItem;
	private RequestType mRequestType;

	/**
	 * Dismisses the network error dialog, then repeats the share recorded in mRequestType with
	 * SelectedNewsItem. Nothing is repeated if no Facebook or Twitter share has been started yet.
	 */
	@Override
	public void onRetryClicked() {
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
		if (mRequestType == null) {
			return;
		}
		switch (mRequestType) {

			case FACEBOOK_SHARE:
				shareViaFacebook(SelectedNewsItem);
				break;
			case TWITTER_SHARE:
				shareViaTwitter(SelectedNewsItem);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handling twitter share result
		if (twitterManager != null && twitterManager.getTwitterAuthClient() != null) {
			twitterManager.getTwitterAuthClient().onActivityResult(requestCode,
					resultCode, data);
		}
		// Handling facebook share result
		if (mFbShareHelper != null && mFbShareHelper.getFbCallbackManager() != null)
			mFbShareHelper.getFbCallbackManager().onActivityResult(requestCode, resultCode,
					data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null){
			// Only clears the pager's child views. setIntent is not called, so getIntent in
			// loadNewsList still returns the original intent.
			viewPager.removeAllViews();
		}
	}

	/**
	 * Clears mLoading so that a later last-page selection can request again. A dialog is shown
	 * only for no connection and timeout. When dataInfo is present it is treated as a list of
	 * NewsListItem and appended on the UI thread. When it is null, a toast is shown only if
	 * PlayerLineInfoThread.isError is set.
	 */
	@Override
	public void onConnectionError(Object dataInfo, boolean isMoreItems,
								  NetworkErrorTypes errorType, String error,
								  NetworkErrorEvent errorEvent) {
		Crashlytics.log(Log.DEBUG, TAG, "onConnectionError with error " + errorType.name());
		mLoading = false;
		switch (errorType) {
			case NO_INTERNET_CONNECTION:
			case CONNECTION_TIMEOUT:
				showNetworkErrorDialog(errorEvent);
				break;
			default:
				break;
		}

		if (dataInfo == null) {
			if (PlayerLineInfoThread.isError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(NewsItemActivity.this,
								R.string.data_download_failed, Toast.LENGTH_SHORT).show();
					}
				});

			}
		} else {
			// This is an unchecked cast; a non-list dataInfo would throw ClassCastException here.
			final List<NewsListItem> tempArray = (List<NewsListItem>) dataInfo;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// drop prediction items
					Iterator<NewsListItem> iterator = tempArray.iterator();
					while (iterator.hasNext()) {
						if (iterator.next().getNewsItemPrediction() != null) {
							iterator.remove();
						}
					}
					Log.d(TAG, "append items to adapter");
					pagerAdapter.appendNewsList(tempArray);
					pagerAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * subscriber method to be called when the news feed was updated and we need perform updates
	 *
	 * @param event posted event indicating the news feed is updated
	 */
	@Subscribe
	public void onNewsFeedUpdatedEvent(NewsFeedUpdatedEvent event) {
		Log.d(TAG, "onNewsFeedUpdatedEvent");
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * subscriber method to be called when the news feed was loaded and we need add it to the pagination list
	 *
	 * @param event posted event with loaded newsfeed
	 */
	@Subscribe
	public void onNewsFeedLoaded(NewsFeedLoadedEvent event) {
		Crashlytics.log(Log.DEBUG, TAG, "News feed loaded");
		// The flag is cleared before the null checks, so an event without data still allows the
		// next page request.
		mLoading = false;
		if (event != null && event.getNewsFeedData() != null) {
			ArrayList<NewsListItem> newsListItems = event.getNewsFeedData()
					.getNewsListItems();
			appendNewsListToPageAdapter(newsListItems);
		}
	}

	/**
	 * Removes prediction items in place from the caller's list, then appends the rest and
	 * refreshes the pager. For example, a page of 20 items with 3 predictions adds 17 pages.
	 */
	private void appendNewsListToPageAdapter(final ArrayList<NewsListItem> newsListItems) {
		// drop prediction items
		Iterator<NewsListItem> iterator = newsListItems.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getNewsItemPrediction() != null)
				iterator.remove();
		}
		Crashlytics.log(Log.DEBUG, TAG, "append items to adapter");
		pagerAdapter.appendNewsList(newsListItems);
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void shareViaFacebook(NewsItem newsItem) {
		// The item and type are recorded even when newsItem is null, so a later retry calls this
		// method again with null and shares nothing.
		SelectedNewsItem = newsItem;
		trackShareEvent("Facebook");
		mRequestType = RequestType.FACEBOOK_SHARE;
		
		// shareViaFacebook
		if (SelectedNewsItem != null) {
			// A fresh helper replaces any earlier one; the share callbacks below release this
			// instance.
			mFbShareHelper = new FacebookShareHelper(this, this);
			mFbShareHelper.share(SelectedNewsItem.hashUrl);
		}
	}

	@Override
	public void shareViaTwitter(NewsItem newsItem) {
		SelectedNewsItem = newsItem;
		trackShareEvent("Twitter");
		mRequestType = RequestType.TWITTER_SHARE;

		if (SelectedNewsItem != null) {
			// A fresh manager replaces any earlier one, and onActivityResult forwards the login
			// result to it.
			twitterManager = new TwitterManager(this);
			twitterManager.share(SelectedNewsItem);
		}
	}

	@Override
	public void shareViaSMS(NewsItem newsItem) {
		// This path sets no mRequestType, so a retry never repeats an SMS share.
		SelectedNewsItem = newsItem;

		try {
			trackShareEvent("SMS");
			
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("sms_body", SelectedNewsItem.smsText);
			startActivity(smsIntent);
		} catch (ActivityNotFoundException ex) {
			Crashlytics.logException(ex);
			LogManager.e(TAG, "### --> " + ex);
			Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void shareViaEmail(NewsItem newsItem) {
		SelectedNewsItem = newsItem;
		
		trackShareEvent("Email");

		// The body is built as HTML, with a pair of eol tags giving a blank line. Html.fromHtml
		// then turns it into styled text for EXTRA_TEXT.
		String eol = "<br></br>";
		StringBuilder builder = new StringBuilder();
		builder.append("<html><head>");
		builder.append("<style type=\"text/html\">");
		builder.append("</style>");
		builder.append("</head>");
		builder.append("<body>");
		builder.append("Sent via the Playerline Android App:");
		builder.append(eol).append(eol);
		builder.append(String.format("<b>%s</b>", SelectedNewsItem.Name));
		builder.append("&nbsp;&nbsp;&nbsp;");
		builder.append(SelectedNewsItem.Position);
		builder.append(eol).append(eol);
		builder.append(SelectedNewsItem.time);
		builder.append("&nbsp;");
		builder.append(SelectedNewsItem.source);
		builder.append(eol).append(eol);
		builder.append(String.format("<b>%s</b>", SelectedNewsItem.title));
		builder.append(eol).append(eol);
		builder.append(SelectedNewsItem.details);
		builder.append(eol).append(eol);
		builder.append("<b>Got the Playerline App yet? Download the most comprehensive Fantasy Sports News app available!  (Free and no ads)");
		builder.append("<br/>");
		builder.append("Get the iPhone app <a href=\"http://itunes.apple.com/us/app/playerline/id324319768?mt=8\">here</a>  | Get the Android app <a href=\"https://market.android.com/details?id=com.teldavia.android\">here</a>")
				.append("<br/>");
		builder.append("Follow Playerline on <a href=\"http://twitter.com/playerline\">").append("Twitter").append("</a>");
		builder.append("<br/>");
		builder.append("</b>");
		builder.append("</body>");
		builder.append("&nbsp;&nbsp");
		builder.append("</head></html>");
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					String.format("News on %s via Playerline", SelectedNewsItem.Name));
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(builder.toString()));
			// The chooser lets the user pick a mail app; if none exists, the catch below shows a
			// toast.
			startActivity(Intent.createChooser(emailIntent, "Sending mail.."));
		} catch (ActivityNotFoundException ex) {
			Crashlytics.logException(ex);
			Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show();
		}
	}

	// ///Facebook share start
	@Override
	public void onFacebookShareSucceed(String postId) {
		// Every Facebook callback releases the helper first. A null postId completes the share
		// without a toast.
		mFbShareHelper.release();

		if (postId != null) {
			Toast.makeText(this, R.string.posted_to_timeline, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onFacebookShareCancelled() {
		mFbShareHelper.release();
		Toast.makeText(getApplicationContext(), R.string.publish_cancelled,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFacebookShareFailure(String errorMessage) {
		mFbShareHelper.release();
		Toast.makeText(this, R.string.post_failed, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Handle share event for tracking
	 * @param via string the share via type
	 */
	private void trackShareEvent(String via) {
		// The same via string serves as both the event label and the "label" parameter.
		Map<String, String> params = new HashMap<>();
		params.put("label", via);
		plTrackingHelper.trackEvent("Sharing",
				"Share",
				via,
				params);
	}

	// ///Facebook share end

	// //// NewsItemFragment pagination and UI updating START ////////////////////

	/**
	 * add next page result to the list
	 */
	private void loadNextPage() {
		// One page at a time: the flag is cleared when the page or a connection error arrives.
		if (mLoading) return;
		mLoading = true;
		// Increments before requesting, so the first call loads the page after the one the feed
		// had reached (EXTRA_PAGE_NUMBER).
		mCurrentPageNumber++;
		loadNewsList(String.valueOf(mCurrentPageNumber), mLoading);
	}

	/**
	 * Loads more items
	 */
	private void loadNewsList(String pageNo, boolean cacheAlreadyLoaded) {

		PLTrackingUtils.trackEvent(this, "NewsList", "NewsListLoad",
				"NewsList", NewsItemActivity.class.getSimpleName(), null);

		String header = getString(R.string.loading_dialog_header);
		String bodyMsg = getString(R.string.loading_news_msg);

		// The sport type comes from the "SPORT_ITEM" shared preference.
		String mSelectedSportType = SharedPreference.getData(this, "SPORT_ITEM");
		String excludedSources = null;
		if (getIntent().getExtras()!=null) {
			excludedSources = getIntent().getExtras().getString(
					"arg_excluded_news_sources");
		}
		if (isOpenedFromSubNewsFeed) {
			PlayerlineService.getSubNewsList(this, mSelectedSportType, pageNo,
					mSubNewsFeedPosition, excludedSources, this);
		} else {
			PlayerlineService.getNewsList(this, mSelectedSportType, pageNo,
					excludedSources, this);
		}

		// in case if an old dialog still showing
		hideProgressDialog();

		// pageNo always comes from String.valueOf(int) here, so parsing it cannot fail.
		if (Integer.valueOf(pageNo) == 0) {
			showProgressDialog(header, bodyMsg);
		}

	}

	/**
	 * Sends no-connection and timeout errors to the fragment on the current page, and only when
	 * that fragment has no error dialog already, so dialogs do not stack.
	 */
	@Override
	public void onNetworkErrorHappened(NetworkErrorTypes errorType, NetworkErrorEvent errorEvent) {
		Log.d(TAG, "onNetworkErrorHappened: " + errorType.name() + " with errorEvent: " + errorEvent.toString());
		switch (errorType) {
			case NO_INTERNET_CONNECTION:
			case CONNECTION_TIMEOUT:
				NewsItemFragment currentFragment = (NewsItemFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
				if (currentFragment.getNetworkErrorDialog() == null) {
					currentFragment.showNetworkErrorDialog(errorEvent);
				}
				break;
			default:
				break;
		}
	}

	//
	// //// NewsItemFragment pagination END ////////////////////////////////
	//

	protected ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		// Holds the last scroll state reported to onPageScrollStateChanged.
		private int previousState;

		// Holds the position from the previous onPageSelected call, used for the swipe tracking
		// label.
		private int lastPos = 0;
		// Set to false once the starting page has been reported.
		private boolean isFirstPage = true;

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);

			// Runs once: the first time the pager rests at offset 0, it reports the opened page as
			// selected.
			if (isFirstPage) {
				if (positionOffset == 0 && positionOffsetPixels == 0) {
					onPageSelected(position);
					isFirstPage = false;
				}
			}

		}

		@Override
		public void onPageSelected(int position) {
			Log.d(TAG, "onPageSelected pos: " + position);
			// Post an event that news item was read by user
			NewsReadCounter.getInstance().countReadNewsItem();

			final int lastIdx = pagerAdapter.getCount() - 1;
			if (position == lastIdx && needPagination) {
				Log.d(TAG, "newsList_lastPage");
				loadNextPage();
			}

			// update readstatus
			newsList.get(position).updateReadStatus(NewsItemActivity.this);

			// Complete tracking stuff here
			PLTrackingHelper plTrackingHelper = new PLTrackingHelper(NewsItemActivity.this);
			Map<String, String> params = new HashMap<>();
			String label = lastPos < position ? "Previous" : "Next";
			params.put("label", label);
			plTrackingHelper.trackEvent("NewsItemSwipe",
					"Navigation",
					label,
					params);
			
			// Saved after the label is chosen, so the next selection compares against this one.
			lastPos = position;

            // The panel shows on any selection the manager allows, or always in preview mode.
            if (mRatePanelManager.canShow() || mRatePanelManager.isPreviewModeEnabled()) {
                mRatePanelManager.setRatePanelType(RatePanelManager.RatePanelType.RATE_PANEL_INTRO);
                mRatePanelManager.showRatePanel();
            }
        }

		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);

			if ((previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING)
					|| (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE)) {

			}
			previousState = state;
		}
	};

}
