/*
 * Binds resource categories to list rows showing an icon, the category title and how many
 * resources the category holds. getView inflates a row or reuses a recycled one, looks up its
 * views, starts an asynchronous icon load with the shared display options, and fills both text
 * fields.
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
import com.teldavia.android.model.resources.ResourcesCategory;

import java.util.ArrayList;

public class ResourcesCategoriesListAdapter extends ArrayAdapter<ResourcesCategory> {

	private static final String TAG = ResourcesCategoriesListAdapter.class.getSimpleName();
	private Context mContext;

	/**
	 * The category drawable is shown while loading, on failure and for an empty URI;
	 * resetViewBeforeLoading keeps a recycled row from showing another category's icon. RGB_565
	 * with power-of-two sampling keeps bitmaps small, and new Handler() binds to the constructing
	 * thread.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_resource_category).showImageForEmptyUri(R.drawable.ic_resource_category)
		.showImageOnLoading(R.drawable.ic_resource_category).handler(new Handler()).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ResourcesCategoriesListAdapter(Context context, int textViewResourceId, ArrayList<ResourcesCategory> items) {
		super(context, textViewResourceId, items);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is tagged on inflate, but its fields are filled on every bind.
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.resource_category_list_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final ResourcesCategory resourcesCategory = getItem(position);
		// Views are looked up again on each call.
		viewHolder.mIvIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
		viewHolder.mTvCategoryTitle = (TextView)convertView.findViewById(R.id.tv_category_title);
		viewHolder.mTvResourcesCount = (TextView)convertView.findViewById(R.id.tv_resources_count);
		ImageLoader.getInstance().displayImage(resourcesCategory.getIcon(), viewHolder.mIvIcon, displayOptions);
		viewHolder.mTvCategoryTitle.setText(resourcesCategory.getCategory());
		// The count is the size of the category's item list, which must be non-null; a category
		// with four items shows "4". String.valueOf is needed because setText(int) would be read
		// as a resource id.
		viewHolder.mTvResourcesCount.setText(String.valueOf(resourcesCategory.getResourceItems().size()));
		return convertView;
	}

	/**
	 * Holds the row's icon, title and count views.
	 */
	public static class ViewHolder {
		public ImageView mIvIcon;
		public TextView mTvCategoryTitle;
		public TextView mTvResourcesCount;
	}

}
