/*
 * Shows lot search results in a list and pages through further results. The first page and the
 * query come in the intent extras. Scrolling to the end of the list requests the next page through
 * FLSearchLotLocDownloader, and onNetworkCallComplete appends that page. The refreshing and
 * endofresults flags stop requests from overlapping and stop paging after a page shorter than
 * MAX_RESULTS. Tapping a row opens FLLotActivity for a result, and an OK result finishes this
 * screen too.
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
import com.telrolio.fl.data.FLSearchLotLocDownloader;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLListLocActivity extends Activity implements OnClickListener,
		OnKeyListener, NetworkCallListener {

	/**
	 * MENU_CONTEXT and MENU_ITEM_OPTIONS are both 0 but never clash: the first is compared with
	 * intMenu, the second with menu item ids.
	 */
	private final int MENU_CONTEXT = 0;
	private final int MENU_ITEM_OPTIONS = 0;
	private final int MENU_ITEM_ABOUT = 1;
	/**
	 * Page size threshold: a page with fewer than 50 lots is taken to be the last one.
	 */
	private final int MAX_RESULTS = 50;


	private int intMenu = 0;
	private ArrayList<FLLot> plots;
	/**
	 * Starts at 1 because the extras already hold page 1, so the first refresh asks for page 2.
	 */
	private int currentpage = 1;
	/**
	 * The page number is appended directly to this string, followed by "&order=0".
	 */
	private String querystring;
	private FLLotAdapter dataSource;
	private ListView plotsList;
	private String phonesales;
	private String phonerecords;
	/**
	 * Set once a short page arrives and never cleared, so refreshList stops fetching for good.
	 */
	private boolean endofresults = false;
	/**
	 * True while a page request is in flight, which blocks duplicate requests from repeated scroll
	 * events.
	 */
	private boolean refreshing = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
		setContentView(R.layout.activity_fl_list);
		Typeface tfLight = Typeface.createFromAsset(getAssets(),
				"fonts/robotolight.ttf");
		TextView textTitle = (TextView) findViewById(R.id.txtTitle);

		// Must run before the adapter is built, since the adapter wraps the plots list loaded
		// here.
		loadBundle();

		makeNav();

		dataSource = new FLLotAdapter(this, R.layout.row_fl_lot, plots);
		plotsList = (ListView)findViewById(R.id.search_results);
		plotsList.setOnScrollListener(null);
		plotsList.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(
					AdapterView<?> adapter, View view,
					int position, long id) {

				FLLot plot = dataSource.getItem(position);
				// Matched in onActivityResult to finish this screen when the lot screen returns
				// RESULT_OK.
				int REQUEST_CODE = 123;
				if (plot != null) {

					Intent intent = new Intent(getApplicationContext(),
							FLLotActivity.class);

					intent.putExtra("plot", plot);
					intent.putExtra("phonesales", phonesales);
					intent.putExtra("phonerecords", phonerecords);
					startActivityForResult(intent,REQUEST_CODE);
				}				
			}
			
		});
		plotsList.setAdapter(dataSource);
		plotsList.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView view,
								 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is reached
				if (firstVisibleItem == totalItemCount - visibleItemCount) {
					refreshList();
				
				}
				
			}

			@Override
			public void onScrollStateChanged(
					AbsListView view, int scrollState) {
				
				
			}
			
		});
		
		Button btnSearch = (Button) findViewById(R.id.button_lots_search);
		TextView txtLoadingMore = (TextView) findViewById(R.id.txtLoadingMore);
		txtLoadingMore.setTypeface(tfLight);
		

		OnClickListener clickSearch = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning to the previous screen is how a new search starts.
				finish();
			}
		};

		btnSearch.setOnClickListener(clickSearch);

		Button btnCallSales = (Button) findViewById(R.id.btnCallSales);
		Button btnCallRecords = (Button) findViewById(R.id.btnCallRecords);
		btnCallSales.setTypeface(tfLight);
		btnSearch.setTypeface(tfLight);
		btnCallRecords.setTypeface(tfLight);

		OnClickListener clickCallSales = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
				// than placing the call.
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:" + phonesales));
				startActivity(callIntent);
			}
		};

		OnClickListener clickCallRecords = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:" + phonerecords));
				startActivity(callIntent);
			}
		};

		btnCallSales.setOnClickListener(clickCallSales);
		btnCallRecords.setOnClickListener(clickCallRecords);

		// An initial page shorter than MAX_RESULTS means nothing more to fetch. For example, 37
		// results set endofresults, and scrolling never triggers a download.
		if (dataSource.getCount() < MAX_RESULTS)
			endofresults = true;

		textTitle.setTypeface(tfLight);
		textTitle.setText(getResources().getString(R.string.lbl_search_location_results));

	}


	private void refreshList() {
		if (!refreshing && !endofresults) {
			refreshing = true;
			// The page number is raised before the request, so successive refreshes ask for pages
			// 2, 3 and so on.
			currentpage++;
			showFetching();
			Log.d("samfield",querystring + currentpage + "&order=0");
			new FLSearchLotLocDownloader(this, querystring + currentpage
					+ "&order=0").execute();
		}
	}

	@Override
	public void onNetworkCallComplete(ArrayList<?> returned) {

		hideFetching();
		// Each returned item is cast to FLLot and appended after the rows already shown.
		for (int x = 0; x < returned.size(); x++) {
			dataSource.add((FLLot) returned.get(x));
		}
		dataSource.notifyDataSetChanged();
		// For example, a page of 12 lots ends paging, while a full page of 50 allows another
		// request.
		if (returned.size() < MAX_RESULTS)

			endofresults = true;

		// Cleared last, so the next scroll to the end can start the following page.
		refreshing = false;
	}

	private void showFetching() {
		findViewById(R.id.viewfetching).setVisibility(View.VISIBLE);
	}
	
	private void hideFetching() {
		findViewById(R.id.viewfetching).setVisibility(View.GONE);
	}

	@Override
	public void onNetworkCallCancel() {
		
		
	}
	@Override
	public void onClick(View v) {

	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		return false;
	}

	private void loadBundle() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			querystring = extras.getString("querystring");
			phonesales = extras.getString("phonesales");
			phonerecords = extras.getString("phonerecords");
			// Unchecked cast. If the extras are missing, querystring, phone numbers and plots all
			// stay null.
			plots = (ArrayList<FLLot>) extras.getSerializable("searchresults");

		}

	}

	private void makeNav() {
		View btnBack = findViewById(R.id.btnBack);
		View btnContext = findViewById(R.id.btnContext);
		
		OnClickListener clickBack = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		OnClickListener clickContext = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is registered only while the menu opens, so a long press on it does not
				// show the menu again.
				intMenu = MENU_CONTEXT;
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
		if (intMenu == MENU_CONTEXT) {
			menu.add(0, MENU_ITEM_OPTIONS, 0, getResources().getString(R.string.lbl_options));
			menu.add(0, MENU_ITEM_ABOUT, 0, getResources().getString(R.string.lbl_about));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_OPTIONS:
				Intent intent = new Intent(this, PreferencesActivity.class);
				startActivity(intent);
				break;
			case MENU_ITEM_ABOUT:
				Intent intent_about = new Intent(this, AboutActivity.class);
				startActivity(intent_about);
				break;
		}
		// Returns true for any item, marking the selection as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful return from the lot screen started by a row tap gets here.
		if(requestCode == 123 && resultCode == RESULT_OK)
		{
			Intent returnIntent = new Intent();
			// When hosted inside a parent activity, the result has to be set on the parent to
			// reach the caller.
			if(getParent() == null)
			{
				setResult(RESULT_OK,returnIntent);
			}
			else
			{
				getParent().setResult(RESULT_OK,returnIntent);

			}
			finish();
		}
	}

}
