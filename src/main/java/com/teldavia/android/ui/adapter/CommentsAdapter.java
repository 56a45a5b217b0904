/*
 * Feeds a list with four kinds of rows: user comments, header rows that group comments under a
 * news item or under general comments, ad rows backed by either a Flurry native ad or an internal
 * ad item, and, in news-only mode, player news items. Comments, headers and ad rows share mData,
 * and mItemTypes is a parallel list that each add method extends at the same index. getType
 * derives each row's type from the news-only switch, then the item's ad flags, then mItemTypes,
 * and getView inflates or reuses a matching holder for that type. Tapping a flag link records the
 * comment id in mFlagUpdatingItemIds and calls the flag listener, and the row shows a spinner
 * until the caller removes the id and the row is bound again. The ad helpers all write to the
 * adsItemHolder field, which getView sets just before calling them; setActivity creates the
 * internal ads helper those rows need.
 */
package com.teldavia.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.listener.CommentFlagClicked;
import com.teldavia.android.listener.CommentGroupClickListener;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.utils.CommentEntityUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.FLurryAdsHelper;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.spanable.LinkTouchMovementMethod;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CommentsAdapter extends BaseAdapter{
	
	private static final String TAG = CommentsAdapter.class.getSimpleName();
	/**
	 * A direction equal to this string selects the "higher" icon; any other non-blank direction
	 * selects the "lower" icon.
	 */
	private static final String PREDICTION_DIRECTION_HIGHER = "more";
	
	//navigate to Player Profile page 
	private String mPlayerName;
	/**
	 * Passed as the profile extra when a general-comments header is tapped.
	 */
	private String mPlayerId;
	
	/**
	 * Used only for comment avatars; mentioned-user images go through CommentEntityUtils.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions; 
	private LayoutInflater mInflater;
	/**
	 * When null, tapping a flag link does nothing: no spinner, no pending id.
	 */
	private CommentFlagClicked mCommentFlagClickedListener;
	private Context mContext;
	private Activity mActivity; 
	/**
	 * Called with the news item id when a header that is not a general-comments header is
	 * released.
	 */
	private CommentGroupClickListener mCommentGroupClickListener;
	/**
	 * Indexed by row position only while displayNewsOnly is true, independent of mData.
	 */
	private ArrayList<NewsListItem> mPlayerNews = new ArrayList<>();
	/**
	 * Holds comments, headers and ad items in display order; a position in getType and getView
	 * indexes this list directly outside news-only mode.
	 */
	private ArrayList<CommentItem> mData = new ArrayList<CommentItem>();
    /**
     * Holds the mData index at which each header was appended, kept sorted by the TreeSet.
     */
    private TreeSet<Integer> mSectionHeader = new TreeSet<Integer>();
    /**
     * Parallel to mData: each add method inserts here at the same index, so
     * mItemTypes.get(position) describes mData.get(position).
     */
    private ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
    /**
     * Opened and closed around each flagged-state lookup in getView rather than held open.
     */
    private PlayerLineDatabaseAdapter mDbAdapter;
    /**
     * Switches both getCount and getType to the news list.
     */
    private boolean displayNewsOnly;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    /**
     * Never stored in mItemTypes; getType returns it for Flurry and internal ads alike, based on
     * the item's own flags.
     */
    public static final int TYPE_FLURRY_ADS = 2;
    public static final int TYPE_PLAYER_NEWS_ITEM = 3;
	/**
	 * Holder of the ad row bound most recently; showListItem, showFlurryErrorListItem and
	 * showFlurryAds act on it rather than taking a holder argument.
	 */
	private AdsItemHolder adsItemHolder;
	/**
	 * Created in setActivity, so it stays null until that call.
	 */
	InternalAdsHelper adsHelper;
	
	/**
	 * Only stores the flag; the list changes at its next refresh.
	 */
	public void setDisplayNewsOnly(boolean value) {
		this.displayNewsOnly = value;
	}
	
	public ArrayList<NewsListItem> getPlayerNews() {
		return mPlayerNews;
	}

	public void setPlayerName(String name) {
		this.mPlayerName = name;
	}

	public void setCommentFlagClickListener(CommentFlagClicked listener) {
		this.mCommentFlagClickedListener = listener;
	}

	/**
	 * Each call replaces the internal ads helper with one bound to the new activity.
	 */
	public void setActivity(Activity activity) {
		this.mActivity = activity;
		adsHelper = new InternalAdsHelper(mActivity);
	}

	public void setmCommentGroupClickListener(CommentGroupClickListener commentGroupClickListener) {
		this.mCommentGroupClickListener = commentGroupClickListener;		
	}

	public void setPlayerId(String id) {
		this.mPlayerId = id;
	}

    /**
     * Ids of comments whose flag request is in progress; kept here rather than in a row view so a
     * recycled row still shows the spinner for its comment.
     */
    private Set<String> mFlagUpdatingItemIds = new HashSet<>();
	
	/**
	 * The database adapter is only constructed here; getView opens and closes it on each comment
	 * bind.
	 */
	public CommentsAdapter(Context c, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.mImageLoader = imageLoader;
		this.mDisplayImageOptions = displayImageOptions;
		mDbAdapter = new PlayerLineDatabaseAdapter(mContext);
	}
	
	/**
	 * Appends to both parallel lists without refreshing the list, unlike addItemOnTopOfList.
	 */
	public void addItem(final CommentItem item) {
		mData.add(item);
        mItemTypes.add(TYPE_ITEM);

    }
	/**
	 * News items get no mItemTypes entry because news rows index mPlayerNews directly.
	 */
	public void addPlayerNewsItem(final NewsListItem item) {
		mPlayerNews .add(item);
	}

	/**
	 * Inserting at 0 shifts every existing comment down by one in both lists, then refreshes at
	 * once.
	 */
	public void addItemOnTopOfList(CommentItem comment) {
		mData.add(0, comment);
        mItemTypes.add(0, TYPE_ITEM);
        notifyDataSetChanged();
	}

	/**
	 * The index must lie between 0 and the current size, or ArrayList.add throws
	 * IndexOutOfBoundsException; the list is not refreshed.
	 */
	public void addItemToIndex(int index,CommentItem comment) {
		mData.add(index,comment);
        mItemTypes.add(index, TYPE_ITEM);
	}
	
	public void addSectionHeaderItem(final CommentItem separatorItem) {
		// Records the index the header is about to take: with 3 items already in mData, 3 is
		// stored and the header lands at index 3.
		mSectionHeader.add(mData.size());
		// Marks the header item as a news item on the caller's object itself.
		separatorItem.isNewsItem = true;
		mData.add(separatorItem);
        mItemTypes.add(TYPE_SEPARATOR);
	}

    /**
     * Returns the live list, so changes made through it bypass mItemTypes and must be mirrored
     * there.
     */
    public ArrayList<CommentItem> getComments() {
        return mData;
    }

    /**
     * Checks in a fixed order: news-only mode wins, then ad flags, then the stored type. With
     * displayNewsOnly false and mData[2] flagged as internal ad while mItemTypes[2] is TYPE_ITEM,
     * the result is TYPE_FLURRY_ADS.
     */
    public int getType(int position) {
    	int rowType;
    	// In news-only mode getCount equals the news size, so every requested position passes the
    	// first test.
    	if (position < mPlayerNews.size() && displayNewsOnly) {
    		rowType = TYPE_PLAYER_NEWS_ITEM;
    	} else if (mData.get(position).isShowFlurryAds() || mData.get(position).isInternalAds()) {
    		rowType = TYPE_FLURRY_ADS;
    	} else {
    		// Any stored value other than TYPE_SEPARATOR maps to TYPE_ITEM.
    		rowType = mItemTypes.get(position) == TYPE_SEPARATOR ? TYPE_SEPARATOR : TYPE_ITEM;
    	}
    	return rowType;
    }

    @Override
    public int getCount() {
		return displayNewsOnly ? mPlayerNews.size() : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever an item is inserted above.
        return position;
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup viewGroup){
        Log.d(TAG, "comments getView called for position " + position);

        int rowType = getType(position);
        final CommentItem currentItem;
        final ViewHolderSeparator separator;
        switch(rowType) {
            case TYPE_ITEM: {
            	currentItem = mData.get(position);
                final ViewHolderItem viewHolder;
                if(convertView == null || !(convertView.getTag() instanceof ViewHolderItem)) {
                    // Inflated without a parent; the list attaches the view itself.
                    convertView = mInflater.inflate(R.layout.player_comment_item_1, null , false);
                    viewHolder = new ViewHolderItem();
                    viewHolder.username = (TextView) convertView.findViewById(R.id.comment_user);
                    viewHolder.timestamp = (TextView) convertView.findViewById(R.id.comment_time);
                    viewHolder.comment = (TextView) convertView.findViewById(R.id.comment_text);
                    viewHolder.flagUnflagComment = (TextView) convertView.findViewById(R.id.flag_unflag_comment);
                    viewHolder.flagUnflagProgressBar = (ProgressBar) convertView.findViewById(R.id.flag_unflag_progress_bar);
                    viewHolder.userImage = (ImageView) convertView.findViewById(R.id.user_photo);
                    viewHolder.ivProLabel = (ImageView) convertView.findViewById(R.id.iv_pro_label);
                    viewHolder.llPredictionBarValue = (LinearLayout) convertView.findViewById(R.id.ll_prediction_bar_value);
                    viewHolder.tvPredictionWeek = (TextView) convertView.findViewById(R.id.tv_prediction_week);
                    viewHolder.tvPredictionValue = (TextView) convertView.findViewById(R.id.tv_prediction_value);
                    viewHolder.ivPredictionType = (ImageView) convertView.findViewById(R.id.iv_prediction_type);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolderItem) convertView.getTag();
                }
                
                //set user avatar/photo
                if (currentItem.userAvatar == null) {
                    mImageLoader.displayImage(null, viewHolder.userImage, mDisplayImageOptions);
                } else {
                    // Both branches go through the loader, so a recycled ImageView is rebound for
                    // this row instead of showing the previous row's avatar.
                    mImageLoader.displayImage(currentItem.userAvatar, viewHolder.userImage, mDisplayImageOptions);
                }

                //set username
                viewHolder.username.setText("@"+currentItem.username);
                
                //navigate to User Profile page on click on Avatar/Username
                viewHolder.username.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A new listener is set on every bind so it captures this row's item;
                        // returning false leaves the event unconsumed, so the view's own press
                        // handling still runs.
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_UP:
                                v.setPressed(true);
                                Utils.openUserProfile(mContext, currentItem.memberId);
                        }
                        return false;                        
                    }
                });

                viewHolder.userImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {                        
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_UP:
                                v.setPressed(true);
                                Utils.openUserProfile(mContext, currentItem.memberId);
                        }
                        // Unlike the username listener, this consumes every touch event on the
                        // avatar.
                        return true;
                    }
                });

                // Shown as a period elapsed since the post date, not as an absolute time.
                viewHolder.timestamp.setText(Utils.getFormattedElapsedTimePeriod(currentItem.postDate));
                viewHolder.comment.setText(currentItem.comment);
                // Sets the spinner versus flag-link visibility and the click handler; the link's
                // text and colour come from the database lookup below.
                updateFlagIconState(viewHolder, currentItem.id);
                
                //display pro-label
                viewHolder.ivProLabel.setVisibility(currentItem.isPro ? View.VISIBLE : View.GONE);
                
                //highlight users mentioned in the comment
                final SpannableStringBuilder sBuilder = CommentEntityUtils.getCommentWithHighlightedUsers(mContext, viewHolder.comment.getText().toString(), currentItem.getCommentEntities());
                // The highlighted text is built from the plain text set just above, so that
                // setText must come first; when no highlighting is returned the plain text stays.
                if(sBuilder != null) {
                	viewHolder.comment.setText(sBuilder);
                }
                
                //make the highlighted users in the comment clickable
                viewHolder.comment.setMovementMethod(new LinkTouchMovementMethod());
                // Runs even when sBuilder is null, handing the same entities and comment view to
                // CommentEntityUtils.
                CommentEntityUtils.loadImageForUser(mContext, sBuilder, currentItem.getCommentEntities(), viewHolder.comment);
                
                //display UNFLAGGED/FLAGGED status on existence of comment in local DB
                mDbAdapter.open();
                // A comment found in the local database shows the flagged string in red; otherwise
                // the unflagged string in grey.
                if (mDbAdapter.isFlaggedCommentExist(currentItem.id)) {
                	viewHolder.flagUnflagComment.setText(mContext.getString(R.string.comment_flagged));
                	viewHolder.flagUnflagComment.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
                } else {
                	viewHolder.flagUnflagComment.setText(mContext.getString(R.string.comment_unflagged));
                	viewHolder.flagUnflagComment.setTextColor(mContext.getResources().getColor(R.color.gray_bg_color));
                }
                mDbAdapter.close();
                
                // Rows without a prediction hide the whole prediction bar, and the fields below
                // are skipped.
                viewHolder.llPredictionBarValue.setVisibility(currentItem.commentPrediction != null ? View.VISIBLE : View.GONE);
                if (currentItem.commentPrediction != null) {
                	final String week;
                	String value;
                	
                	//display Comment Prediction Week number
                	if (currentItem.commentPrediction.week != null && !"".equals(currentItem.commentPrediction.week.trim())) {
                		// A non-blank week such as "5" shows as "Week 5"; a null or blank week
                		// hides the label.
                		week = currentItem.commentPrediction.week;
                		viewHolder.tvPredictionWeek.setVisibility(View.VISIBLE);
                		viewHolder.tvPredictionWeek.setText("Week "+week);
                	} else {
                		viewHolder.tvPredictionWeek.setVisibility(View.GONE);
                	}
                	
                	//display Comment Prediction value
                	value = currentItem.commentPrediction.value == null ? "" : currentItem.commentPrediction.value;
                	// The icon is hidden first and shown again only for a non-blank direction, so
                	// a recycled row never keeps another row's icon.
                	viewHolder.ivPredictionType.setVisibility(View.GONE);
                	// A null value is shown as an empty string.
                	viewHolder.tvPredictionValue.setText(value);
                	
                	//display Comment Prediction direction
                	if (currentItem.commentPrediction.direction != null && !"".equals(currentItem.commentPrediction.direction.trim())) {
                		viewHolder.ivPredictionType.setVisibility(View.VISIBLE);
                		// "more" shows the higher icon; any other non-blank value, e.g. "less",
                		// shows the lower icon.
                		if (currentItem.commentPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                			viewHolder.ivPredictionType.setImageResource(R.drawable.predicted_higher_icon);
                		} else {
                			viewHolder.ivPredictionType.setImageResource(R.drawable.predicted_lower_icon);
                		}
                	} else {
                		viewHolder.ivPredictionType.setVisibility(View.GONE);
                	}
                }
                convertView.setTag(viewHolder);
                break;
            }
            case TYPE_FLURRY_ADS:
            	// Only the holder object is reused; its view fields are looked up again below on
            	// every bind.
            	if (convertView == null || !(convertView.getTag() instanceof AdsItemHolder)) {
                    // Assigning the shared field lets the show helpers called below act on this
                    // row.
                    adsItemHolder = new AdsItemHolder();
                    final LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.list_flurry_ads_comment_item, null);
                    convertView.setTag(adsItemHolder);
                } else {
                	adsItemHolder = (AdsItemHolder)convertView.getTag();
                }
            	
				adsItemHolder.mRlAdsBanner = (LinearLayout) convertView.findViewById(R.id.ll_ad_container);
				adsItemHolder.mLlAdsMainData = (LinearLayout) convertView.findViewById(R.id.ll_ads_main_data);
				adsItemHolder.mTvAdsHeadline = (TextView) convertView.findViewById(R.id.tv_ads_headline);
				adsItemHolder.mTvAdsSummary = (TextView) convertView.findViewById(R.id.tv_ads_summary);
				adsItemHolder.mTvAdsCallToAction = (TextView) convertView.findViewById(R.id.tv_ads_call_to_action);
				adsItemHolder.mTvAdsBranding = (TextView) convertView.findViewById(R.id.tv_tv_ads_branding_title);
				adsItemHolder.mIvMainLogo = (ImageView)convertView.findViewById(R.id.iv_main_ads_image);
				adsItemHolder.mIvBrandingLogo = (ImageView)convertView.findViewById(R.id.iv_ads_branding_logo);
				adsItemHolder.mTvFlurryError = (TextView) convertView.findViewById(R.id.tv_flurry_error);
				// A Flurry item with an ad object is rendered; without one, a code above 0 goes to
				// the error path, and a code of 0 or below calls no show method.
				if(mData.get(position).isShowFlurryAds()) {
					FlurryAdNative adNative = mData.get(position).getFlurryAdNative();
					if (adNative != null) {
						showFlurryAds(adNative);
	                } else {
	                	int errorCode = mData.get(position).getFlurryAdErrorCode();
	    				if (errorCode > 0) {
	    					showFlurryAdsError(errorCode);
	                	}
	                }
				} else if (mData.get(position).isInternalAds()) {
					Log.d(TAG, "show internal ad");
					PLAdsItem plAdsItem = mData.get(position).getPlAdsItem();
					// An internal ad item with no ad data hides the ad content.
					if (plAdsItem != null) {
						showInternalAdsItem(adsItemHolder, plAdsItem);
					} else {
						showListItem(false);
					}
				}
                break;
            // Indexes mPlayerNews rather than mData, since this type is only returned in news-only
            // mode.
            case TYPE_PLAYER_NEWS_ITEM: {
                final PlayerNewsItemHolder playerNewsItemHolder;
                if (convertView == null || !(convertView.getTag() instanceof PlayerNewsItemHolder)) {
                	playerNewsItemHolder	= new PlayerNewsItemHolder();
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.player_news_list_item, null);
                    playerNewsItemHolder.mTvNewsTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
                    playerNewsItemHolder.mTvNewsDescription = (TextView) convertView.findViewById(R.id.tv_news_description);
                    playerNewsItemHolder.mTvNewsDate = (TextView) convertView.findViewById(R.id.news_date);
                } else {
                	playerNewsItemHolder = (PlayerNewsItemHolder) convertView.getTag();
                }
                playerNewsItemHolder.mTvNewsTitle.setText(mPlayerNews.get(position).title);
                playerNewsItemHolder.mTvNewsDescription.setText(mPlayerNews.get(position).details);
                // The news date is formatted through Utils.getMMMDD, unlike the elapsed-time text
                // used for comments.
                playerNewsItemHolder.mTvNewsDate.setText(Utils.getMMMDD(mPlayerNews.get(position).time));
                convertView.setTag(playerNewsItemHolder);
                break;
            }
            case TYPE_SEPARATOR: {
            	currentItem = mData.get(position);
                if(convertView == null || !(convertView.getTag() instanceof ViewHolderSeparator)) {
                    convertView = mInflater.inflate(R.layout.comments_lv_separator, null);
                    separator = new ViewHolderSeparator();
                    separator.llSeparatorMain = (LinearLayout) convertView.findViewById(R.id.ll_separator_main);
                    separator.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    separator.tvPlayerName = (TextView) convertView.findViewById(R.id.tv_player_name);
                    separator.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                    separator.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    convertView.setTag(separator);
                } else {
                    separator = (ViewHolderSeparator) convertView.getTag();
                }

                String title;
                int iconResourceId;
                // General-comments headers show the string-resource title, the player name and
                // dark grey text, with the date taken from postDate.
                if (currentItem.isGeneralComment()) {

                	title = mContext.getString(R.string.general_comments_text);
                    separator.tvPlayerName.setText(mPlayerName);
                    separator.tvPlayerName.setVisibility(View.VISIBLE);
                    separator.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_darker_grey));
                    separator.tvDate.setText(Utils.getFormattedElapsedTimePeriod(currentItem.postDate));
                    iconResourceId = R.drawable.general_comment_logo_03;

                } else {
                	
                    // News headers hide the player name and show the news title in white.
                    separator.tvPlayerName.setVisibility(View.GONE);
                    separator.tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    title =  currentItem.newsItemTitle;
                    // Falls back to postDate when the news item has no created date.
                    separator.tvDate.setText(Utils.getFormattedElapsedTimePeriod(currentItem.newsItemCreatedDate != null ?  currentItem.newsItemCreatedDate :currentItem.postDate));
                    iconResourceId = R.drawable.news_group_icon;                    
                }

                separator.tvTitle.setText(title);
                separator.ivLogo.setImageResource(iconResourceId);

                // Navigation runs on finger lift; returning false leaves the event to the view's
                // own handling.
                separator.llSeparatorMain.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_UP:
                                v.setPressed(true);

                                // The item is re-checked at touch time, so the branch follows the
                                // item this listener captured.
                                if(currentItem.isGeneralComment()) {
                                    PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mContext);
                                    Map<String, String> trackingParams = new HashMap<String, String>();
                                    trackingParams.put("label", currentItem.newsItemTitle);
                                    trackingParams.put("id", mPlayerId);
                                    trackingParams.put("sourceID", mPlayerId);
                                    trackingParams.put("sourceName", currentItem.nameSource);
                                    plTrackingHelper.trackEvent("NavCommentsToProfile", "Navigation", null, null);
                                	
                                    // The player name extra is read back from the header's text,
                                    // which the general branch set from mPlayerName.
                                    Intent playerProfileItemIntent = new Intent(mContext, PlayerProfileItemActivity.class);
                                    playerProfileItemIntent.putExtra("SELECTED_PLAYER_ITEM", mPlayerId);
                                    playerProfileItemIntent.putExtra("SELECTED_PLAYER_NAME", separator.tvPlayerName.getText().toString());
                                    mContext.startActivity(playerProfileItemIntent);
                                } else {
                                    PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mContext);
                                    Map<String, String> trackingParams = new HashMap<String, String>();
                                    trackingParams.put("label", currentItem.newsItemTitle);
                                    trackingParams.put("id", currentItem.newsItemId);
                                    trackingParams.put("sourceName", currentItem.nameSource);
                                    plTrackingHelper.trackEvent("NavCommentsToItem", "Navigation", null, null);
                                    Log.d(TAG, "newsId: " + currentItem.newsItemId);
                                	// Hands the news item id to the group listener to open that
                                	// item.
                                	mCommentGroupClickListener.onCommentGroupClick(currentItem.newsItemId);
                                }
                        }
                        return false;
                    }
                });
                convertView.setTag(separator);
                break;
            }
            default:

        }
        return convertView;
    }

    /**
     * Chooses spinner or flag link from the pending-id set, so the state follows the comment
     * rather than the recycled view, and attaches a click handler that starts a flag request.
     */
    private void updateFlagIconState(final ViewHolderItem viewHolder, final String commentId) {

        if(mFlagUpdatingItemIds.contains(commentId)) {
            viewHolder.flagUnflagProgressBar.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the link's space in the layout while the spinner shows.
            viewHolder.flagUnflagComment.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.flagUnflagComment.setVisibility(View.VISIBLE);
            viewHolder.flagUnflagProgressBar.setVisibility(View.GONE);
        }

        viewHolder.flagUnflagComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCommentFlagClickedListener != null) {
                    viewHolder.flagUnflagProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.flagUnflagComment.setVisibility(View.GONE);
                    // The id is recorded before the listener runs, so a listener that completes
                    // synchronously through completeItemFlagUpdating removes an id already
                    // present.
                    mFlagUpdatingItemIds.add(commentId);
                    mCommentFlagClickedListener.onCommentFlagClicked(commentId);
				}
			}
		});
		
	}

    /**
     * Only removes the id; the row keeps its spinner until it is bound again.
     */
    public void completeItemFlagUpdating(String commentId) {
        mFlagUpdatingItemIds.remove(commentId);
    }

    /**
     * Ends every pending flag update, for a failed request, whose event names no comment.
     */
    public void completeAllFlagUpdating() {
        // Like completeItemFlagUpdating, this changes only the set; visible rows update at their
        // next bind.
        mFlagUpdatingItemIds.clear();
    }

    /**
     * Filled once when a comment row is inflated and reused through the view tag.
     */
    public static class ViewHolderItem  {
        public TextView username;
        public TextView timestamp;
        public TextView comment;
        public TextView flagUnflagComment;
        public ProgressBar flagUnflagProgressBar;
        public ImageView userImage;
        public ImageView ivProLabel;
        public LinearLayout llPredictionBarValue;
        public TextView tvPredictionWeek;
        public TextView tvPredictionValue;
        public ImageView ivPredictionType;
    }

    /**
     * Filled once when a header row is inflated and reused through the view tag.
     */
    public static class ViewHolderSeparator {
        public LinearLayout llSeparatorMain;
        public TextView tvTitle;
        public TextView tvPlayerName;
        public TextView tvDate;
        public ImageView ivLogo;
    }


    /**
     * Filled once when a news row is inflated and reused through the view tag.
     */
    public static class PlayerNewsItemHolder {
        public TextView mTvNewsTitle;
        public TextView mTvNewsDescription;
        public TextView mTvNewsDate;
    }

	
	/**
	 * Empties mData, mItemTypes and mSectionHeader together so the parallel lists stay in step;
	 * news items and pending flag ids are kept, and the list is not refreshed.
	 */
	public void clear() {
        if(mData!= null && !mData.isEmpty()) {
		    mData.clear();
        }
        mItemTypes.clear();
        if(mSectionHeader != null && !mSectionHeader.isEmpty()) {
            mSectionHeader.clear();
        }
	}

	/**
	 * Empties only the news list; comments and ad items stay.
	 */
	public void clearPlayerNews() {
		if (mPlayerNews != null && !mPlayerNews.isEmpty()) {
			mPlayerNews.clear();
		}
	}

	/**
	 * Loads each named asset only when the ad supplies it, then fits the summary to the headline:
	 * a one-line headline allows two summary lines, a two-line headline allows one, and any other
	 * count leaves the summary's limit unchanged.
	 */
	private void initFlurryNativeAdsLayout(FlurryAdNative adNative, AdsItemHolder holder) {
		if (adNative.getAsset("headline") != null) {
			adNative.getAsset("headline").loadAssetIntoView(holder.mTvAdsHeadline);
		}
		if (adNative.getAsset("summary") != null) {
			adNative.getAsset("summary").loadAssetIntoView(holder.mTvAdsSummary);
		}
		if (adNative.getAsset("callToAction") != null) {
			adNative.getAsset("callToAction").loadAssetIntoView(holder.mTvAdsCallToAction);
		}
		if (adNative.getAsset("secImage") != null) {
			adNative.getAsset("secImage").loadAssetIntoView(holder.mIvMainLogo);
		}
		if (adNative.getAsset("secHqBrandingLogo") != null) {
			adNative.getAsset("secHqBrandingLogo").loadAssetIntoView(holder.mIvBrandingLogo);
		}
		
		// TextView.getLineCount returns 0 before the view has been laid out, in which case neither
		// branch runs.
		if (holder.mTvAdsHeadline.getLineCount() == 1) {
			holder.mTvAdsSummary.setMaxLines(2);
		} else if (holder.mTvAdsHeadline.getLineCount() == 2) {
			holder.mTvAdsSummary.setMaxLines(1);
		}
	}

	/**
	 * Shows or hides the ad content, banner container and main image together, and hides the
	 * Flurry error text.
	 */
	private void showListItem(boolean show) {
		// Maps the flag to VISIBLE or GONE, applied to all three content views at once.
		int i;
		if (show) {
			i = View.VISIBLE;
		} else {
			i = View.GONE;
		}
		adsItemHolder.mLlAdsMainData.setVisibility(i); 
		adsItemHolder.mRlAdsBanner.setVisibility(i);
		adsItemHolder.mIvMainLogo.setVisibility(i);
		adsItemHolder.mTvFlurryError.setVisibility(View.GONE);
	}
	
	 /**
	  * Keeps the banner container visible but swaps the ad content and image for the error text.
	  * Code 3 shows "Got error code 3 from Flurry"; the -1 passed by showFlurryAds shows the
	  * not-enough-data message.
	  */
	 private void showFlurryErrorListItem(int errorCode) {
		adsItemHolder.mRlAdsBanner.setVisibility(View.VISIBLE);
		adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);
		adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
		adsItemHolder.mTvFlurryError.setVisibility(View.VISIBLE);
		String errorMessage;
		if (errorCode > 0) {
			errorMessage = "Got error code " + errorCode + " from Flurry";
		} else {
			errorMessage = "Not enough data to display the ads.";
		}
		adsItemHolder.mTvFlurryError.setText(errorMessage);
	}
	
	private void showInternalAdsItem(AdsItemHolder holder, PLAdsItem plAdsItem) {
		// Built on each call: caches on disk and in memory, clears the view before loading,
		// downsamples by powers of two, uses RGB_565 and rounds corners with radius 4 and margin
		// 0; the Handler binds to the thread running getView.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.handler(new Handler()).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(4, 0))
		.build();
		
		// When the helper refuses this ad for the current app id, the row is left as it was bound.
		if (adsHelper.canDisplayProAdsForCurrentAppId(plAdsItem)) {
			adsHelper.displayInternalAdsAsListItem(holder, options, plAdsItem);
		}
	}
	
	public void showFlurryAds(final FlurryAdNative adNative) {
		// The tracking view is set before the availability check, so it is registered even when
		// the ad is then hidden or replaced by the error text.
		adNative.setTrackingView(adsItemHolder.mRlAdsBanner);
		
		//check availability of flurry ad
		if(FLurryAdsHelper.isAdsAvailableToDisplay(adNative)) {
			initFlurryNativeAdsLayout(adNative, adsItemHolder);
			showListItem(true);
		} else {
			Log.d(TAG, "flurry fetched but not available");
			// The preference is read on every bind, so a change takes effect on the next ad row
			// drawn.
			if (SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_FLURRY_ADS_ERRORS)) {
				showFlurryErrorListItem(-1);
			} else  {
				showListItem(false);
			}
		} 
	}

	/**
	 * With error display on, the code is shown in the banner; otherwise the whole ad content is
	 * hidden.
	 */
	public void showFlurryAdsError(final int error) {
		if (SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_FLURRY_ADS_ERRORS)) {
			showFlurryErrorListItem(error);
		} else {
			showListItem(false);
		}
	}
	
    /**
     * Returns the live list backing getType, not a copy.
     */
    public ArrayList<Integer> getItemTypes() {
        return mItemTypes;
    }

}
