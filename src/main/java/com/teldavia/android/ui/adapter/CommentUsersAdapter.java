/*
 * Lists comment users as rows with a circular avatar and a username, binding each CommentUser from
 * the ArrayAdapter's own list. Rows are recycled through a ViewHolder stored as the view's tag.
 * Avatars load asynchronously through the shared ImageLoader, all with one set of display options.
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
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;

import java.util.ArrayList;

public class CommentUsersAdapter extends ArrayAdapter<CommentUser> {
	private static final String TAG = CommentUsersAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Built once per adapter. The no-image drawable is shown while loading, on failure and for an
	 * empty URL. resetViewBeforeLoading clears a recycled row's old avatar before the new one
	 * arrives. RGB_565 uses two bytes per pixel instead of four. The Handler is bound to the
	 * looper of the thread that constructs the adapter.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
	        .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .showImageOnFail(R.drawable.ic_user_no_image)
	        .showImageForEmptyUri(R.drawable.ic_user_no_image)
	        .showImageOnLoading(R.drawable.ic_user_no_image)
	        .handler(new Handler()).bitmapConfig(Bitmap.Config.RGB_565)
	        .displayer(new CircleBitmapDisplayer()).build();

	public CommentUsersAdapter(Context context,int textViewResourceId, ArrayList<CommentUser> items) {
		super(context, textViewResourceId, items);
		this.mContext = context;
	}

	public static class ViewHolder {
		public ImageView mIvUserAvatar;
		public TextView  mTvUsername;
	}

	/**
	 * Use previously created view if it's possible
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.comment_user_item, null);
			viewHolder = new ViewHolder();
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		final CommentUser commentUser = getItem(position);
		// The holder's views are looked up again on every bind, whether the row was just inflated
		// or recycled.
		viewHolder.mIvUserAvatar = (ImageView) v.findViewById(R.id.iv_user_avatar);
		viewHolder.mTvUsername = (TextView) v.findViewById(R.id.tv_username);
		ImageLoader.getInstance().displayImage(commentUser.getUserAvatar(),viewHolder.mIvUserAvatar,displayOptions);
		viewHolder.mTvUsername.setText(commentUser.getUsername());
		return v;
	}
}
