/*
 * Adapts a list of GameRangeAvailableItem objects for a spinner, showing each item's name in the
 * spinner_lines_item layout. This applies to both the closed spinner view and its drop-down rows.
 * The closed view reuses a recycled row and the ViewHolder stored in its tag, while drop-down rows
 * are inflated anew on every call. getItemById searches the same list object the adapter was
 * constructed with.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.GameRangeAvailableItem;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<GameRangeAvailableItem> {

    private final static String TAG = SpinnerAdapter.class.getSimpleName();

    private ArrayList<GameRangeAvailableItem> gameRanges;
    private Context mContext;

    public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<GameRangeAvailableItem> objects) {
        super(context, textViewResourceId, objects);
        // Holds the very list object given to the constructor, the one also handed to
        // ArrayAdapter, so getItemById searches what the adapter displays.
        this.gameRanges = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.spinner_lines_item, null);

            viewHolder = new ViewHolder();

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        GameRangeAvailableItem i = getItem(position);

        // The text view is looked up on every call, recycled rows included, and then filled with
        // the item's name.
        viewHolder.mTvSpinnerItemText = (TextView) v.findViewById(R.id.tv_spinner_item_text);
        viewHolder.mTvSpinnerItemText.setText(i.getName());

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Drop-down rows ignore convertView and inflate a fresh row each time; passing parent with
        // attachToRoot false gives the row the parent's layout params without adding it.
        convertView = vi.inflate(R.layout.spinner_lines_item, parent, false);

        TextView tvSpinnerItemText = (TextView) convertView.findViewById(R.id.tv_spinner_item_text);
        GameRangeAvailableItem obj = getItem(position);

        tvSpinnerItemText.setText(obj.getName());

        return convertView;

    }

    public static class ViewHolder {

        public TextView mTvSpinnerItemText;
    }

    /**
     * Linear search comparing each item's id with equals; returns the first match, or null when
     * the list is null or nothing matches, and a null id argument matches nothing.
     */
    public GameRangeAvailableItem getItemById(String id) {

        if (gameRanges != null) {
            for (GameRangeAvailableItem item : gameRanges) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }

        return null;
    }
}
