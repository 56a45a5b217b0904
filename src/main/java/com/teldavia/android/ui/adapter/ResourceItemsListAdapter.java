/*
 * Binds resource items to list rows showing an icon and a title. getView inflates a row or reuses
 * a recycled one, looks up its views, starts an asynchronous icon load with the shared display
 * options, and sets the title.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.model.resources.ResourceItem;

import java.util.ArrayList;

public class ResourceItemsListAdapter extends ArrayAdapter<ResourceItem> {

	private static final String TAG = ResourcesCategoriesListAdapter.class.getSimpleName();
	private Context mContext;

	/**
	 * The category drawable is shown while loading, on failure and for an empty URI. RGB_565 and
	 * power-of-two sampling keep bitmaps small, and resetViewBeforeLoading clears a recycled icon
	 * first. new Handler() binds to the thread that constructs the adapter.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_resource_category).showImageForEmptyUri(R.drawable.ic_resource_category)
				.showImageOnLoading(R.drawable.ic_resource_category).handler(new Handler()).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ResourceItemsListAdapter(Context context, int textViewResourceId, ArrayList<ResourceItem> items) {
		super(context, textViewResourceId, items);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is tagged on inflate but its fields are filled on every bind.
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.resource_list_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final ResourceItem resourceItem = getItem(position);
		// Views are looked up on each call rather than read from the holder once.
		viewHolder.mIvIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
		viewHolder.mTvResourceName = (TextView)convertView.findViewById(R.id.tv_resource_name);
		// The icon loads asynchronously, so the placeholder shows until the image arrives.
		ImageLoader.getInstance().displayImage(resourceItem.getIcon(), viewHolder.mIvIcon, displayOptions);
		viewHolder.mTvResourceName.setText(resourceItem.getTitle());
		return convertView;
	}

	/**
	 * Holds the row's icon and title views.
	 */
	public static class ViewHolder {
		public ImageView mIvIcon;
		public TextView mTvResourceName;
	}

}
