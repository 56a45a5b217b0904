/*
 * Shows a player's news list in which an entry flagged isMoreItem acts as a load-more row: blank
 * text with a spinner, or an error message once setMoreRequestFailed(true) is called. The flag is
 * read only when a row is bound, so the load-more row changes only on its next redraw.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;

public class PlayerNewsAdapter extends BaseAdapter {

	static class NewsHolder {
		TextView tvNewsTitle;
		TextView tvNewsDescription;
		TextView tvNewsDate;
		TextView tvErrorMsg;
		ProgressBar pbLoading;
	}

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<NewsListItem> mPlayerNewsList;
	/**
	 * Picks between spinner and error message for the load-more row.
	 */
	private boolean moreRequestFailed;

	public PlayerNewsAdapter(Context context, ArrayList<NewsListItem> playerNewsList) {
		super();
		mContext = context;
		mPlayerNewsList = playerNewsList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mPlayerNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlayerNewsList.get(position);
	}

	@Override
	public long getItemId(int i) {
		// Uses the item's Id; with an empty list the id is 0.
		return mPlayerNewsList.size() > 0 ? mPlayerNewsList.get(i).Id : 0 ;
	}

	@Override
	public View getView(final int i, View view, final ViewGroup viewGroup) {

		NewsHolder holder;
		// Every entry is cast to NewsItem, so the list must hold NewsItem instances.
		final NewsItem newsItem = (NewsItem) getItem(i);

		// Views are looked up only once, when a row is inflated; reused rows take them from the
		// tag.
		if(view == null){
			holder = new NewsHolder();
			view = inflater.inflate(R.layout.player_news_list_item, null);
			holder.tvNewsTitle =  (TextView) view.findViewById(R.id.tv_news_title);
			holder.tvNewsDescription =  (TextView) view.findViewById(R.id.tv_news_description);
			holder.tvNewsDate =  (TextView) view.findViewById(R.id.news_date);
			holder.tvErrorMsg = (TextView) view.findViewById(R.id.tv_error);
			holder.pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);

		}else{
			holder = (NewsHolder) view.getTag();
		}
		// The load-more row blanks all text so a recycled news row leaves none behind.
		if(newsItem.isMoreItem){
			holder.tvNewsTitle.setText("");
			holder.tvNewsDescription.setText("");
			holder.tvNewsDate.setText("");
			if(isMoreRequestFailed()){
				holder.pbLoading.setVisibility(View.GONE);
				holder.tvErrorMsg.setVisibility(View.VISIBLE);
			}
			else{
				holder.pbLoading.setVisibility(View.VISIBLE);
				holder.tvErrorMsg.setVisibility(View.GONE);

			}
		}else{
			holder.tvNewsTitle.setText(newsItem.title);
			holder.tvNewsDescription.setText(newsItem.details);
			holder.tvNewsDate.setText(Utils.getMMMDD(newsItem.time));
			// Both indicators are hidden because a recycled view may have been the load-more row.
			holder.pbLoading.setVisibility(View.GONE);
			holder.tvErrorMsg.setVisibility(View.GONE);
		}
		// Set on every bind; for reused views it is the same holder read from the tag.
		view.setTag(holder);

		return view;
	}
	
	public boolean isMoreRequestFailed() {
		return moreRequestFailed;
	}

	public void setMoreRequestFailed(boolean moreRequestFailed) {
		this.moreRequestFailed = moreRequestFailed;
	}
}
