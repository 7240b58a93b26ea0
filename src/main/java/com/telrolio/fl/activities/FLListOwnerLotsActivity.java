/*
 * Lists the lots of one owner, passed in through the intent, with the owner's name as the title.
 * Tapping a row builds a minimal FLLot from that row's lot-space id and opens FLLotActivity with
 * it and the owner's name. Unlike the paged search list, no downloads start here and the network
 * callbacks are empty, so the list holds only what was handed in. The call buttons, the
 * options/about menu and the forwarding of a RESULT_OK from the lot screen work the same way.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.activities.AboutActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.fl.data.FLLot;
import com.telrolio.fl.data.FLOwnerLot;
import com.telrolio.fl.data.FLOwnerLotAdapter;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLListOwnerLotsActivity extends Activity implements OnClickListener, OnKeyListener,NetworkCallListener
{
	private String phonesales;
	private String phonerecords;
	private ArrayList<FLOwnerLot> ownerlots;
	private FLOwnerLotAdapter dataSource;
	private String strOwner;

	/**
	 * MENU_CONTEXT and MENU_ITEM_OPTIONS share the value 0; intMenu is only ever set to
	 * MENU_CONTEXT, so onCreateContextMenu always builds the options/about menu.
	 */
	final private int MENU_CONTEXT=0;
	final private int MENU_ITEM_OPTIONS=0;
	final private int MENU_ITEM_ABOUT=1;
	private int intMenu = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein,R.anim.activityfadeout);
		setContentView(R.layout.activity_fl_list);

		loadBundle();

		Typeface tfLight = Typeface.createFromAsset(
				getAssets(), "fonts/robotolight.ttf");

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(strOwner);
		txtTitle.setTypeface(tfLight);
		
		ListView plotsList = (ListView) findViewById(R.id.search_results);
		// The adapter is built over the "searchresults" list, which is null when the intent had no
		// extras.
		dataSource = new FLOwnerLotAdapter(this, R.layout.row_fl_lot, ownerlots);
		makeNav();

		plotsList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				FLOwnerLot ownerlot = dataSource.getItem(position);

				// Only the id is copied onto the new FLLot, from the row's lot-space id;
				// FLLotActivity receives no other lot fields from this screen, plus the owner's
				// name as a separate extra.
				FLLot lot = new FLLot();
				lot.setHmisid(ownerlot.getLotspaceid());
				
				if(ownerlot != null) {
					final int REQUEST_CODE = 123;

					Intent intent = new Intent(getApplicationContext(),FLLotActivity.class);
					intent.putExtra("phonesales", phonesales);
					intent.putExtra("phonerecords", phonerecords);
					intent.putExtra("plot", lot);
					intent.putExtra("owner", strOwner);
					startActivityForResult(intent,REQUEST_CODE);
					
				}
			}
		});
		plotsList.setAdapter(dataSource);


		Button btnSearch = (Button) findViewById(R.id.button_lots_search);
		// Shares the search-results layout, so the loading text is styled here even though this
		// screen never fetches more rows.
		TextView txtLoadingMore = (TextView) findViewById(R.id.txtLoadingMore);
		txtLoadingMore.setTypeface(tfLight);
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
	}


	/**
	 * Empty because this screen starts no network calls.
	 */
	@Override
	public void onNetworkCallComplete(ArrayList<?> results) { }

	@Override
	public void onNetworkCallCancel() { }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { return false; }

	@Override
	public void onClick(View v) { }

	private void loadBundle() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ownerlots = (ArrayList<FLOwnerLot>) extras.getSerializable("searchresults");
			phonesales = extras.getString("phonesales");
			phonerecords = extras.getString("phonerecords");
			strOwner = extras.getString("owner"); 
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
				// Marks the menu as the context menu before opening it, since onCreateContextMenu
				// checks intMenu.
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
			menu.add(Menu.NONE, MENU_ITEM_OPTIONS, Menu.NONE, getResources().getString(R.string.lbl_options));
			menu.add(Menu.NONE, MENU_ITEM_ABOUT, Menu.NONE, getResources().getString(R.string.lbl_about));
		}
    }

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
		// 123 is the request code used when the lot screen was opened; a RESULT_OK from it is
		// passed to the parent, if there is one, or set on this activity, and this screen then
		// closes.
		if(requestCode == 123) {
			if(resultCode == RESULT_OK) {
				Intent intent = new Intent();
				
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
