/*
 * Shows the favorite news kept by SharedPreference in a list, reusing the news layout with a
 * favorites title and the offline notice hidden. The list is read once when the view is created.
 * The same list object backs both the adapter and the click handler, so a tapped row's position
 * indexes it directly. The section number passed to newInstance comes back from the arguments as
 * category and is forwarded with each tap.
 */
package com.zenrerix.thoitrangvalamdep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerix.thoitrangvalamdep.adapter.CustomNewsListAdapter;
import com.zenrerix.thoitrangvalamdep.model.News;
import com.zenrerix.thoitrangvalamdep.util.SharedPreference;

import java.util.List;

public class NewsFavoriteFragment extends Fragment {
	public static String TAG = "FRAGMENT_NEWS_FAVORITE";
	private static final String ARG_SECTION_NUMBER = "section_number";
	int category = 0;
	private ListView listView;
	private List<News> favoriteList;
	SharedPreference sharedPreference;

	/**
	 * Arguments survive fragment recreation, so the section number travels in the Bundle rather
	 * than in a field.
	 */
	public static NewsFavoriteFragment newInstance(int sectionNumber) {
		NewsFavoriteFragment fragment = new NewsFavoriteFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		MainActivity.setCurrFrag(this);
		category = getArguments().getInt(ARG_SECTION_NUMBER);
		((TextView) rootView.findViewById(R.id.txNewsTitle)).setText(getString(R.string.title_favorite));
		rootView.findViewById(R.id.layout_unconnection).setVisibility(View.GONE);

		sharedPreference = new SharedPreference();
		favoriteList = sharedPreference.getFavorites(getActivity());
		listView = (ListView) rootView.findViewById(R.id.newslist);
		listView.setAdapter(new CustomNewsListAdapter(getActivity(), favoriteList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Passes the tapped item together with the list size and the item's index in that
				// same list.
				MainActivity.showDetail(getActivity(), favoriteList.get(position), category,
						favoriteList.size(), position, true);
			}
		});

		// Without this call, onCreateOptionsMenu below is never invoked for this fragment.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hide unused menu items
		menu.findItem(R.id.action_refresh).setVisible(false);
		menu.findItem(R.id.action_sort_by).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_favorite).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
