/*
 * Binds News items to list rows, showing name, description and formatted date. It also sets each
 * row's star icon by asking SharedPreference whether an item with the same id is stored as a
 * favorite. The adapter only reads favorites and never changes them.
 */
package com.zenrerix.thoitrangvalamdep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrerix.thoitrangvalamdep.R;
import com.zenrerix.thoitrangvalamdep.model.News;
import com.zenrerix.thoitrangvalamdep.util.SharedPreference;

import java.util.List;

public class CustomNewsListAdapter extends BaseAdapter {
	private Context context;
	private List<News> newsItems;
	private SharedPreference sharedPreference = new SharedPreference();

	public CustomNewsListAdapter(Context context, List<News> newsItems) {
		this.context = context;
		this.newsItems = newsItems;
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row_news, parent, false);
		News news = newsItems.get(position);
		((TextView) convertView.findViewById(R.id.txtName)).setText(news.getName());
		((TextView) convertView.findViewById(R.id.txtDescription)).setText(news.getDescription());
		((TextView) convertView.findViewById(R.id.txtDate)).setText(news.getDate());
		// Rows are recycled, so both branches must set the image and the tag; skipping either
		// would leave the previous item's star on this row.
		ImageView imgbtn_favorite = (ImageView) convertView.findViewById(R.id.imgbtn_favorite);
		// Each call reads and parses the whole stored favorites JSON, so the icon shows the stored
		// state at the moment the row is bound.
		if (sharedPreference.checkFavoriteItem(context, news)) {
			imgbtn_favorite.setImageResource(R.drawable.ic_action_important);
			imgbtn_favorite.setTag("important");
		} else {
			imgbtn_favorite.setImageResource(R.drawable.ic_action_not_important);
			imgbtn_favorite.setTag("not_important");
		}
		return convertView;
	}
}
