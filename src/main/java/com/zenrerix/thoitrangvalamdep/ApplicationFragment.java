/*
 * Shows a grid of entries read from the Parse "Application" class, and tapping an entry opens its
 * link through an ACTION_VIEW intent. On first creation onActivityCreated posts a TYPE_DATA_LOAD
 * message from a worker thread to the handler. The handler shows the progress dialog, empties the
 * list and calls ParseRequest when the network is up or ParseOfflineRequest when it is not. Both
 * methods append to applicationList, which the adapter shares, then notify the adapter and show
 * either the main layout or the no-connection layout. The Try Again button makes the same
 * online/offline choice.
 */
package com.zenrerix.thoitrangvalamdep;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrerix.thoitrangvalamdep.adapter.CustomApplicationGridAdapter;
import com.zenrerix.thoitrangvalamdep.model.Application;
import com.zenrerix.thoitrangvalamdep.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ApplicationFragment extends Fragment {

	public static String TAG = "FRAGMENT_APPLICATION";
		
	private TextView txApplicationTitle;
	private ProgressDialog pDialog;
	private GridView gridApplication;
	private LinearLayout layout_main;
	private RelativeLayout layout_unconnection;
	private CustomApplicationGridAdapter customApplicationGridAdapter;
	/**
	 * The adapter is built on this same list, so both fetch methods only append to it and then
	 * notify. It must be cleared before each load or entries appear twice.
	 */
	private List<Application> applicationList = new ArrayList<Application>();
	private Button btnTryAgain;
	/**
	 * Reassigned by every request, so it only refers to the most recent query.
	 */
	ParseQuery<ParseObject> query;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_application,
				container, false);
		MainActivity.setCurrFrag(this);
		
		txApplicationTitle = (TextView) rootView.findViewById(R.id.txApplicationTitle);	
		txApplicationTitle.setText(getResources().getString(R.string.title_section7));
        
        // Get layout
  		layout_main = (LinearLayout) rootView.findViewById(R.id.layout_main);
  		layout_unconnection = (RelativeLayout) rootView.findViewById(R.id.layout_unconnection);
  		// Both layouts stay hidden until a fetch result decides which one to show.
  		layout_unconnection.setVisibility(View.GONE);
  		layout_main.setVisibility(View.GONE);
  		
  		// progress dialog init
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        // Cancelling only hides the dialog; the fetch keeps running and its callback still updates
        // the layouts.
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
        	@Override
            public void onCancel(DialogInterface dialog) {
        		// The dialog can be cancelled after the fragment has detached, when getActivity()
        		// is null.
        		if(getActivity() != null) {
        			Toast.makeText(getActivity(), getString(R.string.loading), Toast.LENGTH_SHORT).show();
        		}
            }
        });
       
        // Retry connect network
        btnTryAgain = (Button) rootView.findViewById(R.id.btnTryAgain);
  		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cleared before the retry because the fetch appends. The adapter is not notified
				// until the fetch ends.
				if(applicationList.size() > 0) { applicationList.clear(); }
				pDialog.show();
				if(Utility.isNetworkConnected(getActivity())) {
					ParseRequest();
				} else {
					ParseOfflineRequest();
				}
			}
		});
		
		
		// Grid setup
		if (applicationList.size() > 0) {
			applicationList.clear();
		}
		gridApplication = (GridView) rootView
				.findViewById(R.id.gridApplication);
		customApplicationGridAdapter = new CustomApplicationGridAdapter(
				getActivity(), applicationList);
		gridApplication.setAdapter(customApplicationGridAdapter);
		
		// Item Clicked
		gridApplication.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes applicationList directly, which is valid because the
				// adapter was given this same list.
				Application current_item = applicationList
				.get(position);
				
				// The stored link is parsed as a URI. If no installed activity handles it,
				// startActivity throws ActivityNotFoundException.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(current_item
				.getLink()));
				startActivity(i);
			}
		});

		// Enable options menu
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		case R.id.action_refresh:
			return true;
		default:
			break;
		}

		// Other items are left unhandled so the activity can process them.
		return false;
	}

	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Created during field initialisation, so it runs callbacks on the Looper of the thread that
	 * constructs the fragment, not on the worker thread that sends the message.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 == AppConst.TYPE_DATA_LOAD) { 
            	 pDialog.show();
            	 if(applicationList.size() > 0) {
            		 applicationList.clear();
            		 // The adapter is notified right after clearing so the grid does not keep
            		 // showing removed cells while the new fetch runs.
            		 customApplicationGridAdapter.notifyDataSetChanged();
            	 }
            	 if (Utility.isNetworkConnected(getActivity())) {
					ParseRequest();
				} else {
					ParseOfflineRequest();
				}
             }
			// Returning false passes the message on to the Handler's own handleMessage, which this
			// plain Handler leaves empty.
			return false;
		}

	});
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A load is requested only on first creation. After a state restore nothing is fetched and
		// both layouts stay hidden.
		if (savedInstanceState == null) {		   
			final Message msg = new Message();
			// Request function
			Thread mThread = new Thread() {
				@Override
				public void run() {
					msg.arg1 = AppConst.TYPE_DATA_LOAD;
					handler.sendMessage(msg);
				}
			}; mThread.start();
		}
	}
	
	private void ParseRequest() {	
		try {
			// Sorted by the "order" column with the highest value first.
			query = ParseQuery.getQuery("Application");
			query.addDescendingOrder("order");
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> applicationParseList,
						ParseException e) {
					
					// The callback can arrive after the fragment has detached. In that case only
					// the dialog is dismissed and no views are touched.
					if(getActivity() != null){
						
						if (e == null) {
							// Pin all to local database
			            	ParseObject.pinAllInBackground(applicationParseList);
							
							// Name and description pass through Html.fromHtml to strip markup, for
							// example "A &amp; B" becomes "A & B". Each row needs image, name,
							// description and link; if one is null this callback throws, and the
							// try/catch does not cover it.
							for (int i = 0; i < applicationParseList.size(); i++) {
								ParseObject item = applicationParseList.get(i);

								Application application = new Application();
								application.setName(Html.fromHtml(
										item.getString("name")).toString());
								
								application.setImage(item.getParseFile("image").getUrl());
								
								application.setDescription(Html.fromHtml(
										item.getString("description")).toString());
								application.setCategory(item
										.getString("category"));
								application.setLink(item.getString("link").toString());
								applicationList.add(application);								
							}
							Log.d("Application Size", String.valueOf(applicationParseList.size()));
							// Notified once, after the whole loop, rather than for each added
							// item.
							customApplicationGridAdapter.notifyDataSetChanged();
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
			Log.d("ParseError", "Error: " + ex.getMessage());
			layout_unconnection.setVisibility(View.VISIBLE);
			layout_main.setVisibility(View.GONE);
	        pDialog.dismiss();
	        
		}
	}
	
	/**
	 * Uses the same mapping as ParseRequest but reads only objects pinned by earlier online
	 * fetches and sets no sort, so the grid order is not based on "order".
	 */
	private void ParseOfflineRequest() {	
		try {
			query = ParseQuery.getQuery("Application");
			query.fromLocalDatastore();
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> applicationParseList,
						ParseException e) {
					
					if(getActivity() != null){
						
						// An empty local store still counts as success, so the main layout is
						// shown with an empty grid.
						if (e == null) {
							for (int i = 0; i < applicationParseList.size(); i++) {
								ParseObject item = applicationParseList.get(i);

								Application application = new Application();
								application.setName(Html.fromHtml(
										item.getString("name")).toString());
								
								application.setImage(item.getParseFile("image").getUrl());
								
								application.setDescription(Html.fromHtml(
										item.getString("description")).toString());
								application.setCategory(item
										.getString("category"));
								application.setLink(item.getString("link").toString());
								applicationList.add(application);								
							}
							Log.d("Story Size", String.valueOf(applicationParseList.size()));
							customApplicationGridAdapter.notifyDataSetChanged();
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
			Log.d("ParseError", "Error: " + ex.getMessage());
			layout_unconnection.setVisibility(View.VISIBLE);
			layout_main.setVisibility(View.GONE);
	        pDialog.dismiss();
	        
		}
	}
}
