/*
 * Turns a list of news items into list rows of three kinds: plain news rows, prediction rows with
 * higher and lower buttons, and ad rows filled from a Flurry native ad or an internal ad. getView
 * picks the kind with getType, reuses a recycled row only when its tag holds the matching holder
 * class, and then fills it. A tap on a prediction button changes the row at once, records the
 * position in mPredictionsUpdateIds, locks the row and reports to the static listener. The caller
 * then answers with finalizePredictionItemUpdate, handlePredictionItemError or
 * handlePredictionItemAlert, which clear that mark and work through the shared
 * predictionItemHolder field. Finalizing animates the row away and removes its item from the
 * shared list after a delay.
 */
package com.teldavia.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.ads.FlurryAdNative;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.prediction.NewsListPredictionItem;
import com.teldavia.android.utils.DateUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.FLurryAdsHelper;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NewsInfoAdapter extends ArrayAdapter<NewsListItem> {
	protected ImageLoader imageLoader ; 
	protected DisplayImageOptions options;
	private ArrayList<NewsListItem> items;
	/**
	 * Row kinds returned by getType. The adapter does not override getViewTypeCount, so a recycled
	 * convertView can come from any kind, and each case checks the tag's holder class before
	 * reusing it.
	 */
	private static final int TYPE_DEFAULT_NEWS_ITEM = 0;
	private static final int TYPE_PREDICTION_NEWS_ITEM = 1;
	private static final int TYPE_FLURRY_ADS = 2;
	private Context mContext;
	/**
	 * Reassigned on every prediction bind and every higher or lower tap; restoreUItoDefaultState,
	 * lockUIAfterClick, unlockUI and the finalize and handle methods all act on whatever row it
	 * holds at that moment.
	 */
	private PredictionItemHolder predictionItemHolder;
	/**
	 * Set in the ad branch of getView just before showFlurryAds, showFlurryAdsError or
	 * showListItem run, and those helpers read this field rather than taking a holder.
	 */
	private AdsItemHolder adsItemHolder;
	/**
	 * Created only in setActivity, and the internal-ad branch of getView calls it, so setActivity
	 * has to run before any internal ad row is bound.
	 */
	private InternalAdsHelper adsHelper ;
	private Activity mActivity;
	private int colorGreen, colorGray, colorTitle, colorDetail, colorDetailRead, colorReadGreen, colorFadedOrange, colorOrange;
	/**
	 * Read only when the load-more footer row is bound: true shows the error text in place of the
	 * spinner.
	 */
	protected boolean moreRequestFailed;
	/**
	 * Static, so each new adapter replaces the listener for every instance, and all prediction
	 * taps report to the most recently constructed adapter's listener.
	 */
	private static OnUpdatePredictionNewsItemListener sUpdatePredictionItemListener;
	/**
	 * Appended to "newslist/" to build the newsId sent with a prediction; with the default 0 the
	 * id is "newslist/0".
	 */
	private int mCurrentNewsFeedPage = 0;
	private static final String TAG = NewsInfoAdapter.class.getSimpleName();
	/**
	 * Positions, not items, whose prediction request is still pending. getView keeps the spinner
	 * and lock on these positions when they are rebound, and the finalize, error and alert methods
	 * remove the position again.
	 */
	private Set<Integer> mPredictionsUpdateIds = new HashSet<Integer>();
	/**
	 * Milliseconds between a finalized prediction and the removal of its item from the list.
	 */
	private static final int DELAY_BEFORE_REMOVE_NEWS_ITEM = 500;

    /**
     * Resolves all row colors once, so getView only assigns stored ints.
     */
    public NewsInfoAdapter(Context context, int textViewResourceId, ArrayList<NewsListItem> items, DisplayImageOptions options, OnUpdatePredictionNewsItemListener onUpdatePredictionNewsItemListener) {
		super(context, textViewResourceId, items);
		this.items = items ;
		mContext = context ;
        Resources res = mContext.getResources();
        colorGreen = res.getColor(R.color.pl_green);
        colorReadGreen = res.getColor(R.color.pl_text_477559);
        colorGray = res.getColor(R.color.text_darker_grey);
        colorTitle = res.getColor(R.color.pl_text_dddddd);
        colorDetail = res.getColor(R.color.pl_text_999999);
        colorDetailRead = res.getColor(R.color.lighter_grey);
        colorFadedOrange = res.getColor(R.color.faded_orange);
        colorOrange = res.getColor(R.color.orange);
		imageLoader = ImageLoader.getInstance();
		this.options = options;
		// Replaces the shared static listener (see the field) with this adapter's listener.
		sUpdatePredictionItemListener = onUpdatePredictionNewsItemListener;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListItem CurrentItem = items.get(position);
		
		// Kind is decided per item, not per recycled view; see getType for the order of checks.
		int rowType = getType(position);
		
		switch (rowType) {
		case TYPE_DEFAULT_NEWS_ITEM:
			ViewHolder holder;
			
			// Reuses the row only if its tag is a ViewHolder; a recycled prediction or ad row gets
			// a new inflated layout instead.
			if(convertView != null && convertView.getTag() instanceof ViewHolder){
				holder = (ViewHolder) convertView.getTag();
			} else {

		        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.news_list_item, null);
		        holder = new ViewHolder();
		        holder.photo = (ImageView)convertView.findViewById(R.id.iv_player_photo);	
		        holder.name = (TextView)convertView.findViewById(R.id.text_player_name);
		        holder.position = (TextView)convertView.findViewById(R.id.text_player_position);
		        holder.time = (TextView)convertView.findViewById(R.id.text_player_time);
		        holder.title = (TextView)convertView.findViewById(R.id.text_player_title);
		        holder.details = (TextView)convertView.findViewById(R.id.text_player_details);
		        holder.more = (ProgressBar) convertView.findViewById(R.id.more);
		        holder.detailUrl = (TextView)convertView.findViewById(R.id.text_detail_url);
		        holder.sepView = convertView.findViewById(R.id.sep_view);
		        holder.errorView = (TextView) convertView.findViewById(R.id.tv_error);
		        holder.llFollowLine = (LinearLayout) convertView.findViewById(R.id.ll_follow_line);
		        convertView.setTag(holder);
	        }
	       
	        if(items != null){
	       		if (position + 1 > items.size())
	       			return convertView;
	       	} 
		   	holder.name.setText(CurrentItem.Name);

		   	// The time, position, title, details and detailUrl views are null-checked because
		   	// findViewById returns null when the layout lacks that id.
		   	if (holder.time!=null ) {
				   try {
			  		   if (CurrentItem.timePst!=null){
				       // timePst is first shifted to device time, then formatted; any exception is
				       // logged to Crashlytics and the time text is cleared rather than failing
				       // the row.
				       String formatedDate = DateUtils.getFormattedDate(Utils.getTimeRelativeToDevice(CurrentItem.timePst));
			  		   holder.time.setText(formatedDate);
			  		   }
			       } catch (Exception e) {
						 Crashlytics.logException(e);
				    holder.time.setText("");
			       }
		   	}

		   	if (holder.position!=null ) {
		   		holder.position.setText(CurrentItem.Position);
			
		   	}

		   	// Title and details are parsed as HTML; a null or empty value sets "" so a recycled
		   	// row does not keep the previous item's text.
		   	if (holder.title!=null && CurrentItem.title!=null && CurrentItem.title.length()>0){
		  	 	holder.title.setText(Html.fromHtml(CurrentItem.title));
			} else {
		   		if (holder.title!=null)
		   			holder.title.setText(""); 
		   	}
				
			if (holder.details!=null && CurrentItem.details!=null && CurrentItem.details.length()>0){
		   		holder.details.setText(Html.fromHtml(CurrentItem.details));
			} else {
		   		if (holder.details!=null)
		   			holder.details.setText("");
			}
					
			// The string "false" is treated as no image. Passing "" makes the loader apply the
			// options' empty-URI handling to this ImageView instead of leaving the previous row's
			// photo.
			if(CurrentItem.imageUrl !=null && !CurrentItem.imageUrl.equals("false")){
				imageLoader.displayImage(CurrentItem.imageUrl, holder.photo, options);
			} else {
				imageLoader.displayImage("", holder.photo, options);
			}
					
			// detailUrl keeps the URL as hidden text in both branches; it is never shown.
			if (holder.detailUrl!=null && CurrentItem.DetailsUrl!=null && CurrentItem.DetailsUrl.length()>0){
				holder.detailUrl.setText(Html.fromHtml(CurrentItem.DetailsUrl));
				holder.detailUrl.setVisibility(View.GONE);
			} else {
				if (holder.detailUrl!=null) {
					holder.detailUrl.setText("");
					holder.detailUrl.setVisibility(View.GONE);		
				}
			}
		
		
		    // The load-more footer row hides its content views and shows either the spinner or the
		    // error text, depending on moreRequestFailed.
		    if (CurrentItem.isMoreItem){
		   	    holder.name.setVisibility(View.INVISIBLE);
			    holder.photo.setVisibility(View.GONE);
		   							
			    holder.title.setVisibility(View.GONE);
			    holder.details.setVisibility(View.GONE);
		   	    holder.position.setVisibility(View.INVISIBLE);

				if(isMoreRequestFailed()){
					holder.more.setVisibility(View.GONE);
					holder.errorView.setVisibility(View.VISIBLE);
				} else {
					holder.more.setVisibility(View.VISIBLE);
					holder.errorView.setVisibility(View.GONE);
				}
			} else {
		  	 	holder.title.setVisibility(View.VISIBLE);
				holder.photo.setVisibility(View.VISIBLE);
		  		holder.details.setVisibility(View.VISIBLE);
		   	    holder.more.setVisibility(View.GONE);
				holder.errorView.setVisibility(View.GONE);
				holder.name.setVisibility(View.VISIBLE);
				holder.position.setVisibility(View.VISIBLE);
							
				// Read state is looked up again from the context on every bind and cached on the
				// item.
				CurrentItem.isRead = CurrentItem.isNewsItemRead(mContext);
		  	 	// Four styles: a read row uses the light selector and muted title and detail
		  	 	// colors, an unread row uses the normal ones; either way a favorite shows the
		  	 	// follow line and a green name, and any other row shows an orange name.
		  	 	if (CurrentItem.isRead) {
		  	 			convertView.setBackgroundResource(R.drawable.list_selector_light);
		  	 			if(CurrentItem.isFavorite()){
		  	 				holder.llFollowLine.setVisibility(View.VISIBLE);
		  	 				holder.llFollowLine.setBackgroundColor(colorReadGreen);
		  	 				holder.name.setTextColor(colorReadGreen);
		  	 			} else {
		  	 				holder.llFollowLine.setVisibility(View.GONE);
		  	 				holder.name.setTextColor(colorFadedOrange);
		  	 			}

		  	 			holder.title.setTextColor(colorGray);

		  	 			holder.details.setTextColor(colorDetailRead);
		  	 	} else {
		  	 		convertView.setBackgroundResource(R.drawable.list_selector_bg);
		  	 		
		  	 		if(CurrentItem.isFavorite()){
		  	 			holder.llFollowLine.setVisibility(View.VISIBLE);
		  	 			holder.llFollowLine.setBackgroundColor(colorGreen);
		  	 			holder.name.setTextColor(colorGreen);
		  	 		} else {
		  	 			holder.llFollowLine.setVisibility(View.GONE);
		  	 			holder.name.setTextColor(colorOrange);
		  	 		}
		  	 		
		  	 		holder.title.setTextColor(colorTitle);
		  	 		
		  	 		holder.details.setTextColor(colorDetail);
		  	 	}
						
				if (holder.detailUrl!=null && CurrentItem.DetailsUrl!=null && CurrentItem.DetailsUrl.length()>0){
		   			holder.detailUrl.setText(Html.fromHtml(CurrentItem.DetailsUrl));
		   			holder.detailUrl.setVisibility(View.GONE);	
				} else {
					if (holder.detailUrl!=null) {
						holder.detailUrl.setText(""); 
						holder.detailUrl.setVisibility(View.GONE);		
					}
				}
			}
			final View view = convertView.findViewById(R.id.name_holder);
	  	 	ViewTreeObserver vt = view.getViewTreeObserver();
            // Measures after layout; the listener removes itself on its first call, so each bind
            // adds one listener that runs once.
            vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout(){
                	view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	int cw = view.getWidth();

            		TextView nameView = (TextView)view.findViewById(R.id.text_player_name);
            		TextView positionView =(TextView)view.findViewById(R.id.text_player_position);
            		int w1 = nameView.getWidth();
            		int w2 = positionView.getWidth();
            		// shrink the name so that name and position fit into the holder
            		if (cw<w1+w2) {
            			// Example: holder 300 px, name 220 px, position 120 px gives 340 > 300, so
            			// the name is set to 300 − 120 = 180 px and the position keeps its 120 px.
            			nameView.setWidth(cw-w2);
            		}
                }
            });

		break;
		case TYPE_PREDICTION_NEWS_ITEM:
			// Reuses the row only when its tag is a PredictionItemHolder; otherwise it inflates
			// the prediction layout and caches its views.
			if (convertView!=null && convertView.getTag() instanceof PredictionItemHolder) {
				predictionItemHolder = (PredictionItemHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.news_list_prediction_list_item, null);
				predictionItemHolder = new PredictionItemHolder();
				predictionItemHolder.mIvPlayerAvatar = (ImageView)convertView.findViewById(R.id.iv_player_photo);
				predictionItemHolder.mLLFollowLine = (LinearLayout) convertView.findViewById(R.id.ll_follow_line);
				predictionItemHolder.mTvPlayerName = (TextView)convertView.findViewById(R.id.text_player_name);
				predictionItemHolder.mTvPlayerPosition = (TextView)convertView.findViewById(R.id.text_player_position);
				predictionItemHolder.mTvPlayerPredictionTitle = (TextView)convertView.findViewById(R.id.prediction_title_tv);
				predictionItemHolder.mLlPlayerPredictionHigher = (LinearLayout) convertView.findViewById(R.id.prediction_bar_predict_higher_ll);
				predictionItemHolder.mIvPlayerPredictionHigher = (ImageView) convertView.findViewById(R.id.prediction_bar_higher_iv);
				predictionItemHolder.mTvPlayerPredictionHigher = (TextView) convertView.findViewById(R.id.prediction_bar_higher_tv);
				predictionItemHolder.mLlPlayerPredictionLower = (LinearLayout) convertView.findViewById(R.id.prediction_bar_predict_lower_ll);
				predictionItemHolder.mIvPlayerPredictionLower = (ImageView) convertView.findViewById(R.id.prediction_bar_lower_iv);
				predictionItemHolder.mTvPlayerPredictionLower = (TextView) convertView.findViewById(R.id.prediction_bar_lower_tv);
				predictionItemHolder.mLlPlayerPredictionValue = (LinearLayout) convertView.findViewById(R.id.ll_prediction_bar_value);
				predictionItemHolder.mTvPlayerPredictionValue = (TextView)convertView.findViewById(R.id.predict_value_tv);
				predictionItemHolder.mTvPlayerPredictionName = (TextView)convertView.findViewById(R.id.prediction_name_tv);
				predictionItemHolder.mTvPredictionReceived = (TextView)convertView.findViewById(R.id.tv_prediction_received);
				predictionItemHolder.mRlMain = (RelativeLayout) convertView.findViewById(R.id.rl_main);
				predictionItemHolder.mPbPrediction = (ProgressBar) convertView.findViewById(R.id.pb_prediction);
				convertView.setTag(predictionItemHolder);
			}

			// The same "false" convention as plain rows applies to the player's image URL.
			if(CurrentItem.getNewsItemPrediction().playerImageUrl!=null && !CurrentItem.getNewsItemPrediction().playerImageUrl.equals("false")){
				imageLoader.displayImage(CurrentItem.getNewsItemPrediction().playerImageUrl, predictionItemHolder.mIvPlayerAvatar, options);
			} else {
				imageLoader.displayImage("", predictionItemHolder.mIvPlayerAvatar, options);
			}

			predictionItemHolder.mTvPlayerName.setText(CurrentItem.getNewsItemPrediction().playerName);
			predictionItemHolder.mTvPlayerPosition.setText(CurrentItem.getNewsItemPrediction().position);
			predictionItemHolder.mTvPlayerPredictionTitle.setText(CurrentItem.getNewsItemPrediction().title);
			predictionItemHolder.mTvPlayerPredictionValue.setText(CurrentItem.getNewsItemPrediction().lines.predicted);
			predictionItemHolder.mTvPlayerPredictionName.setText(CurrentItem.getNewsItemPrediction().lines.name);
			// isFavorite is a string here; only "true", in any letter case, counts as a favorite.
			if("true".equals(CurrentItem.getNewsItemPrediction().isFavorite.toLowerCase())){
				predictionItemHolder.mLLFollowLine.setVisibility(View.VISIBLE);
				predictionItemHolder.mLLFollowLine.setBackgroundColor(colorGreen);
				predictionItemHolder.mTvPlayerName.setTextColor(colorGreen);
			}
			else{
				predictionItemHolder.mLLFollowLine.setVisibility(View.GONE);
				predictionItemHolder.mTvPlayerName.setTextColor(colorOrange);
			}
			// Each click handler copies this row's holder back into the shared field before
			// editing it, so the lock and the later finalize or error handling act on the tapped
			// row even if other rows were bound in between.
			final PredictionItemHolder clickedHolder = predictionItemHolder;
			predictionItemHolder.mLlPlayerPredictionHigher.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					predictionItemHolder = clickedHolder;
					// Optimistic change before any reply: show the predicted-higher icon and text,
					// hide the lower button, mark the position pending, show the spinner and lock
					// the row.
					predictionItemHolder.mIvPlayerPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
					predictionItemHolder.mTvPlayerPredictionHigher.setText(mContext.getString(R.string.predicted_higher_text));
					predictionItemHolder.mLlPlayerPredictionLower.setVisibility(View.INVISIBLE);
					mPredictionsUpdateIds.add(position);
					predictionItemHolder.mPbPrediction.setVisibility(View.VISIBLE);

					lockUIAfterClick();
					if (sUpdatePredictionItemListener!=null) {
						// With page 3 this builds "newslist/3".
						String newsId = "newslist/" +
								(String.valueOf(mCurrentNewsFeedPage)!=null?String.valueOf(mCurrentNewsFeedPage):null);
						// Sends direction "up", the lowercased SPORT_ITEM preference, the line's
						// typeId and predicted value, the player id, the newsId and the row
						// position; the caller passes that same position back to the finalize or
						// handle methods.
						sUpdatePredictionItemListener.onStartPredictionItemUpdate(
								new NewsListPredictionItem(
										CurrentItem.getNewsItemPrediction().lines.typeId,
										"up", SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase(),
										CurrentItem.getNewsItemPrediction().playerId, newsId,
										CurrentItem.getNewsItemPrediction().lines.predicted), position);
					}
				}
			});
			predictionItemHolder.mLlPlayerPredictionLower.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					predictionItemHolder = clickedHolder;
					// Mirror of the higher handler: lower icon and text, the higher button hidden,
					// direction "down".
					predictionItemHolder.mIvPlayerPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
					predictionItemHolder.mTvPlayerPredictionLower.setText(mContext.getString(R.string.predicted_lower_text));
					predictionItemHolder.mLlPlayerPredictionHigher.setVisibility(View.INVISIBLE);
					mPredictionsUpdateIds.add(position);
					predictionItemHolder.mPbPrediction.setVisibility(View.VISIBLE);
					lockUIAfterClick();
					if (sUpdatePredictionItemListener!=null) {
						String newsId = "newslist/" +
								(String.valueOf(mCurrentNewsFeedPage)!=null?String.valueOf(mCurrentNewsFeedPage):null);
						sUpdatePredictionItemListener.onStartPredictionItemUpdate(
								new NewsListPredictionItem(
										CurrentItem.getNewsItemPrediction().lines.typeId,
										"down", SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase(),
										CurrentItem.getNewsItemPrediction().playerId, newsId,
										CurrentItem.getNewsItemPrediction().lines.predicted), position);
					}
				}
			});
			predictionItemHolder.mTvPlayerName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap on the player name opens that player's profile by id and name.
					Utils.openUserProfile(mContext,CurrentItem.getNewsItemPrediction().playerId, CurrentItem.getNewsItemPrediction().playerName);
				}
			});
			// A pending position keeps its spinner and lock when rebound. Any other position gets
			// a full reset (animations cleared, main block visible, received label hidden, buttons
			// restored, row unlocked), because a recycled view may still show a finalized or
			// tapped state.
			if (mPredictionsUpdateIds.contains(position))
			{
				predictionItemHolder.mPbPrediction.setVisibility(View.VISIBLE);
				lockUIAfterClick();
			}
			else {
				Log.d(TAG, "canceling animation for item at "+position);
				predictionItemHolder.mRlMain.clearAnimation();
				predictionItemHolder.mTvPredictionReceived.clearAnimation();
				predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
				predictionItemHolder.mRlMain.setVisibility(View.VISIBLE);
				predictionItemHolder.mTvPredictionReceived.setVisibility(View.GONE);
				restoreUItoDefaultState();
				unlockUI();
			}
			break;
			case TYPE_FLURRY_ADS:
			// Inflates the ad layout unless the recycled view already carries an AdsItemHolder.
			if (convertView==null || !(convertView.getTag() instanceof AdsItemHolder)) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_flurry_ads_item, null);
				adsItemHolder = new AdsItemHolder();
				adsItemHolder.mRlAdsBanner =  (LinearLayout) convertView.findViewById(R.id.ll_ad_container);
				adsItemHolder.mLlAdsMainData =  (LinearLayout) convertView.findViewById(R.id.ll_ads_main_data);
				adsItemHolder.mTvAdsHeadline = (TextView)convertView.findViewById(R.id.tv_ads_headline);
				adsItemHolder.mTvAdsSummary = (TextView)convertView.findViewById(R.id.tv_ads_summary);
				adsItemHolder.mTvAdsCallToAction = (TextView)convertView.findViewById(R.id.tv_ads_call_to_action);
				adsItemHolder.mTvAdsBranding = (TextView)convertView.findViewById(R.id.tv_tv_ads_branding_title);
				adsItemHolder.mIvMainLogo = (ImageView)convertView.findViewById(R.id.iv_main_ads_image);
				adsItemHolder.mIvBrandingLogo = (ImageView)convertView.findViewById(R.id.iv_ads_branding_logo);
				adsItemHolder.mTvFlurryError = (TextView)convertView.findViewById(R.id.tv_flurry_error);
				convertView.setTag(adsItemHolder);
			} else {
				adsItemHolder = (AdsItemHolder) convertView.getTag();
			}
			// With no native ad, a positive error code shows the error row or collapses the row,
			// depending on the preference; a code of 0 or less changes nothing.
			if (CurrentItem.isShowFlurryAds()){
				FlurryAdNative adNative = CurrentItem.getFlurryAdNative();
				if (adNative==null){
					int flurryAdErrorCode = CurrentItem.getFlurryAdErrorCode();
					if (flurryAdErrorCode>0) {
						showFlurryAdsError(flurryAdErrorCode);
					}
				}
				else {
					Log.d(TAG, "flurry ad at position " + position);
					showFlurryAds(adNative);
				}
			}else if (CurrentItem.showInternalAds()){
				PLAdsItem plAdsItem = CurrentItem.getPlAdsItem();
				// Shows the internal ad only when it exists and adsHelper allows it for the
				// current app id; otherwise the row is collapsed to take no space.
				if ( plAdsItem!=null && adsHelper.canDisplayProAdsForCurrentAppId(plAdsItem)) {
					Log.d(TAG, "internal ad with name " + plAdsItem.getTitle() + " at position " + position);
					adsHelper.displayInternalAdsAsListItem(adsItemHolder, options, plAdsItem);
				} else {
					showListItem(false);
				}
			}
			break;
		}

			
		return convertView;
	}
	public void setCurrentNewsFeedPage(int mCurrentNewsFeedPage){
		this.mCurrentNewsFeedPage = mCurrentNewsFeedPage;
	}
	
	/**
	 * A prediction takes precedence over the ad flags: an item with both a prediction and
	 * showFlurryAds set is bound as a prediction row. An item with neither is a plain news row.
	 */
	private int getType(int position) {
		return
				items.get(position).getNewsItemPrediction()!=null ? TYPE_PREDICTION_NEWS_ITEM :
				items.get(position).isShowFlurryAds() || items.get(position).showInternalAds()? TYPE_FLURRY_ADS : TYPE_DEFAULT_NEWS_ITEM ;
	}
	
	/**
	 * Must be called before internal ad rows are bound, because it creates the adsHelper they use.
	 */
	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
    	adsHelper = new InternalAdsHelper(mActivity);
	}

	/**
	 * New options apply only to rows bound after this call.
	 */
	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}
	
	 /**
	  * Caches one plain news row's views; it is stored as the row's tag so getView can tell
	  * reusable rows apart.
	  */
	 public static class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView position;
		public TextView time;
		public TextView title;
		public TextView details;
		public ProgressBar more;
		public TextView detailUrl;
		public View sepView;
		public TextView errorView;
		public LinearLayout llFollowLine;
	}

	/**
	 * Caches one prediction row's views; the same instance is also what the shared
	 * predictionItemHolder field points to while that row is current.
	 */
	public static class PredictionItemHolder {
		public ImageView mIvPlayerAvatar;
		public TextView mTvPlayerName;
		public TextView mTvPlayerPosition;
		public TextView mTvPlayerPredictionTitle;
		public ImageView mIvPlayerPredictionHigher;
		public ImageView mIvPlayerPredictionLower;
		public TextView mTvPlayerPredictionHigher;
		public TextView mTvPlayerPredictionLower;
		public LinearLayout mLlPlayerPredictionHigher;
		public LinearLayout mLlPlayerPredictionLower;
		public LinearLayout mLlPlayerPredictionValue;
		public TextView mTvPlayerPredictionValue;
		public TextView mTvPlayerPredictionName;
		public LinearLayout mLLFollowLine;
		public TextView mTvPredictionReceived;
		public RelativeLayout mRlMain;
		public ProgressBar mPbPrediction;
	}


	public boolean isMoreRequestFailed() {
		return moreRequestFailed;
	}
	/**
	 * Takes effect only when the footer row is next bound.
	 */
	public void setMoreRequestFailed(boolean moreRequestFailed) {
		this.moreRequestFailed = moreRequestFailed;
	}
	/**
	 * Undoes the optimistic changes made by the higher and lower click handlers on the last bound
	 * or tapped prediction row.
	 */
	private void restoreUItoDefaultState(){
		predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
		predictionItemHolder.mIvPlayerPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
		predictionItemHolder.mTvPlayerPredictionHigher.setText(mContext.getString(R.string.predict_higher_text));
		predictionItemHolder.mLlPlayerPredictionLower.setVisibility(View.VISIBLE);
		predictionItemHolder.mIvPlayerPredictionLower.setImageResource(R.drawable.predict_lower_btn);
		predictionItemHolder.mTvPlayerPredictionLower.setText(mContext.getString(R.string.predict_lower_text));
		predictionItemHolder.mLlPlayerPredictionHigher.setVisibility(View.VISIBLE);
	}
	/**
	 * Disables only mRlMain of the row currently held in predictionItemHolder.
	 */
	private void lockUIAfterClick(){
		predictionItemHolder.mRlMain.setEnabled(false);
	}
	private void unlockUI(){
		predictionItemHolder.mRlMain.setEnabled(true);
	}
	/**
	 * predictionItemHolder belongs to whichever prediction row getView bound or the user tapped last, so the
	 * animation and the progress bar changed here are on that row; positionToRemove only clears
	 * the pending mark and picks the item to delete.
	 */
	public void finalizePredictionItemUpdate(final int positionToRemove, boolean itemVisible){
		Log.d(TAG, "finalizePredictionItemUpdate for item at "+positionToRemove);
		// Clearing the mark first means any rebind of this position from now on resets the row
		// instead of keeping the spinner.
		mPredictionsUpdateIds.remove(positionToRemove);
		predictionItemHolder.mPbPrediction.setVisibility(View.GONE);

		// The main block slides out and is then set INVISIBLE, so it stays hidden after the
		// animation and the row keeps its height until the item is removed.
		Animation outAnimation = AnimationUtils.makeOutAnimation(mContext, true);
		predictionItemHolder.mRlMain.startAnimation(outAnimation);
		predictionItemHolder.mRlMain.setVisibility(View.INVISIBLE);
		// When the row is visible, the received label fades in and removal waits for the fade to
		// end, then the further delay. When it is not visible, only the delay applies.
		if (itemVisible) {
			Animation in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);

			predictionItemHolder.mTvPredictionReceived.startAnimation(in);
			predictionItemHolder.mTvPredictionReceived.setVisibility(View.VISIBLE);
			in.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(TAG, "onAnimationStart");
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					removeItemFromListWithDelay(positionToRemove);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		else {
			Log.d(TAG,"Removing item without animation");
			removeItemFromListWithDelay(positionToRemove);
		}
	}

	/**
	 * items is the same list handed to ArrayAdapter, so removing from it changes the count the
	 * list view sees. The item at position when this is called is the one removed, wherever it
	 * sits by then; a null item (position past the end) removes nothing.
	 */
	private void removeItemFromListWithDelay(final int position) {
		// Captures the item now, so removal later finds this object even if earlier items were
		// removed in the meantime; a position past the end captures null.
		final NewsListItem item = position < items.size() ? items.get(position) : null;
		// The Handler uses the calling thread's looper, so the removal and notifyDataSetChanged
		// run on that thread after DELAY_BEFORE_REMOVE_NEWS_ITEM ms.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.d(TAG, "removing item at " + position + " position");
				// Found by identity: prediction and ad rows all share Id 0, which equals() compares.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) == item) {
						items.remove(i);
						break;
					}
				}
				// Notifies even when nothing matched, so the list redraws either way.
				notifyDataSetChanged();
				return true;
			}
		}).sendEmptyMessageDelayed(0, DELAY_BEFORE_REMOVE_NEWS_ITEM);
	}
	/**
	 * Rolls back the optimistic tap: clears the pending mark, hides the spinner, unlocks the row,
	 * restores both buttons and shows the error message as a long toast.
	 */
	public void handlePredictionItemError(int pos, String errorMessage){
		mPredictionsUpdateIds.remove(pos);
		predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
		unlockUI();
		restoreUItoDefaultState();
		Toast.makeText(mContext,errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Same rollback as handlePredictionItemError, but shows no toast.
	 */
	public void handlePredictionItemAlert(int pos) {
		mPredictionsUpdateIds.remove(pos);
		predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
		unlockUI();
		restoreUItoDefaultState();
	}

	/*
	 * This method associates the FlurryAdNative assets to the views within the AdContainer.
	 */
	private void initFlurryNativeAdsLayout(FlurryAdNative adNative, AdsItemHolder adsItemHolder) {

		// Associate the native ad assets to the view
		if (adNative.getAsset("headline") != null) {
			// Each asset is optional; a missing one leaves its view as it was.
			adNative.getAsset("headline").loadAssetIntoView(adsItemHolder.mTvAdsHeadline);
		}
		if (adNative.getAsset("summary") != null) {
			adNative.getAsset("summary").loadAssetIntoView(adsItemHolder.mTvAdsSummary);
		}
		if (adNative.getAsset("callToAction") != null) {
			adNative.getAsset("callToAction").loadAssetIntoView(adsItemHolder.mTvAdsCallToAction);
		}
		if (adNative.getAsset("secImage") != null) {
			adNative.getAsset("secImage").loadAssetIntoView(adsItemHolder.mIvMainLogo);
		}
		if (adNative.getAsset("secHqBrandingLogo") != null) {
			adNative.getAsset("secHqBrandingLogo").loadAssetIntoView(adsItemHolder.mIvBrandingLogo);
		}
	}

	/**
	 * Collapsing with false hides the banner container as well, so the row takes no space; the
	 * error text is hidden in either case.
	 */
	private void showListItem(boolean show){
		adsItemHolder.mTvFlurryError.setVisibility(View.GONE);
		adsItemHolder.mLlAdsMainData.setVisibility(show?View.VISIBLE:View.GONE);
		adsItemHolder.mRlAdsBanner.setVisibility(show ? View.VISIBLE : View.GONE);
		adsItemHolder.mIvMainLogo.setVisibility(show?View.VISIBLE:View.GONE);
	}
	/**
	 * A positive code is shown in the message; showFlurryAds passes −1 when an ad was fetched but
	 * cannot be displayed, which gives the generic text.
	 */
	private void showFlurryErrorListItem(int errorCode){
		adsItemHolder.mRlAdsBanner.setVisibility(View.VISIBLE);
		adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);
		adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
		adsItemHolder.mTvFlurryError.setVisibility(View.VISIBLE);
		String errorMessage ;
		if (errorCode>0)
			 errorMessage = "Got error code "+errorCode+ " from Flurry";
		else
			 errorMessage = "Not enough data to display the ads.";
		adsItemHolder.mTvFlurryError.setText(errorMessage);
	}
	/**
	 * The tracking view is set before the availability check. An available ad fills the assets and
	 * shows the row; otherwise the SHOW_FLURRY_ADS_ERRORS preference chooses between the error row
	 * and a collapsed row.
	 */
	public void showFlurryAds(FlurryAdNative adNative) {
		adNative.setTrackingView(adsItemHolder.mRlAdsBanner);
		if (FLurryAdsHelper.isAdsAvailableToDisplay(adNative)) {
			initFlurryNativeAdsLayout(adNative, adsItemHolder);
			showListItem(true);
		} else {
			Log.d(TAG,"flurry fetched but not available");
			if (SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_FLURRY_ADS_ERRORS)){
				int errorCode = -1;
				showFlurryErrorListItem(errorCode);
			}
			else
				showListItem(false);
		}
	}
	/**
	 * Used when no native ad exists. The same preference decides whether the code is shown or the
	 * row collapses.
	 */
	public void showFlurryAdsError(int errorCode) {
		if (SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_FLURRY_ADS_ERRORS)){
			showFlurryErrorListItem(errorCode);
		}
		else
			showListItem(false);
	}
}
