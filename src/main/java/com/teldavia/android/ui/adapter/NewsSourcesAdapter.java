/*
 * Renders a checkable list of news sources, each row showing an icon loaded through Universal
 * Image Loader, a display name and a checkbox whose state drives the row's colors. While rows are
 * drawn, getView records one NewsSourceState per source in a shared list. A checkbox tap updates
 * both the source and its recorded state, restyles the row, and hands the whole list to the
 * listener. Taps change nothing unless the user is logged in and on the pro plan; otherwise the
 * box is forced back to checked and either a pro-required event is posted on the bus or the login
 * options are shown. The hosting Activity must be a BaseActionBarActivity, since the tap handler
 * casts to it.
 */
package com.teldavia.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NeedShowProRequiredDialogEvent;
import com.teldavia.android.listener.NewsSourceSelectedListener;
import com.teldavia.android.model.NewsSourceState;
import com.teldavia.android.model.config.newslist.NewsSource;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

public class NewsSourcesAdapter extends ArrayAdapter<NewsSource> {

	private Activity mActivity;
	/**
	 * Static, so constructing another adapter replaces the listener that every instance calls with
	 * its state list.
	 */
	private static NewsSourceSelectedListener sListener;

	private ArrayList<String> mExcludedNewsSources;
	/**
	 * Filled as rows are first drawn, with contains() using NewsSourceState.equals to skip sources
	 * already recorded; getNewsSourcesStates hands out this same list.
	 */
	private ArrayList<NewsSourceState> mNewsSourcesStates = new ArrayList<NewsSourceState>();

	/**
	 * The category drawable is shown while loading, on failure and for an empty URI.
	 * resetViewBeforeLoading clears a recycled ImageView so it does not keep showing another row's
	 * icon, and RGB_565 with power-of-two sampling keeps decoded bitmaps small. new Handler()
	 * binds to the thread that constructs the adapter.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_resource_category).showImageForEmptyUri(R.drawable.ic_resource_category)
				.showImageOnLoading(R.drawable.ic_resource_category).handler(new Handler()).bitmapConfig(Bitmap.Config.RGB_565).build();

	public NewsSourcesAdapter(Activity context, int textViewResourceId, ArrayList<NewsSource> items, NewsSourceSelectedListener listener) {
		super(context, textViewResourceId, items);
		mActivity = context;
		sListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Final so the click listener created below can restyle this row's views.
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.news_source_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final NewsSource newsSourceItem = getItem(position);
		// The views are looked up on every bind, so the holder serves only to give the listener
		// references to this row's views.
		holder.mLlNewsSourceContainer = (LinearLayout)convertView.findViewById(R.id.ll_news_source_item_container);
		holder.mIvIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
		holder.mTvNewsSourceName = (TextView)convertView.findViewById(R.id.tv_news_source_name);
		holder.mCbNewsSource = (CheckBox)convertView.findViewById(R.id.cb_news_source);
		ImageLoader.getInstance().displayImage(newsSourceItem.getSourceIcon(), holder.mIvIcon, displayOptions);
		holder.mTvNewsSourceName.setText(newsSourceItem.getDisplayName());
		// Checkbox and styling follow the model's checked flag rather than the recycled view, so a
		// reused row never keeps the previous source's look.
		if (!newsSourceItem.isChecked()) {
			holder.mCbNewsSource.setChecked(false);
			holder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.light_gray));
			holder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_unpressed_color));
			holder.mIvIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.light_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
		} else {
			holder.mCbNewsSource.setChecked(true);
			holder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
			holder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_pressed_color));
			holder.mIvIcon.clearColorFilter();
		}
		// If an equal state is already recorded, nothing is added, so the stored checked value is
		// kept from the first draw until a tap updates it.
		NewsSourceState newsSourceState = new NewsSourceState(newsSourceItem, holder.mCbNewsSource.isChecked());
		if (!mNewsSourcesStates.contains(newsSourceState)) {
			mNewsSourcesStates.add(newsSourceState);
		}
		// A fresh listener replaces the previous one on each bind, capturing this row's source and
		// holder.
		holder.mCbNewsSource.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				if (((BaseActionBarActivity)mActivity).isLoggedIn()) {
					if (ConfigManager.getInstance().getProConfig().isPro()) {
						// The model is updated first so the next getView for this row restores the
						// same styling.
						newsSourceItem.setChecked(((CheckBox)v).isChecked());
						NewsSourceState newsSourceState = new NewsSourceState(newsSourceItem, ((CheckBox)v).isChecked());
						// Updates the entry recorded when the row was drawn; the entry must
						// already be in the list for indexOf to find it.
						mNewsSourcesStates.get(mNewsSourcesStates.indexOf(newsSourceState)).setChecked(((CheckBox)v).isChecked());
						if (((CheckBox)v).isChecked()) {
							holder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
							holder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_pressed_color));
							holder.mIvIcon.clearColorFilter();
						} else {
							holder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.light_gray));
							holder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_unpressed_color));
							holder.mIvIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.light_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
						}
						// The listener receives the whole state list, not just the changed entry.
						sListener.onNewsSourceSelected(mNewsSourcesStates);
					} else {
						((CheckBox)v).setChecked(true);
						// The tap is undone by forcing the box back to checked; neither the model
						// nor the state list is touched.
						BusProvider.getInstance().post(new NeedShowProRequiredDialogEvent());
					}
				} else {
					((CheckBox)v).setChecked(true);
					((BaseActionBarActivity)mActivity).showLoginOptions();
				}
            }
		});
		return convertView;
	}

	public static class ViewHolder {
		public LinearLayout mLlNewsSourceContainer;
		public ImageView mIvIcon;
		public TextView mTvNewsSourceName;
		public CheckBox mCbNewsSource;
	}

	public void setExcludedNewsSources(ArrayList<String> excludedNewsSources) {
		mExcludedNewsSources = excludedNewsSources;
	}

	/**
	 * Returns the live list that tap handlers keep mutating.
	 */
	public ArrayList<NewsSourceState> getNewsSourcesStates() {
		return mNewsSourcesStates;
	}

}
