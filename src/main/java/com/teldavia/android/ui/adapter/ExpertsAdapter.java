/*
 * Binds a list of experts to rows showing rank, name, photo, prediction count and accuracy, with
 * the logged-in user's name in green. The list can be swapped with updateData. getCount and
 * getItem tolerate a null list, and getView binds nothing when getItem returns null. Each inflated
 * row keeps its child views in a ViewHolder tag so recycled rows skip the lookups.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.model.Expert;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;

public class ExpertsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Expert> mData;
	private DisplayImageOptions mOptions;
	private String mLoggedInUserName;
	private int mGreenColor;
	private int mWhiteColor;

	public ExpertsAdapter(Context context, ArrayList<Expert> data, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mOptions = options;
		// Read once here, so a login change after construction is not reflected until a new
		// adapter is made.
		mLoggedInUserName = SharedPreference.getData(context, SharedPreference.USERNAME);
		mGreenColor = context.getResources().getColor(R.color.pl_green);
		mWhiteColor = context.getResources().getColor(R.color.white);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mData != null ? mData.size() : 0;
	}

	public void updateData(ArrayList<Expert> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public Expert getItem(int position) {
		// Returns null for a null list or a position past the end, for example position 5 on a
		// 5-item list.
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.experts_item, parent, false);
			holder = new ViewHolder();
			holder.tvRank = (TextView) v.findViewById(R.id.rank);
			holder.tvUserName = (TextView) v.findViewById(R.id.user_name);
			holder.ivUserImage = (ImageView) v.findViewById(R.id.user_image);
			holder.tvTotalPredictions = (TextView) v.findViewById(R.id.predictions);
			holder.tvSeasonAccuracy = (TextView) v.findViewById(R.id.accuracy);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Expert expert = getItem(position);
		if (expert != null) {
			holder.tvRank.setText(expert.rank);
			holder.tvUserName.setText(expert.username);
			// Both branches set a color because a recycled row may still carry the green of the
			// user's own row. An empty stored username highlights no row.
			if (!TextUtils.isEmpty(mLoggedInUserName) && mLoggedInUserName.equals(expert.username)) {
				holder.tvUserName.setTextColor(mGreenColor);
			} else {
				holder.tvUserName.setTextColor(mWhiteColor);
			}
			holder.tvTotalPredictions.setText(String.valueOf(expert.totalPredictions));
			holder.tvSeasonAccuracy.setText(expert.accuracy);
			ImageLoader.getInstance().displayImage(expert.imageUrl, holder.ivUserImage, mOptions);
		}
		return v;
	}

	private class ViewHolder {
		public TextView tvRank;
		public TextView tvUserName;
		public ImageView ivUserImage;
		public TextView tvTotalPredictions;
		public TextView tvSeasonAccuracy;
	}
}
