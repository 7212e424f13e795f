/*
 * Searches news by name, shows the matches in a list and opens an article when a row is tapped.
 * The Search and Try again buttons share one listener, which shows a progress dialog and starts a
 * Parse query. The query's callback refills the shared newsList that the adapter reads. It then
 * shows either the main layout or the no-connection layout and closes the dialog. With no network
 * the query reads only objects pinned in the local datastore, and an online result is pinned there
 * for later.
 */
package com.zenrerix.thoitrangvalamdep;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrerix.thoitrangvalamdep.adapter.CustomNewsListAdapter;
import com.zenrerix.thoitrangvalamdep.model.News;
import com.zenrerix.thoitrangvalamdep.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchFragment extends Fragment {
	public static String TAG = "FRAGMENT_NEWS_SEARCH";
	private ProgressDialog pDialog;
	private ListView listView;
	private CustomNewsListAdapter adapter;
	private List<News> newsList = new ArrayList<News>();
	private EditText txtSearch;
	private LinearLayout layout_main;
	private RelativeLayout layout_unconnection;
	ParseQuery<ParseObject> query;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news_search, container, false);
		// Registering lets MainActivity's back handling return from this screen to the chosen
		// section.
		MainActivity.setCurrFrag(this);

		layout_main = (LinearLayout) rootView.findViewById(R.id.layout_main);
		layout_unconnection = (RelativeLayout) rootView.findViewById(R.id.layout_unconnection);
		// The no-connection layout stays hidden until a query fails.
		layout_unconnection.setVisibility(View.GONE);
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setIndeterminate(true);
		// Cancelable, so the user can close the dialog while waiting; the query itself keeps
		// running.
		pDialog.setCancelable(true);

		txtSearch = (EditText) rootView.findViewById(R.id.txtSearch);
		View.OnClickListener search = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pDialog.show();
				makeJsonArrayRequest(txtSearch.getText().toString().trim());
			}
		};
		rootView.findViewById(R.id.btnSearch).setOnClickListener(search);
		// Try again reruns the search with whatever text is in the box at that moment.
		rootView.findViewById(R.id.btnTryAgain).setOnClickListener(search);

		listView = (ListView) rootView.findViewById(R.id.newslist);
		// The adapter is given this same list instance, so the callback's clear, add and
		// notifyDataSetChanged show the new rows. Assigning a new list to newsList would leave the
		// adapter on the old one.
		adapter = new CustomNewsListAdapter(getActivity(), newsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The activity's current section becomes the article's category, with limit
				// AppConst.NUM_NEWS_LIST and position 0. isFavorite false sends back to a
				// NewsFragment, not to the favorites list.
				MainActivity.showDetail(getActivity(), newsList.get(position), ((MainActivity) getActivity()).section,
						AppConst.NUM_NEWS_LIST, 0, false); // Back shows the section chosen
			}
		});

		setHasOptionsMenu(true);
		return rootView;
	}

	// Finds the news whose name contains the words typed
	private void makeJsonArrayRequest(String keyword) {
		query = ParseQuery.getQuery("News");
		// Substring match on the name field. For example, "số 2" matches "Tin số 2" and "Tin số
		// 20" to "Tin số 29".
		query.whereContains("name", keyword);
		// The highest index comes first, so those matches arrive as 29, 28, …, 20, 2.
		query.orderByDescending("index");
		if (!Utility.isNetworkConnected(getActivity())) {
			// Offline, only objects pinned earlier can answer the query.
			query.fromLocalDatastore();
		}
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> data, ParseException e) {
				// The fragment has been detached by the time the answer arrives, so only the
				// dialog is closed and no view is touched.
				if (getActivity() == null) {
					pDialog.dismiss();
					return;
				}
				if (e == null) {
					if (Utility.isNetworkConnected(getActivity()))
						ParseObject.pinAllInBackground(data);
					// The list is cleared first, so each search replaces the previous results
					// instead of adding to them.
					newsList.clear();
					for (ParseObject item : data) {
						News n = new News();
						// Names and descriptions may hold HTML markup; Html.fromHtml reduces them
						// to plain text.
						n.setName(Html.fromHtml(item.getString("name")).toString());
						n.setImage(item.getParseFile("image_file").getUrl());
						n.setDescription(Html.fromHtml(item.getString("description")).toString());
						// The item's date comes from the object's creation time, and its id comes
						// from the index field.
						n.setDateCre(item.getCreatedAt());
						n.setId(item.getInt("index"));
						n.setHit(item.getInt("hit"));
						newsList.add(n);
					}
					adapter.notifyDataSetChanged();
					layout_unconnection.setVisibility(View.GONE);
					layout_main.setVisibility(View.VISIBLE);
				} else {
					// On failure the old rows are kept but hidden behind the no-connection layout,
					// whose button repeats the search.
					Log.d("ParseError", "Error: " + e.getMessage());
					layout_unconnection.setVisibility(View.VISIBLE);
					layout_main.setVisibility(View.GONE);
				}
				// The dialog is closed after both success and failure.
				pDialog.dismiss();
			}
		});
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

	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog when the screen pauses. The null check covers a pause before
		// onCreateView has created it.
		if (pDialog != null)
			pDialog.dismiss();
	}
}
