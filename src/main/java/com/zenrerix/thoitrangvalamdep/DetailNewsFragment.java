/*
 * Shows one News article. The title and time come straight from the fragment arguments, a
 * JSON-encoded News in "news_class" drives the favorite star, and the body is fetched from the
 * Parse "News" class by its "index" column and shown in a WebView. onCreateView starts a thread
 * that posts TYPE_DATA_LOAD to the handler, which shows the dialog and calls makeJsonArrayRequest;
 * the Try Again button and the refresh menu item call it as well. When offline the query reads the
 * local datastore, and when online the result is pinned so it can be read offline later. Each
 * successful load increments the article's "hit" count and saves it.
 */
package com.zenrerix.thoitrangvalamdep;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrerix.thoitrangvalamdep.model.News;
import com.zenrerix.thoitrangvalamdep.util.SharedPreference;
import com.zenrerix.thoitrangvalamdep.util.Utility;

import java.util.List;

public class DetailNewsFragment extends Fragment {

	public static String TAG = "FRAGMENT_DETAIL_NEWS";
	private ProgressDialog pDialog;
	private TextView txtDetailName, txtDetailDescription, txtDetailTime;
	private WebView webViewContent;
	private LinearLayout layout_main;
	private RelativeLayout layout_unconnection;
	private Button btnTryAgain;
	private ImageView imgbtn_favorite;
	/**
	 * Matched against the "index" column. It defaults to 0 when the "news_id" argument is missing,
	 * because Bundle.getInt returns 0.
	 */
	private int id = 0;
	private int category = 0;
	/**
	 * limit and position are only read from the arguments and exposed through getters; nothing in
	 * this fragment uses them otherwise.
	 */
	private int limit = AppConst.NUM_NEWS_LIST;
	private int position = 1;
	private boolean isFavorite = false;
	ParseQuery<ParseObject> query;
	News current_item;
	SharedPreference sharedPreference;

	public int getCategory() {
		return this.category;
	}

	public void setCategory(int cat) {
		this.category = cat;
	}

	public boolean getIsFavorite() {
		return this.isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_detail_news,
				container, false);
		MainActivity.setCurrFrag(this);
		
		// Get layout
		layout_main = (LinearLayout) rootView.findViewById(R.id.layout_main);
		layout_unconnection = (RelativeLayout) rootView.findViewById(R.id.layout_unconnection);
		layout_unconnection.setVisibility(View.GONE);
		layout_main.setVisibility(View.GONE);
		
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling only hides the dialog; the running fetch still completes and updates
				// the views.
				Toast.makeText(getActivity(),
						getString(R.string.loading), Toast.LENGTH_SHORT).show();
			}
		});
		
		// Try again
		btnTryAgain = (Button)rootView.findViewById(R.id.btnTryAgain);
  		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pDialog.show();
				makeJsonArrayRequest();
				
			}
		});
		
		webViewContent = (WebView) rootView.findViewById(R.id.webViewContent);
		webViewContent.setHorizontalScrollBarEnabled(false);

		txtDetailName = (TextView) rootView.findViewById(R.id.txtDetailName);
		imgbtn_favorite = (ImageView) rootView.findViewById(R.id.imgbtn_favorite);
		txtDetailDescription = (TextView) rootView
				.findViewById(R.id.txtDetailDescription);
		txtDetailTime = (TextView) rootView.findViewById(R.id.txtDetailTime);
		
		
		// Read fragment arguments
		id = getArguments().getInt("news_id");
		category = getArguments().getInt("news_category");
		limit = getArguments().getInt("cat_limit", AppConst.NUM_NEWS_LIST);
		position = getArguments().getInt("cat_curr_position", 1);
		isFavorite = getArguments().getBoolean("is_favorite", false);
		
		Gson gson = new Gson();
		sharedPreference = new SharedPreference();
		// The favorite state comes from comparing this deserialised News with the stored
		// favorites, not from the is_favorite argument.
		current_item = gson.fromJson(getArguments().getString("news_class"), News.class);
		
		if(sharedPreference.checkFavoriteItem(getActivity(), current_item)) {
			imgbtn_favorite.setImageResource(R.drawable.ic_action_important);
			// The tag mirrors the star's state so that the click handler can toggle without
			// reading storage again.
			imgbtn_favorite.setTag("important");
		}
		else {
			imgbtn_favorite.setImageResource(R.drawable.ic_action_not_important);
			imgbtn_favorite.setTag("not_important");
		}
		
		imgbtn_favorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any tag other than "not_important" is treated as a favorite and takes the remove
				// branch.
				if(imgbtn_favorite.getTag().toString().equalsIgnoreCase("not_important")) {
					// Add to favorite
					sharedPreference.addFavorite(getActivity(), current_item);	            
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
					imgbtn_favorite.setTag("important");
					imgbtn_favorite.setImageResource(R.drawable.ic_action_important);
				}
				else {
					sharedPreference.removeFavorite(getActivity(), current_item);
					imgbtn_favorite.setTag("not_important");
					imgbtn_favorite.setImageResource(R.drawable.ic_action_not_important);
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		String strName = getArguments().getString("news_name");
		txtDetailName.setText(strName);
		txtDetailDescription.setVisibility(View.GONE);
		String strTime = getArguments().getString("news_time");
		txtDetailTime.setText(strTime);
		
		// Unlike ApplicationFragment there is no savedInstanceState check, so every view creation
		// starts a new load.
		Message msg = new Message();
		Thread mThread = new Thread() {
			@Override
			public void run() {
				msg.arg1 = AppConst.TYPE_DATA_LOAD;
				handler.sendMessage(msg);
			}
		};
		mThread.start();
		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment; only TYPE_DATA_LOAD triggers
	 * a fetch.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 == AppConst.TYPE_DATA_LOAD) {
				pDialog.show();
				makeJsonArrayRequest();
			}
			return false;
		}

	});

	public int getLimit() {
		return this.limit;
	}

	public int getPosition() {
		return this.position;
	}

	private void makeJsonArrayRequest() {
		try {
			query = ParseQuery.getQuery("News");
			query.whereEqualTo("index", id);
			// At most one article is returned. If none matches, the loop below does not run and
			// the main layout shows an empty WebView.
			query.setLimit(1);
			// Offline the query reads only objects pinned during earlier online loads.
			if(!Utility.isNetworkConnected(getActivity())) {
				query.fromLocalDatastore();
			}
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> detailParseList,
						ParseException e) {
					
					if(getActivity() != null){
						if (e == null) {
							for (int i = 0; i < detailParseList.size(); i++) {
								if(Utility.isNetworkConnected(getActivity())) {
									ParseObject.pinAllInBackground(detailParseList);
								}
								
								ParseObject item = detailParseList.get(i);	
								// This runs on every successful load, so each refresh or retry
								// raises "hit" again.
								item.increment("hit");
								item.saveInBackground();
								// Appended after the content: it fits images to the view width,
								// hides empty paragraphs and tables, disables links and shrinks h2
								// headings.
								String style = "<style>img {width:100% !important;height:auto !important} p:empty{display:none} p:empty{display:none} table{display:none} a {pointer-events:none;} h2 {font-size:1em;}</style>"; 
								webViewContent.loadData(item.getString("content")+ style, "text/html; charset=UTF-8", null);
								layout_unconnection.setVisibility(View.GONE);
								layout_main.setVisibility(View.VISIBLE);
						        pDialog.dismiss();
							}
							// Repeated after the loop so that a zero-result query also reveals the
							// layout and dismisses the dialog.
							layout_unconnection.setVisibility(View.GONE);
							layout_main.setVisibility(View.VISIBLE);
					        pDialog.dismiss();
						} else {
							Log.d("ParseError", "Error: " + e.getMessage());
							layout_unconnection.setVisibility(View.VISIBLE);
							layout_main.setVisibility(View.GONE);
					        pDialog.dismiss();	
						}
					} else {
						// Fragment is detached: only dismiss the dialog
						if( pDialog != null) {
							pDialog.dismiss();
						}
					}
				}
			});
		} catch (Exception ex) {
			layout_unconnection.setVisibility(View.VISIBLE);
			layout_main.setVisibility(View.GONE);
        	pDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hide unused menu items
		menu.findItem(R.id.action_sort_by).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_favorite).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			pDialog.show();
			makeJsonArrayRequest();
			return true;
		default:
			break;
		}

		// Other items go to the superclass, which returns false for items it does not handle.
		return super.onOptionsItemSelected(item);
	}

	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed on pause so the dialog does not stay on screen over a paused activity; a later
		// dismiss from the fetch callback then has no effect.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}
	
}
