/*
 * Feeds a spinner of position names from one layout: the closed spinner shows each item's key and
 * the open drop-down shows its value. getView and getDropDownView both go through getCustomView,
 * which reuses a passed row or inflates a new one.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.LinesData;

import java.util.ArrayList;

public class LinesExpertsSpinnerAdapter extends ArrayAdapter<LinesData.PositionName> {
	private Context mContext;
	/**
	 * The same list handed to the superclass; getCustomView indexes it directly, so position must
	 * be within its size.
	 */
	private ArrayList<LinesData.PositionName> objects;


	public LinesExpertsSpinnerAdapter(Context context, int resource, ArrayList<LinesData.PositionName> objects) {
		super(context, resource, objects);
		mContext = context;
		this.objects = objects;
	}


	private View getCustomView(int position, View convertView, ViewGroup parent, boolean isForDropDown) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.spinner_lines_item, parent, false);
		}

		LinesData.PositionName item = objects.get(position);
		// A null entry leaves the row's text as it was, so a recycled row keeps its earlier label.
		if (item != null) {
			TextView tvText = (TextView) row.findViewById(R.id.tv_spinner_item_text);
			if (isForDropDown) {
				tvText.setText(item.value);
			} else {
				tvText.setText(item.key);
			}
		}
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent, false);
	}
}
