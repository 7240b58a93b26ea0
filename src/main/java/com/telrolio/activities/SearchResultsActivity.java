/*
 * Shows a list of search results passed in the starting intent, sorted with NameComparator, and
 * opens the tapped row either as a person page or, when the flower flag is set, as a graveside
 * flower-purchase screen. The list must arrive through newIntent or newIntentForFlowerPurchase,
 * because loadBundle throws when it is absent. A menu button opens an options and about context
 * menu by registering, opening and unregistering in one click.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.data.NameComparator;
import com.telrolio.data.SearchResultAdapter;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultsActivity extends Activity implements
		OnClickListener, OnKeyListener {

	private final int MENU_CONTEXT = 0;
	private final int MENU_ITEM_OPTIONS = 0;
	private final int MENU_ITEM_ABOUT = 1;
	private int intMenu = 0;

	/**
	 * Set by loadBundle and sorted in place in onCreate before the adapter receives it.
	 */
	private ArrayList<SearchResult> people;

	private static final String EXTRA_RESULTS = "results";
	private static final String EXTRA_RESULT_PURCHASES_FLOWERS = "picking_buys_flowers";
	private boolean mResultPurchasesFlowers = false;

	/**
	 * Kept in a field so the item click listener reads rows by position from the same adapter the
	 * list shows.
	 */
	private ListAdapter dataSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
		setContentView(R.layout.activity_search_results);	
		
		
		makeNav();
		
	
		Typeface tfTitle = Typeface.createFromAsset(getAssets(),
				"fonts/title.ttf");

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);			
		txtTitle.setTypeface(tfTitle);		

		// Must run before the sort because it assigns people.
		loadBundle();

		// Sorting before the adapter is built keeps row positions and getItem(position) in the
		// same sorted order.
		Collections.sort(people, new NameComparator());

		ListView personList = (ListView) findViewById(R.id.search_results);
		
		boolean supportsGraveNumber = ((WLHApplication) getApplication()).cemeterySupportsGraveNumber();
		// Whether the cemetery supports grave numbers is read from the application and handed to
		// the adapter with the rows.
		this.dataSource = new SearchResultAdapter(this, R.layout.row_person, people, 0, supportsGraveNumber);
		
		personList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchResult person = (SearchResult) dataSource.getItem(position);
				// A null row is ignored, so a tap on it opens nothing.
				if (person != null) {
					if (mResultPurchasesFlowers) {
						startActivity(PurchaseFlowers.newGravesideIntent(person.id));
					} else {
						startActivity(PersonActivity.newIntent(SearchResultsActivity.this, person.id));
					}
				}
			}
		});
		personList.setAdapter(dataSource);
	}

	// //////////////////////////////
	//
	// Load Bundle from Caller
	// //////////////////////////////
	@SuppressWarnings("unchecked")
	public void loadBundle() {
		if (!getIntent().hasExtra(EXTRA_RESULTS)) {
			// A launch without the results extra fails in onCreate instead of showing an empty
			// list.
			throw new IllegalStateException("There should never be no list of results supplied");
		}
		// The unchecked cast relies on newIntent having stored an ArrayList of SearchResult under
		// this key.
		people = (ArrayList<SearchResult>) getIntent().getSerializableExtra(EXTRA_RESULTS);
		// The flag is set only when the extra is both present and true, so a missing or false
		// extra leaves the default false.
		if (getIntent().hasExtra(EXTRA_RESULT_PURCHASES_FLOWERS) && getIntent().getBooleanExtra(EXTRA_RESULT_PURCHASES_FLOWERS, false)) {
			mResultPurchasesFlowers = true;
		}
	}

	// //////////////////////////////////////////
	// // HANDLE CLICK EVENTS ///////////
	// //////////////////////////////////////////

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false lets every key event pass on to normal handling.
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (intMenu == MENU_CONTEXT) {
			menu.add(0, MENU_ITEM_OPTIONS, 0, "Options");
			menu.add(0, MENU_ITEM_ABOUT, 0, "About");
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case MENU_ITEM_OPTIONS:
			i = new Intent(this, PreferencesActivity.class);
			startActivity(i);
			break;
		case MENU_ITEM_ABOUT:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		}

		return true;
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
			public void onClick(final View v) {
				intMenu = MENU_CONTEXT;
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		};

		btnBack.setOnClickListener(clickBack);
		btnContext.setOnClickListener(clickContext);
	}

	public static Intent newIntent(Context context, List<SearchResult> people) {
		Intent intent = new Intent(context, SearchResultsActivity.class);
		// The list is copied into an ArrayList so it can travel as a Serializable extra and match
		// the cast in loadBundle.
		intent.putExtra(EXTRA_RESULTS, new ArrayList<>(people));
		return intent;
	}

	public static Intent newIntentForFlowerPurchase(Context context, List<SearchResult> people) {
		Intent intent = newIntent(context, people);
		// Built on newIntent, so both the results and the flag are present and loadBundle sets
		// mResultPurchasesFlowers.
		intent.putExtra(EXTRA_RESULT_PURCHASES_FLOWERS, true);
		return intent;
	}
}
