/*
 * Pages news items as NewsItemFragment pages and lets more items be appended at the end. When the
 * last item is a "more" placeholder, appendNewsList drops it and remembers its live fragment.
 * getItemPosition then reports only that fragment as POSITION_NONE, so the pager destroys it and
 * builds the real item at that position while every other page stays. instantiateItem and
 * destroyItem keep registeredFragments in step with the pages the pager currently holds.
 */
package com.teldavia.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.fragment.NewsItemFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsItemPagerAdapter extends FragmentStatePagerAdapter {
	public static final String TAG = NewsItemPagerAdapter.class.getSimpleName();
	public static final int    ALL_NEWS      = 1;
	public static final int    FAVORITE_NEWS = 2;
	public static final int    PLAYER_NEWS   = 3;
	/**
	 * Maps position to live fragment; only pages instantiated and not yet destroyed are present.
	 */
	SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	private ArrayList<NewsListItem> newsList;
	private Map<Integer, String>         mFragmentsTags  = new HashMap<Integer, String>();
	private FragmentManager mFragmentManager;
	/**
	 * Fragment of the removed "more" item, held until the pager destroys it; destroyItem clears
	 * it.
	 */
	private Fragment mStalePlaceholder;


	public NewsItemPagerAdapter(FragmentManager fm, int pageNumber, String playerId, IPlayerLineView activity,
								ArrayList<NewsListItem> newsList) {
		super(fm);
		this.newsList = newsList;
		this.mFragmentManager = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d(TAG, "GetItem: " + newsList.get(position).ID + " | " + newsList.get(position).title);
		return NewsItemFragment.newInstance(newsList.get(position), position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object == mStalePlaceholder) {
			mStalePlaceholder = null;
		}
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Only the placeholder page is rebuilt; every other page reports unchanged, so the pager
		// keeps it.
		return object != null && object == mStalePlaceholder ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	private boolean hasMoreItem() {
		// False for a null or empty list; otherwise it reads the last item's flag.
		return !(newsList == null || newsList.size() <= 0) && newsList.get(newsList.size() - 1).isMoreItem;
	}

	public void appendNewsList(List<NewsListItem> tempList) {
		if (hasMoreItem()) {
			// Example: 10 items ending in a "more" marker plus 20 appended give 29 items. The
			// fragment at position 9 is marked stale and rebuilt for the first new item.
			mStalePlaceholder = registeredFragments.get(newsList.size() - 1);
			newsList.remove(newsList.size() - 1);
		}

		// Appended in place to the list passed to the constructor.
		for (NewsListItem news : tempList) {
			newsList.add(news);
		}
		notifyDataSetChanged();
	}

	public int getIndexById(String id) {
		int index = 0;
		// The loop does not stop at a match, so the last matching index wins. No match gives 0,
		// the same as a match on the first page. For example, ids 5, 7, 5 looked up with "5" give
		// 2.
		for (int i = 0; i < newsList.size(); i++) {
			if (String.valueOf(newsList.get(i).Id).equals(id)) {
				index = i;
			}
		}
		return index;
	}

	public Fragment getFragmentByPosition(int position) {
		String tag = mFragmentsTags.get(position);
		Log.d(TAG, "tag: " + tag);
		// Uses the fragment manager only when a tag is mapped for the position; otherwise it
		// returns the registered fragment, which is null when that page is not live.
		return tag == null ? registeredFragments.get(position) : mFragmentManager.findFragmentByTag(tag);
	}

	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}
}
