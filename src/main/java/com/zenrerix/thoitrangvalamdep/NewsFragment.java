/*
 * Shows a paged list of News records from the Parse backend for one category, loading more rows as
 * the user scrolls to the bottom and opening a detail screen on tap. onCreateView reads the
 * category, row count and scroll position from the arguments and wires the list, dialogs and
 * listeners; onActivityCreated then posts a message whose handler reloads the list up to that
 * position. The three query methods share the query, numRow, newsList and pDialog fields: each
 * rebuilds the category filter, applies the sort field and skip/limit, reads from the local
 * datastore when offline, and appends results to newsList in its callback. A long press toggles a
 * favorite through SharedPreference, and the options menu offers sort, search, favorites and
 * refresh.
 */
package com.zenrerix.thoitrangvalamdep;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrerix.thoitrangvalamdep.adapter.CustomNewsListAdapter;
import com.zenrerix.thoitrangvalamdep.model.News;
import com.zenrerix.thoitrangvalamdep.util.SharedPreference;
import com.zenrerix.thoitrangvalamdep.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {
	/**
	 * Tag string returned by getFragmentTag.
	 */
	public static String TAG = "FRAGMENT_NEWS";
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Argument key for the number of rows to load on the first fetch; onCreateView falls back to
	 * one page (AppConst.NUM_NEWS_LIST) when it is absent, as with the one-argument newInstance.
	 */
	private static final String ARG_SECTION_LIMIT = "section_limit";
	/**
	 * Argument key for the row to scroll to after that first fetch; it defaults to 0.
	 */
	private static final String ARG_SECTION_POSITION="section_position";
	/**
	 * Section number from the arguments; 0 to 4 pick both the title and the category filter, and
	 * any other value leaves the title empty and the query unfiltered.
	 */
	int category = 0;
	String category_title="";
	private ProgressDialog pDialog;
	//CUSTOM LISTVIEW 
	private ListView listView;
	private CustomNewsListAdapter adapter;
	private List<News> newsList = new ArrayList<News>();
	ParseQuery<ParseObject> query;
	/**
	 * Skip offset for the next page and also the count of rows requested so far; the paging
	 * methods add one page after each request, the first-load method sets it to the number of rows
	 * reloaded, and full reloads reset it to 0.
	 */
	int numRow=0;//Parse.com server
	/**
	 * Row limit for the no-argument paging request; it is reassigned to one page after every such
	 * request.
	 */
	private int limit=AppConst.NUM_NEWS_LIST; //Parse.com server
	SharedPreference sharedPreference;
	private TextView txtNewsTitle;
	private LinearLayout layout_main;
	private RelativeLayout layout_unconnection;
	private Button btnTryAgain;
	//SORT BY 
	String[] sortByArray;
	AlertDialog.Builder sortByBuilder;
	/**
	 * Index of the chosen sort option: 0 orders by the index field descending, any other value by
	 * the hit field descending.
	 */
	int orderBy=0; //0-id,1-visitor
	int currPosition=0;	
	/**
	 * Rows to load and row to select on the first fetch, taken from the arguments so the list can
	 * be rebuilt at the same place.
	 */
	int currLimit=AppConst.NUM_NEWS_LIST;
	
	/**
	 * Runs on the looper of the thread that constructed the fragment, so the background thread
	 * started in onActivityCreated can trigger UI work here; only TYPE_DATA_LOAD messages do
	 * anything.
	 */
	Handler handler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.arg1 == AppConst.TYPE_DATA_LOAD){
				pDialog.show();
				// Empties any earlier rows and refreshes the adapter first, so the reload does not
				// append to stale items.
				if(newsList.size()>0)
				{
					newsList.clear(); 
					adapter.notifyDataSetChanged();
				}
				// Reloads from the first row up to currLimit rows and then scrolls to
				// currPosition.
				makeJsonArrayRequestForBackKey(currLimit,currPosition);
				
			}
			// Returning false lets the Handler's own handleMessage also run, which does nothing by
			// default.
			return false;
		}
	});

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static NewsFragment newInstance(int sectionNumber) {
    	// Stores only the section number, so onCreateView uses one page of rows and position 0.
    	NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    public static NewsFragment newInstance(int sectionNumber,int sectionLimit,int sectionPosition) {
    	NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber); 
        args.putInt(ARG_SECTION_LIMIT, sectionLimit);
        args.putInt(ARG_SECTION_POSITION,sectionPosition);     
        fragment.setArguments(args);
        // Registers the new instance with MainActivity before it is shown; onCreateView registers
        // it again.
        MainActivity.setCurrFrag(fragment);
        return fragment;
    }

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
      
        // Set current Fragment 
        MainActivity.setCurrFrag(NewsFragment.this);
        //Lay category
        category = getArguments().getInt(ARG_SECTION_NUMBER);
        // These defaults keep the one-argument newInstance working: one page of rows and the top
        // of the list.
        currLimit= getArguments().getInt(ARG_SECTION_LIMIT,AppConst.NUM_NEWS_LIST);
		currPosition= getArguments().getInt(ARG_SECTION_POSITION,0);
        //Set News Title
        switch (category) {
		case 0:
			category_title=getString(R.string.title_section2);
			break;
		case 1:
			category_title=getString(R.string.title_section3);
			break;
		case 2:
			category_title=getString(R.string.title_section4);
			break;
		case 3:
			category_title=getString(R.string.title_section5);
			break;
		case 4:
			category_title=getString(R.string.title_section6);
			break;
		// Any section outside 0 to 4 keeps the empty default title.
		default:
			break;
		}
        txtNewsTitle=(TextView) rootView.findViewById(R.id.txNewsTitle);
        txtNewsTitle.setText(category_title);
		layout_main=(LinearLayout) rootView.findViewById(R.id.layout_main);
		layout_unconnection=(RelativeLayout) rootView.findViewById(R.id.layout_unconnection); 
		layout_unconnection.setVisibility(View.GONE);
		// Both the list and the offline panel stay hidden until the first query callback shows one
		// of them.
		layout_main.setVisibility(View.GONE);
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setIndeterminate(true);
		// Cancelling only closes the dialog and shows a toast; the running query still completes
		// and fills the list.
		pDialog.setCancelable(true);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(getActivity()!=null)
				{
					Toast.makeText(getActivity(), getString(R.string.loading),
						Toast.LENGTH_SHORT).show();
				}
			}
		});		
		btnTryAgain=(Button) rootView.findViewById(R.id.btnTryAgain);
		btnTryAgain.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {				
				// Restarts paging from offset 0 with the no-argument request, which asks for limit
				// rows.
				if(newsList.size()>0)
				{
					newsList.clear();
				}
				numRow = 0;
				pDialog.show();
                makeJsonArrayRequest();
			}
		});        
        // The fragment object and its fields can outlive its view, so a list filled earlier is
        // cleared and paging restarted when the view is rebuilt.
        if(newsList.size()>0){
			newsList.clear();
			numRow = 0;
		}
		//Load listView list news
		listView = (ListView) rootView.findViewById(R.id.newslist);
		// newsList is handed to the adapter; the query callbacks add to newsList and then call
		// notifyDataSetChanged.
		adapter = new CustomNewsListAdapter(getActivity(), newsList);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {	
				//Create fragment manage
				Bundle bundle = new Bundle();
				// Opens the detail screen for the tapped row by replacing the container fragment;
				// the transaction is not added to the back stack.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				//Get News item from current position
				News news=newsList.get(position);
				bundle.putInt("news_id",news.getId());
				bundle.putInt("news_category", category);
				bundle.putString("news_name", news.getName());
				bundle.putString("news_time", news.getDate());
				bundle.putString("news_image",news.getImage());
				bundle.putString("news_description",news.getDescription());
				// Passes the rows requested so far and the tapped row, the same two kinds of
				// values the three-argument newInstance accepts as limit and position.
				bundle.putInt("cat_limit",numRow);
				bundle.putInt("cat_curr_position", position);
				// The whole News object is also serialized with Gson as JSON under news_class.
				bundle.putString("news_class", new Gson().toJson(news));
				Fragment fragDetail = new DetailNewsFragment();
				fragDetail.setArguments(bundle);
			    ft.replace(R.id.container, fragDetail,DetailNewsFragment.TAG);
				ft.commit();		
				
		}});
		//Long click Item --> add favorite
		sharedPreference=new SharedPreference();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView button=(ImageView) view.findViewById(R.id.imgbtn_favorite);
				// The favorite icon's tag string records the current state: not_important means
				// the row is not yet a favorite, so a long press adds it, while any other tag
				// removes it; the icon and tag are then flipped to match.
				if(button.getTag().toString().equalsIgnoreCase("not_important"))
				{
					sharedPreference.addFavorite(getActivity(), newsList.get(position));
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.add_favr),
						      Toast.LENGTH_SHORT).show();
					button.setTag("important");
					button.setImageResource(R.drawable.ic_action_important);
				}
				else
				{
					sharedPreference.removeFavorite(getActivity(), newsList.get(position));
					button.setTag("not_important");
					button.setImageResource(R.drawable.ic_action_not_important);
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.remove_favr),
						      Toast.LENGTH_SHORT).show();
				}			
				// Returning true consumes the long press so the item click does not also open the
				// detail screen.
				return true;
			}
		});
		// Implement On Scroll listener
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// what is the bottom item that is visible
		          int lastInScreen = firstVisibleItem + visibleItemCount;	
		          // Loads the next page when the last row is on screen. Example with a page size
		          // of 10: after the first page numRow is 10 and 10 rows exist, so reaching row 10
		          // passes 10 <= 10 and fetches more; if the server had returned only 7 rows, 10
		          // <= 7 fails and loading stops. An empty list gives lastInScreen 0 and is
		          // skipped.
		          if(lastInScreen != 0 && lastInScreen == totalItemCount && numRow <= totalItemCount)
		          	if (!pDialog.isShowing()){
		          		pDialog.show();
		          		makeJsonArrayRequest();
		          }
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}});
		
			sortByBuilder = new AlertDialog.Builder(getActivity());
			sortByBuilder.setIcon(R.drawable.ic_action_sort_by_size);
			sortByArray = getResources().getStringArray(R.array.sort_by_array);
			sortByBuilder.setTitle(getResources().getString(R.string.action_sort_by_title))
			       .setSingleChoiceItems(sortByArray, orderBy, new DialogInterface.OnClickListener() {					       
			               @Override
						public void onClick(DialogInterface dialog, int which) {			            	 
			        		 orderBy = ((AlertDialog) dialog).getListView().getCheckedItemPosition(); 			        			 			
			              }
			           })
			       .setPositiveButton("\u0110\u1ed3ng \u00fd", new DialogInterface.OnClickListener() {
			           @Override
					public void onClick(DialogInterface dialog, int which) {
			        	   	numRow = 0;
							if(newsList.size()>0)
								newsList.clear();
							makeJsonArrayRequest(orderBy);
			           }
			       })
			       .setNegativeButton("H\u1ee7y", new DialogInterface.OnClickListener() {
			           
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
			       });
			
		// Add Menu
		setHasOptionsMenu(true);
        return rootView;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only on first creation; a restore with saved state skips the automatic reload.
		if (savedInstanceState == null) {
			final Message msg = new Message();
			// A worker thread posts the load message, so the fetch starts from the handler in a
			// later pass of the main message loop rather than inside this callback.
			Thread mThread = new Thread() {
				public void run() {
					msg.arg1 = AppConst.TYPE_DATA_LOAD;
					handler.sendMessage(msg);
				}			
			};
			mThread.start();
		}
	}
    
    //MAKE JSONARRAY REQUEST USING PARSE DATA
    private void makeJsonArrayRequest(){
    	try {
	    	// Starts from an unfiltered query on the News class, which section 0 and unknown
	    	// sections keep.
	    	query=ParseQuery.getQuery("News");
	    	List<ParseQuery<ParseObject>> queries =new ArrayList<ParseQuery<ParseObject>>();
	        switch (category) {
	        case 0:
	        	break;
	    	// Sections 1 to 3 each cover two stored category values combined with an OR query: 1
	    	// with 5, 2 with 6, 3 with 8.
	    	case 1:{ 		
	    			ParseQuery<ParseObject> catQuery1 = ParseQuery.getQuery("News");
	    			catQuery1.whereEqualTo("category", 1);
	    			ParseQuery<ParseObject> catQuery5= ParseQuery.getQuery("News");
	    			catQuery5.whereEqualTo("category", 5);
	    			queries.add(catQuery1);
	    			queries.add(catQuery5);
	    			query=ParseQuery.or(queries);
	    			break;
	    		}
	    	case 2:{
	    			ParseQuery<ParseObject> catQuery2 = ParseQuery.getQuery("News");
	    			catQuery2.whereEqualTo("category", 2);
	    			ParseQuery<ParseObject> catQuery6= ParseQuery.getQuery("News");
	    			catQuery6.whereEqualTo("category", 6);
	    			queries.add(catQuery2);
	    			queries.add(catQuery6);
	    			query=ParseQuery.or(queries);
	    			break;
	    		}
	
	    	case 3:{
	    			ParseQuery<ParseObject> catQuery3 = ParseQuery.getQuery("News");
	    			catQuery3.whereEqualTo("category", 3);
	    			ParseQuery<ParseObject> catQuery8= ParseQuery.getQuery("News");
	    			catQuery8.whereEqualTo("category", 8);
	    			queries.add(catQuery3);
	    			queries.add(catQuery8);
	    			query=ParseQuery.or(queries);
	    			break;
	    		} 
	    	// Section 4 wraps a single category query in an OR of one.
	    	case 4:{
					ParseQuery<ParseObject> catQuery4 = ParseQuery.getQuery("News");
					catQuery4.whereEqualTo("category", 4);
					queries.add(catQuery4);
					query=ParseQuery.or(queries);
					break;
				} 
			default:{
			  	    	break;
			}
		}
	    	// Descending sort: 0 puts the highest index first, any other orderBy the highest hit
	    	// count first.
	    	if(orderBy==0)
	    	{
		    	query.orderByDescending("index"); // Order by id
	    	}
	    	else query.orderByDescending("hit"); // Order by hit 
	    	// Example with a page size of 10: the first call skips 0 and moves numRow to 10, the
	    	// next skips 10 and moves it to 20. numRow grows by a page even when fewer rows come
	    	// back, which the scroll check uses to stop paging.
	    	query.setSkip(numRow); // Skip
		    query.setLimit(limit);//Limit
		    numRow+=AppConst.NUM_NEWS_LIST;
			limit=AppConst.NUM_NEWS_LIST;
			//Cached data
			if(!Utility.isNetworkConnected(getActivity())){
			 	query.fromLocalDatastore(); //get data from local cached 
		    }
		
			
		// The callback can run after the fragment has been detached, so getActivity is checked
		// before touching the views or context.
		query.findInBackground(new FindCallback<ParseObject>() {
			    @Override
			    
			    public void done(List<ParseObject> data, ParseException e) {	    
			    	// view has context ,which may be destroyed (In this case is NewsFragment). 
			        // Check if getActivity() is null
			    	if(getActivity()!=null){
				    	// On success the results are pinned while online so the offline branch can
				    	// find them later, then each row becomes a News appended after the rows
				    	// already shown.
				    	if (e == null) {	
				    		//Connected		    		
				    		if(Utility.isNetworkConnected(getActivity()))
					    		ParseObject.pinAllInBackground(data); //Necessary Cached data when connect to internet
					        for(int i=0;i<data.size();i++){
					        	ParseObject item=data.get(i);
					        	News n=new News();
					        	// Html.fromHtml turns the stored HTML name and description into
					        	// plain text for the list.
					        	n.setName(Html.fromHtml(item.getString("name")).toString());
					        	n.setImage(item.getParseFile("image_file").getUrl());
					        	n.setDescription(Html.fromHtml(item.getString("description")).toString());					        	
					        	n.setDateCre(item.getCreatedAt());
					        	// The index and hit fields read here are the same fields used for
					        	// sorting.
					        	n.setId(item.getInt("index"));
					        	n.setHit(item.getInt("hit"));					        			        	
					        	newsList.add(n);
							}    
					        adapter.notifyDataSetChanged();
							layout_unconnection.setVisibility(View.GONE);
							layout_main.setVisibility(View.VISIBLE);
							// Showing the list and dismissing the dialog also re-enables the
							// scroll trigger.
							pDialog.dismiss();
				        } else {
				        	// Any query error swaps the list for the offline panel, whose
				        	// try-again button restarts from offset 0.
				        	Log.d("ParseError", "Error: " + e.getMessage());
				        	layout_unconnection.setVisibility(View.VISIBLE);
				    		layout_main.setVisibility(View.GONE);
				    		pDialog.dismiss();				    		 
				        }
			    	}
			    	else {
			    			// When detached, only the dialog is closed and the results are
			    			// dropped.
			    			if(pDialog!=null)
			    				pDialog.dismiss();				    			
			    	}
			    	
		        	}
			});
        } catch (Exception ex) {
            // Errors thrown while building or sending the query are handled the same way as a
            // failed callback.
            Log.d("ParseError", "Error: " + ex.getMessage());
            layout_unconnection.setVisibility(View.VISIBLE);
    		layout_main.setVisibility(View.GONE);
    		pDialog.dismiss();
        }
        
    }   
    
    
 
    
    //MAKE JSONARRAY REQUEST USING PARSE DATA ---> USING THIS METHOD TO SORT BY 
    private void makeJsonArrayRequest(int order){
    	// Same request as the no-argument version but sorted by the given order, and it does not
    	// reassign limit afterwards; the sort dialog calls it after resetting numRow and clearing
    	// the list.
    	try {
	    	query=ParseQuery.getQuery("News");
	    	List<ParseQuery<ParseObject>> queries =new ArrayList<ParseQuery<ParseObject>>();
	        switch (category) {
	        case 0:
	        	break;
	    	case 1:{ 		
	    			ParseQuery<ParseObject> catQuery1 = ParseQuery.getQuery("News");
	    			catQuery1.whereEqualTo("category", 1);
	    			ParseQuery<ParseObject> catQuery5= ParseQuery.getQuery("News");
	    			catQuery5.whereEqualTo("category", 5);
	    			queries.add(catQuery1);
	    			queries.add(catQuery5);
	    			query=ParseQuery.or(queries);
	    			break;
	    		}
	    	case 2:{
	    			ParseQuery<ParseObject> catQuery2 = ParseQuery.getQuery("News");
	    			catQuery2.whereEqualTo("category", 2);
	    			ParseQuery<ParseObject> catQuery6= ParseQuery.getQuery("News");
	    			catQuery6.whereEqualTo("category", 6);
	    			queries.add(catQuery2);
	    			queries.add(catQuery6);
	    			query=ParseQuery.or(queries);
	    			break;
	    		}
	
	    	case 3:{
	    			ParseQuery<ParseObject> catQuery3 = ParseQuery.getQuery("News");
	    			catQuery3.whereEqualTo("category", 3);
	    			ParseQuery<ParseObject> catQuery8= ParseQuery.getQuery("News");
	    			catQuery8.whereEqualTo("category", 8);
	    			queries.add(catQuery3);
	    			queries.add(catQuery8);
	    			query=ParseQuery.or(queries);
	    			break;
	    		} 
	    	case 4:{
					ParseQuery<ParseObject> catQuery4 = ParseQuery.getQuery("News");
					catQuery4.whereEqualTo("category", 4);
					queries.add(catQuery4);
					query=ParseQuery.or(queries);
					break;
				} 
			default:{
			  	    	break;
			}
		}
	    	if(order==0)
	    	{
		    	query.orderByDescending("index"); // Order by id
	    	}
	    	else query.orderByDescending("hit"); // Order by hit 
	    	query.setSkip(numRow); // Skip
		    query.setLimit(limit);//Limit
		    // Advances the offset by a page so the scroll listener can continue from here.
		    numRow+=AppConst.NUM_NEWS_LIST;		   	    	
			//Cached data
			if(!Utility.isNetworkConnected(getActivity())){
			 	query.fromLocalDatastore(); //get data from local cached 
		    }
		query.findInBackground(new FindCallback<ParseObject>() {
			    @Override
			    
			    public void done(List<ParseObject> data, ParseException e) {	    
			    	// view has context ,which may be destroyed (In this case is NewsFragment). 
			        // Check if getActivity() is null
			    	if(getActivity()!=null){
				    	if (e == null) {	
				    		//Connected		    		
				    		if(Utility.isNetworkConnected(getActivity()))
					    		ParseObject.pinAllInBackground(data); //Necessary Cached data when connect to internet
					        for(int i=0;i<data.size();i++){
					        	ParseObject item=data.get(i);
					        	News n=new News();
					        	n.setName(Html.fromHtml(item.getString("name")).toString());
					        	n.setImage(item.getParseFile("image_file").getUrl());
					        	n.setDescription(Html.fromHtml(item.getString("description")).toString());					        	
					        	n.setDateCre(item.getCreatedAt());
					        	n.setId(item.getInt("index"));
					        	n.setHit(item.getInt("hit"));					        			        	
					        	newsList.add(n);
							}    
					        adapter.notifyDataSetChanged();
							layout_unconnection.setVisibility(View.GONE);
							layout_main.setVisibility(View.VISIBLE);
							pDialog.dismiss();
				        } else {
				        	Log.d("ParseError", "Error: " + e.getMessage());
				        	layout_unconnection.setVisibility(View.VISIBLE);
				    		layout_main.setVisibility(View.GONE);
				    		pDialog.dismiss();				    		 
				        }
			    	}
			    	else {
			    			if(pDialog!=null)
			    				pDialog.dismiss();				    			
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
     * Rebuilds the list in one query from the first row: backLimit rows are fetched and numRow is
     * set to backLimit, so later scroll paging continues right after them, then the view jumps to
     * position.
     */
    private void makeJsonArrayRequestForBackKey(int backLimit,final int position){
    	try {
	    	query=ParseQuery.getQuery("News");
	    	List<ParseQuery<ParseObject>> queries =new ArrayList<ParseQuery<ParseObject>>();
	        switch (category) {
	        case 0:
	        	break;
	    	case 1:{ 		
	    			ParseQuery<ParseObject> catQuery1 = ParseQuery.getQuery("News");
	    			catQuery1.whereEqualTo("category", 1);
	    			ParseQuery<ParseObject> catQuery5= ParseQuery.getQuery("News");
	    			catQuery5.whereEqualTo("category", 5);
	    			queries.add(catQuery1);
	    			queries.add(catQuery5);
	    			query=ParseQuery.or(queries);
	    			break;
	    		}
	    	case 2:{
	    			ParseQuery<ParseObject> catQuery2 = ParseQuery.getQuery("News");
	    			catQuery2.whereEqualTo("category", 2);
	    			ParseQuery<ParseObject> catQuery6= ParseQuery.getQuery("News");
	    			catQuery6.whereEqualTo("category", 6);
	    			queries.add(catQuery2);
	    			queries.add(catQuery6);
	    			query=ParseQuery.or(queries);
	    			break;
	    		}
	
	    	case 3:{
	    			ParseQuery<ParseObject> catQuery3 = ParseQuery.getQuery("News");
	    			catQuery3.whereEqualTo("category", 3);
	    			ParseQuery<ParseObject> catQuery8= ParseQuery.getQuery("News");
	    			catQuery8.whereEqualTo("category", 8);
	    			queries.add(catQuery3);
	    			queries.add(catQuery8);
	    			query=ParseQuery.or(queries);
	    			break;
	    		} 
	    	case 4:{
					ParseQuery<ParseObject> catQuery4 = ParseQuery.getQuery("News");
					catQuery4.whereEqualTo("category", 4);
					queries.add(catQuery4);
					query=ParseQuery.or(queries);
					break;
				} 
			default:{
			  	    	break;
			}
		}
	    	if(orderBy==0)
	    	{
		    	query.orderByDescending("index"); // Order by id
	    	}
	    	else query.orderByDescending("hit"); // Order by hit 
	    	// Starts at row 0 and fetches backLimit rows in one request; for example backLimit 30
	    	// with position 25 asks for rows 0 to 29 and sets numRow to 30.
	    	query.setSkip(0); // Skip
		    query.setLimit(backLimit);//Limit
		    //Backup number
		    numRow=backLimit;
			//Cached data
			if(!Utility.isNetworkConnected(getActivity())){
			 	query.fromLocalDatastore(); //get data from local cached 
		    }
		
			
		query.findInBackground(new FindCallback<ParseObject>() {
			    @Override
			    
			    public void done(List<ParseObject> data, ParseException e) {	    
			    	// Results arriving after detach are dropped.
			    	if(getActivity()==null) return; // fragment detached
			    	if (e == null) {	
			    		//Connected		    		
			    		if(Utility.isNetworkConnected(getActivity()))
				    		ParseObject.pinAllInBackground(data); //Necessary Cached data when connect to internet
				        for(int i=0;i<data.size();i++){
				        	ParseObject item=data.get(i);
				        	News n=new News();
				        	n.setName(Html.fromHtml(item.getString("name")).toString());
				        	n.setImage(item.getParseFile("image_file").getUrl());
				        	n.setDescription(Html.fromHtml(item.getString("description")).toString());					        	
				        	n.setDateCre(item.getCreatedAt());
				        	n.setId(item.getInt("index"));
				        	n.setHit(item.getInt("hit"));					        			        	
				        	newsList.add(n);
						}    
				        // The selection is applied only when position names a loaded row, e.g.
				        // position 25 needs at least 26 rows; otherwise the list stays at the top.
				        if(newsList.size()>position){
				        	listView.setSelection(position);
							listView.requestFocus();
						}
				        adapter.notifyDataSetChanged();
						layout_unconnection.setVisibility(View.GONE);
						layout_main.setVisibility(View.VISIBLE);
						pDialog.dismiss();
			        } else {
			        	Log.d("ParseError", "Error: " + e.getMessage());
			        	layout_unconnection.setVisibility(View.VISIBLE);
			    		layout_main.setVisibility(View.GONE);
			    		pDialog.dismiss();				    		 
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

    // Implement Menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Makes the search and favorite actions visible while this fragment is shown.
		menu.findItem(R.id.action_search).setVisible(true);
		menu.findItem(R.id.action_favorite).setVisible(true);		
		super.onCreateOptionsMenu(menu, inflater);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id= item.getItemId(); 
		switch (id) {
		// The dialog opens with the current orderBy checked; picking an option updates orderBy at
		// once, even if the dialog is then cancelled, and only the positive button reloads with
		// it.
		case R.id.action_sort_by:
			// Sort by action button
			sortByBuilder = new AlertDialog.Builder(getActivity());
			sortByBuilder.setIcon(R.drawable.ic_action_sort_by_size);
			sortByArray = getResources().getStringArray(R.array.sort_by_array);
			sortByBuilder.setTitle(getResources().getString(R.string.action_sort_by_title))
			       .setSingleChoiceItems(sortByArray, orderBy, new DialogInterface.OnClickListener() {					       
			               @Override
						public void onClick(DialogInterface dialog, int which) {			            	 
			        		 orderBy = ((AlertDialog) dialog).getListView().getCheckedItemPosition(); 			        			 			
			              }
			           })
			       .setPositiveButton("\u0110\u1ed3ng \u00fd", new DialogInterface.OnClickListener() {
			           @Override
					public void onClick(DialogInterface dialog, int which) {
			        	    // Restarts from offset 0 with an empty list so the new order begins at
			        	    // the top instead of being appended to rows in the old order.
			        	    numRow = 0;
							if(newsList.size()>0)
								newsList.clear();
							adapter.notifyDataSetChanged();
							makeJsonArrayRequest(orderBy);
			           }
			       })
			       .setNegativeButton("H\u1ee7y", new DialogInterface.OnClickListener() {
			           
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
			       });
			AlertDialog sortByAlert=sortByBuilder.create();
			sortByAlert.show();
			
			
			return true;
		case R.id.action_search:
			// Search and favorites replace this fragment in the container, without a back-stack
			// entry.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragSearch= new NewsSearchFragment();
			ft.replace(R.id.container, fragSearch,NewsSearchFragment.TAG);
			ft.commit();
			return true;
            case R.id.action_favorite:
			FragmentManager fm2 = getActivity().getSupportFragmentManager();
			FragmentTransaction ft2 = fm2.beginTransaction();
			Fragment fragFavorite= NewsFavoriteFragment.newInstance(0);
			ft2.replace(R.id.container, fragFavorite,NewsFavoriteFragment.TAG);
			ft2.commit();
			return true;
		    case R.id.action_refresh:
		    	// Refresh resets the offset, empties the list on screen and fetches the first page
		    	// again.
		    	numRow = 0;
		    	if(newsList.size()>0)		    
		    		newsList.clear(); // Clear data of listview
		    	adapter.notifyDataSetChanged();
		    	pDialog.show();
	            makeJsonArrayRequest();
		    	return true;
		default:
			break;
		}
		// Unhandled items fall through to the default handling.
		return super.onOptionsItemSelected(item); 
	}
	

	public String getFragmentTag(){
		return TAG;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the progress dialog when the fragment pauses, so it does not stay on screen after
		// leaving.
		if(pDialog!=null)
			pDialog.dismiss();
	}
	
}
