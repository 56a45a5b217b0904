/*
 * Binds prediction lines to rows. Each row shows the ranked player with team, opponent and photo,
 * the line name with its predicted and actual values, and, when the line has one, the expert
 * behind it with prediction count and accuracy. Tapping the underlined player name or the expert
 * name opens that profile through Utils.openUserProfile. The logged-in user's id, read once at
 * construction, decides whether the expert block gets a dark gray background. Rows are recycled
 * through a ViewHolder tag, and the data list can be swapped with updateData.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.model.Lines;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;

public class LinesAdapter extends BaseAdapter {
	private static final String LOG_TAG = LinesAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Lines> mData;
	private DisplayImageOptions mOptions;
	private String mUserId;

	public LinesAdapter(Context context, ArrayList<Lines> data, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mOptions = options;
		// Compared with each expert id in getView; read once, so a later login is not seen by this
		// adapter.
		mUserId = SharedPreference.getData(context, SharedPreference.USER_ID);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	public void updateData(ArrayList<Lines> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public Lines getItem(int position) {
		// Null for a null list or an out-of-range position, in which case getView leaves the row
		// unbound.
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
			v = mInflater.inflate(R.layout.lines_item, parent, false);
			holder = new ViewHolder();
			holder.tvRank = (TextView) v.findViewById(R.id.rank);
			holder.tvPlayerName = (TextView) v.findViewById(R.id.player_name);
			holder.tvPlayerTeam = (TextView) v.findViewById(R.id.player_team);
			holder.tvOpponent = (TextView) v.findViewById(R.id.opponent);
			holder.ivPlayerImage = (ImageView) v.findViewById(R.id.player_image);
			holder.tvAccuracyLeader = (TextView) v.findViewById(R.id.accuracy_player);
			holder.tvTotalPredictions = (TextView) v.findViewById(R.id.total_prediction);
			holder.tvSeasonAccuracy = (TextView) v.findViewById(R.id.season_accuracy);
			holder.tvActual = (TextView) v.findViewById(R.id.actual);
			holder.tvLineName = (TextView) v.findViewById(R.id.line_name);
			holder.tvLine = (TextView) v.findViewById(R.id.line);
			holder.vgExpertArea = (ViewGroup) v.findViewById(R.id.expert_area);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final Lines lines = getItem(position);
		if (lines != null) {
			holder.tvRank.setText(lines.rank);
			// Html.fromHtml turns the underline markup into spans, giving the name a link-like
			// look; tapping it opens the player's profile, as set below.
			String nameText = "<u>" + lines.player.name + "</u>";
			holder.tvPlayerName.setText(Html.fromHtml(nameText), TextView.BufferType.SPANNABLE);
			holder.tvPlayerTeam.setText(lines.player.team);
			holder.tvOpponent.setText(lines.opponent);
			// Logs the image URL at debug level on every bind.
			Log.d(LOG_TAG, "imgURL: " + lines.player.imageUrl);
			ImageLoader.getInstance().displayImage(lines.player.imageUrl, holder.ivPlayerImage, mOptions);
			// A line without an expert hides the whole expert area with GONE, so the area takes no
			// space in the row.
			if (lines.expert != null) {
				holder.vgExpertArea.setVisibility(View.VISIBLE);
				holder.tvAccuracyLeader.setText(lines.expert.username);
				// A new listener is set on every bind so a recycled row opens the profile for the
				// line it now shows, not the one it first showed.
				holder.tvAccuracyLeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.openUserProfile(mContext, String.valueOf(lines.expert.id));
					}
				});
				holder.tvTotalPredictions.setText(String.valueOf(lines.expert.totalPredictions));
				holder.tvSeasonAccuracy.setText(lines.expert.accuracy);
				// Resource 0 removes the background, clearing a highlight that a recycled row may
				// keep from the user's own line.
				holder.vgExpertArea.setBackgroundResource(lines.expert.id.equals(mUserId) ? R.color.dark_gray : 0);
			} else {
				holder.vgExpertArea.setVisibility(View.GONE);
			}

			holder.tvActual.setText(lines.line.actual);
			holder.tvLineName.setText(lines.line.name);
			holder.tvLine.setText(lines.line.predicted);
			// Passes the player's name along with the id, while the expert link passes only the
			// id.
			holder.tvPlayerName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openUserProfile(mContext, String.valueOf(lines.player.id), lines.player.name);
				}
			});
		}

		return v;
	}

	private static class ViewHolder {
		public TextView tvRank;
		public TextView tvPlayerName;
		public TextView tvPlayerTeam;
		public TextView tvOpponent;
		public ImageView ivPlayerImage;
		public TextView tvAccuracyLeader;
		public TextView tvTotalPredictions;
		public TextView tvSeasonAccuracy;
		public TextView tvActual;
		public TextView tvLineName;
		public TextView tvLine;
		public ViewGroup vgExpertArea;
	}
}
