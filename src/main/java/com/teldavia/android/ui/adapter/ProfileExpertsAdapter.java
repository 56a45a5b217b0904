/*
 * Lists experts on a player profile, each with a full name, prediction count and an accuracy value
 * shown in a ProgressTextView; tapping a row opens PlayerProfileItemActivity for that expert. The
 * constructor copies the given list, while updateData swaps in a new list by reference and
 * triggers a redraw. The last row hides its separator.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.R;
import com.teldavia.android.model.profile.PlayerExpertise;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.view.ProgressTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile experts adapter
 *
 *
 */
public class ProfileExpertsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<PlayerExpertise> mData;

    public ProfileExpertsAdapter(Context context, List<PlayerExpertise> data) {
        mInflater = LayoutInflater.from(context);
        // Copied, so later changes to the caller's list do not reach the adapter until updateData.
        mData = new ArrayList<>(data);
    }

    @Override
    public int getCount() {
        // mData is null only after updateData(null), which gives an empty list.
        return mData != null ? mData.size() : 0;
    }

    public void updateData(ArrayList<PlayerExpertise> data) {
        // Unlike the constructor, the list is kept by reference, so caller changes show on the
        // next redraw.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public PlayerExpertise getItem(int position) {
        // Positions past the end return null, and getView then leaves the row as it was.
        return mData != null && mData.size() > position ?
                mData.get(position) : null;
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
            // Inflating against the parent without attaching applies the row's layout params.
            v = mInflater.inflate(R.layout.profile_experts_item, parent, false);
            holder = new ViewHolder();
            holder.tvAccuracyPercent = (ProgressTextView) v.findViewById(R.id.accuracy_percents);
            holder.tvPrediction = (TextView) v.findViewById(R.id.prediction);
            holder.separator = v.findViewById(R.id.separator);
            holder.tvUserName = (TextView) v.findViewById(R.id.user_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final PlayerExpertise expert = getItem(position);
        // For a null expert the row keeps whatever a recycled view last showed, including its
        // click listener.
        if (expert != null) {
            // Everything but digits and the decimal point is stripped before parsing, so "72%"
            // becomes 72 and "87.5%" rounds to 88. Text with no digits, or no text, shows 0.
            if (!TextUtils.isEmpty(expert.predictionAccuracy)) {
                int predictionAccuracyInteger = 0;
                try {
                    predictionAccuracyInteger = (int) Math.round(Double.parseDouble(
                            expert.predictionAccuracy.replaceAll("[^\\d.]+", "")));
                } catch (NumberFormatException ex) {
                    // Text that still fails parsing, such as "1.2.3", is logged and shown as 0.
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                }
                holder.tvAccuracyPercent.setValue(predictionAccuracyInteger);
            } else {
                holder.tvAccuracyPercent.setValue(0);
            }
            holder.tvPrediction.setText(String.valueOf(expert.predictionCount));
            holder.tvUserName.setText(expert.firstName + " " + expert.lastName);

            // Example: with three experts only position 2 hides its separator; the others must set
            // it visible again because rows are recycled.
            if (position == mData.size() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }

            // Set again on every bind so a recycled row opens the expert now shown in it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PlayerProfileItemActivity.class);
                    // The expert's id and full name are sent as extras under these keys.
                    intent.putExtra("SELECTED_PLAYER_ITEM", expert.id);
                    intent.putExtra("SELECTED_PLAYER_NAME", expert.firstName + " " + expert.lastName);
                    v.getContext().startActivity(intent);
                }
            });
        }
        return v;
    }

    private class ViewHolder {
        public View separator;
        public TextView tvUserName;
        public TextView tvPrediction;
        public ProgressTextView tvAccuracyPercent;
    }
}
