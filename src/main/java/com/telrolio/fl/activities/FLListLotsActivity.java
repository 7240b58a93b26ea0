/*
 * Shows lot search results passed in through the intent, lets the user open a lot or call the
 * sales or records number, and loads more results page by page. onCreate reads the extras with
 * loadBundle, wraps the results in an FLLotAdapter and wires the listeners. When the list is
 * scrolled to its end, refreshList starts a downloader for the next page, and the downloader
 * reports back through onNetworkCallComplete, which appends the rows and allows the next fetch.
 * Paging stops for good once a page comes back shorter than MAX_RESULTS. If an opened lot finishes
 * with RESULT_OK, this screen also finishes with RESULT_OK.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.activities.AboutActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.fl.data.FLLot;
import com.telrolio.fl.data.FLLotAdapter;
import com.telrolio.fl.data.FLSearchLotDecsDownloader;
import com.telrolio.fl.data.FLSearchLotLocDownloader;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLListLotsActivity extends Activity implements OnClickListener, OnKeyListener,NetworkCallListener
{

	private String querystringloc;
	/**
	 * refreshList chooses the request by this field: when it is null the location query in
	 * querystringloc is paged, otherwise this name query is.
	 */
	private String querystring;

	private String phonesales;
	private String phonerecords;
	/**
	 * Initial results from the "searchresults" extra; the adapter is built over this list and
	 * later pages are added to it through the adapter.
	 */
	private ArrayList<FLLot> plots;
	private ListView plotsList;
	private FLLotAdapter dataSource;


	final private int MENU_ITEM_OPTIONS=0;
	final private int MENU_ITEM_ABOUT=1;

	/**
	 * Expected page size: a page with fewer rows than this is taken as the last one.
	 */
	final private int MAX_RESULTS = 50;
	/**
	 * Page 1 is the result set handed in, so refreshList increments before its first request and
	 * asks for page 2.
	 */
	private int currentpage = 1; //start at page 1

	/**
	 * Set when a short page arrives, either the initial one or a fetched one; once set,
	 * refreshList does nothing.
	 */
	private boolean endofresults = false;
	/**
	 * True while a page request is in flight; onScroll fires many times at the list end, and this
	 * keeps them from starting duplicate downloads.
	 */
	private boolean refreshing = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein,R.anim.activityfadeout);
		setContentView(R.layout.activity_fl_list);

		loadBundle();

		Typeface tfLight = Typeface.createFromAsset(
				getAssets(), "fonts/robotolight.ttf");

		dataSource = new FLLotAdapter(this, R.layout.row_fl_lot, plots);	
		plotsList = (ListView) findViewById(R.id.search_results);
		plotsList.setOnScrollListener(null);
		plotsList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				FLLot plot = dataSource.getItem(position);
				Log.i("FLListLotsActivity", "Loading FLLotActivity. With FLLot object: " + plot);
				if(plot != null) {
					// Must match the value checked in onActivityResult so a finished lot screen is
					// recognised.
					final int REQUEST_CODE = 123;

					Intent intent = new Intent(getApplicationContext(),FLLotActivity.class);
					intent.putExtra("phonesales", phonesales);
					intent.putExtra("phonerecords", phonerecords);
					intent.putExtra("plot", plot);
					startActivityForResult(intent,REQUEST_CODE);
				}
			}
		});
		plotsList.setAdapter(dataSource);
		plotsList.setOnScrollListener(new OnScrollListener()
		{
			// load the next page once the list is scrolled to its end
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// True only when the last row is on screen: with 50 rows and 10 visible, it holds
				// when the first visible index is 40. A list that fits on screen also matches (0
				// == 5 - 5), but such a list has fewer than MAX_RESULTS rows, so endofresults
				// already blocks the fetch.
				if(firstVisibleItem == totalItemCount - visibleItemCount)
				{
					refreshList();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
		});

		makeNav();

		Button btnSearch = (Button) findViewById(R.id.button_lots_search);
		OnClickListener clickSearch = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// return to the previous activity
				finish();
			}
		};
		btnSearch.setOnClickListener(clickSearch);

		TextView txtLoadingMore = (TextView) findViewById(R.id.txtLoadingMore);
		txtLoadingMore.setTypeface(tfLight);
		
		Button btnCallSales = (Button) findViewById(R.id.btnCallSales);
		Button btnCallRecords = (Button) findViewById(R.id.btnCallRecords);
		btnCallSales.setTypeface(tfLight);
		btnCallRecords.setTypeface(tfLight); 
		btnSearch.setTypeface(tfLight);

		OnClickListener clickCallSales = new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:"+phonesales));
				startActivity(callIntent);
			}
		};
		OnClickListener clickCallRecords = new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:"+phonerecords));
				startActivity(callIntent);
			}
		};
		btnCallSales.setOnClickListener(clickCallSales);
		btnCallRecords.setOnClickListener(clickCallRecords);
		
		//if the amount of results is lower than the max result then there are no more results to worry about!
		if (dataSource.getCount() < MAX_RESULTS) {
			endofresults = true;
		}
		
		TextView textTitle = (TextView) findViewById(R.id.txtTitle);
		textTitle.setText(getResources().getString(R.string.lbl_search_decedents_results));
		textTitle.setTypeface(tfLight); 
	}


	
	private void refreshList()
	{
		// Both flags must be clear: one fetch at a time, and none after the last page.
		if (refreshing == false && endofresults == false) {
			// The page counter is advanced before the request is built, so the second call sends
			// "...&page=3&order=0".
			currentpage++;
			refreshing = true;
			showFetching();

			if(querystring == null) {
				//looks like it's a Location Search.
				Log.d ("2querystringloc",querystringloc+"&page=" +currentpage+"&order=0");
				new FLSearchLotLocDownloader(this, querystringloc+"&page=" +currentpage+"&order=0").execute();
			}
			else {
				//looks like it's a Name Search.
				Log.d ("2querystring",querystring+"&page=" +currentpage+"&order=0");
				new FLSearchLotDecsDownloader(this, querystring+"&page=" +currentpage+"&order=0").execute();
			}
		}
	}

	
	/**
	 * Called by the downloader with one page of results; each entry is cast to FLLot and appended.
	 * Clearing refreshing lets the next scroll to the end fetch again, and a page of, say, 20 rows
	 * (below 50) ends paging.
	 */
	@Override
	public void onNetworkCallComplete(ArrayList<?> results)
	{
		for(int x = 0; x < results.size(); x++) {
			dataSource.add((FLLot)results.get(x));
		}
		dataSource.notifyDataSetChanged();

		refreshing = false;
		if (results.size() < MAX_RESULTS) {
			endofresults = true;
		}
		
		hideFetching();
	}



	private void showFetching()
	{
		findViewById(R.id.viewfetching).setVisibility(View.VISIBLE);
	}



	private void hideFetching()
	{
		findViewById(R.id.viewfetching).setVisibility(View.GONE);
	}

	@Override
	public void onNetworkCallCancel() { }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { return false; }

	@Override
	public void onClick(View v) {
	}

	/**
	 * With no extras, every field stays null, and the adapter is then built over a null list.
	 */
	private void loadBundle() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			querystring = extras.getString("querystring");
			querystringloc = extras.getString("querystringloc");
			phonesales = extras.getString("phonesales");
			phonerecords = extras.getString("phonerecords");
			plots = (ArrayList<FLLot>) extras.getSerializable("searchresults");
		}
	}

	private void makeNav() {
		View btnBack = findViewById(R.id.btnBack);
		View btnContext = findViewById(R.id.btnContext);

		OnClickListener clickBack = new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};

		OnClickListener clickContext = new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Registering only for the duration of the call shows the menu on a plain click
				// without leaving a long-press menu attached to the button.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}

		};		

		btnBack.setOnClickListener(clickBack);
		btnContext.setOnClickListener(clickContext);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
        ContextMenuInfo menuInfo) {
		
		menu.add(Menu.NONE, MENU_ITEM_OPTIONS, Menu.NONE, getResources().getString(R.string.lbl_options));
		menu.add(Menu.NONE, MENU_ITEM_ABOUT, Menu.NONE, getResources().getString(R.string.lbl_about));
		
    }

	/**
	 * Returns true for any item id, so no selection is passed on to other handlers.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_OPTIONS: {
	    		Intent intent = new Intent(this, PreferencesActivity.class);
	    		startActivity(intent);
	    		break;
			}
			case MENU_ITEM_ABOUT: {
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if(requestCode == 123) {
			if(resultCode == RESULT_OK) {
				Intent intent = new Intent();
				
				// An activity embedded in a parent hands its result to that parent; otherwise it
				// sets its own result before finishing.
				if (getParent() == null) {
				    setResult(Activity.RESULT_OK, intent);
				} 
				else {
				    getParent().setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		}
	}
}
