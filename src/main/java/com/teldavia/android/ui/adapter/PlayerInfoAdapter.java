/*
 * Lists players by name and position and supports fast scrolling through the SectionIndexer
 * sections "#" and A–Z. After each row is laid out, a one-shot layout listener narrows the name so
 * name and position fit side by side. getPositionForSection scans the players by the first letter
 * of each name's last word, falling back to earlier sections when a section has no match.
 */
package com.teldavia.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.R;
import com.teldavia.android.model.player.Player;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParserError")
public class PlayerInfoAdapter extends ArrayAdapter<Player> implements SectionIndexer {

	private static final String TAG = PlayerInfoAdapter.class.getSimpleName();

	/**
	 * Set to the same list as items in the constructor.
	 */
	private ArrayList<Player> originalItems;
	private final Object mLock = new Object();
	private Context mCurrentContext;
	/**
	 * Section 0, "#", matches last names starting with a digit; sections 1 to 26 match the
	 * uppercase letters.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private List<Player> items;

	public PlayerInfoAdapter(Context context, int textViewResourceId, ArrayList<Player> objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		this.originalItems = objects;
		mCurrentContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)mCurrentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.player_list_item, null);
			holder = new ViewHolder();
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		// A position past the end returns the row without binding any data.
		if (items == null || position + 1 > items.size()) {
			return v;
		}

		final Player player = items.get(position);

		holder.name = (TextView)v.findViewById(R.id.text1);
		holder.position = (TextView)v.findViewById(R.id.text2);

		if (holder.name != null) {
			holder.name.setText(player.getName());
		}
		if (holder.position != null) {
			holder.position.setText(player.getPosition());
		}

		final View view = v;
		ViewTreeObserver vto = view.getViewTreeObserver();
		// Widths are only known after layout, so they are read in this listener, which removes
		// itself on its first call so it runs once per bind.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				//containerWidth
				int cw = view.getWidth();
				TextView firstTextView = (TextView) view.findViewById(R.id.text1);
				TextView secondTextView = (TextView)view.findViewById(R.id.text2);
				//1stwidth
				int w1 = firstTextView.getWidth();
				//2ndwidth
				int w2 = secondTextView.getWidth();
				// Example: container 300, name 220, position 120 gives 340 > 300, so the name is
				// narrowed to 180.
				if (cw < (w1 + w2)) {
					firstTextView.setWidth(cw - w2);
				}
			}
		});

		return v;
	}

	@Override
	public int getPositionForSection(int section) {
		String indexOn;
		int i = section;
		while (i >= 0) {
			try {
				for (int j = 0; j < getCount(); j++) {
					Player player = getItem(j);
					String[] items = player.getName().split(" ");
					indexOn = items[items.length - 1];
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (String.valueOf(indexOn.charAt(0)).equals(String.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (String.valueOf(indexOn.charAt(0)).equals(String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			} catch (NullPointerException e) {
				// A null name ends the whole search, so the method returns 0.
				Crashlytics.logException(e);
				e.printStackTrace();
				break;
			}
			i--;
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView position;
	}
}
