/*
 * Name-search screen for the app's current cemetery. onCreate styles the layout, wires the back
 * and menu buttons, and sets up the search triggers. A search-button click or an Enter press in
 * the first-name field runs retrofitSearchForUser, which builds search terms from the trimmed
 * names and the app's cemetery id and calls the search service on an IO thread. displayPeople then
 * routes the results: none shows a toast, one opens that person directly, and several open a
 * results list. The flower-purchase flag from the starting intent is passed on only in the list
 * branch.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;
import com.telrolio.swagger.data.SearchResults;
import com.telrolio.swagger.data.SearchTerms;

import java.util.List;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends Activity implements OnClickListener,
		OnKeyListener {

	private ProgressDialog progressDialog;

	/**
	 * Intent extra key, set to true by newIntentForFlowerPurchase and read in onCreate.
	 */
	public static final String RESULT_PURCHASES_FLOWERS = "buy_flowers_on_search_result";

	/**
	 * Equal to intMenu's starting value of 0, and the menu button sets intMenu to it again before
	 * opening, so the check in onCreateContextMenu passes for every menu opened here.
	 */
	private final int MENU_CONTEXT = 0;
	 
	/**
	 * Item ids shared between onCreateContextMenu, which adds them, and onContextItemSelected,
	 * which dispatches on them.
	 */
	private final int MENU_ITEM_OPTIONS = 0;
	private final int MENU_ITEM_ABOUT = 1;
	private final int MENU_ITEM_MULTICEM = 2;
	private int intMenu = 0;
	private Typeface tfLight;

	private boolean mResultPurchasesFlowers = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
		setContentView(R.layout.activity_search);
		// Defaults to false when the extra is absent, as in intents built by newIntent.
		mResultPurchasesFlowers = getIntent().getBooleanExtra(RESULT_PURCHASES_FLOWERS, false);


		makeNav();
		tfLight = Typeface.createFromAsset(getAssets(),
				"fonts/robotolight.ttf");
		Typeface tfTitle = Typeface.createFromAsset(getAssets(),
				"fonts/title.ttf");
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(tfTitle);

		String downloadedTitle = ((WLHApplication) getApplication()).getAppTitle();
		// The displayed title is derived from the downloaded app title through a static helper,
		// not shown raw.
		txtTitle.setText(WLHApplication.getMainCemeteryNameFromMultiCemSite(downloadedTitle));

		TextView txtSearchDescription = (TextView) findViewById(R.id.txtSearchDescription);
		txtSearchDescription.setTypeface(tfLight);

		TextView txtFirst = (TextView) findViewById(R.id.search_query_first_name);
		TextView txtLast = (TextView) findViewById(R.id.search_query_last_name);
		TextView txtSearchTitle = (TextView) findViewById(R.id.txtSearchTitle);

		
		
		
		
		
		ImageView iv = (ImageView) findViewById(R.id.background_image);
	    // compareTo(...) == 0 is an exact string match on the app_name resource. Only a build
	    // whose name matches gets the alternate background, black text and a white search box.
	    if (getResources().getString(R.string.app_name).compareTo("Forest Lawn") == 0)
	    {
	      iv.setImageResource(R.drawable.bg_fl);
	      LinearLayout ll = (LinearLayout)findViewById(R.id.searchBoxLinearLayout); 

	      txtSearchTitle.setTextColor(Color.BLACK);
	      txtSearchDescription.setTextColor(Color.BLACK);
	      
	      ll.setBackgroundColor(Color.WHITE);
	    
		    // On API level 11 and above, both name fields also get the standard edit-box
		    // background and are redrawn.
		    if (android.os.Build.VERSION.SDK_INT > 10) {				
		    	txtFirst.setBackgroundResource(android.R.drawable.editbox_background_normal);
		    	txtLast.setBackgroundResource(android.R.drawable.editbox_background_normal);
		    	txtFirst.invalidate();
			    txtLast.invalidate();
			}
	    }
	    else
	    {
		    iv.setImageResource(R.drawable.background);
	    }
	    
		txtSearchTitle.setTypeface(tfLight);
		txtFirst.setTypeface(tfLight);
		
		
		
		txtLast.setTypeface(tfLight);

		// Add Listeners
		
		addListeners();
	}
 
	// //////////////////////////////////////////
	// // HANDLE CLICK EVENTS ///////////
	// //////////////////////////////////////////
	@Override
	public void onClick(View v) {
		// Only the search button's id is handled. Any other view that uses this activity as its
		// click listener falls through with no action.
		switch (v.getId()) {
		case R.id.search_results_button:
			retrofitSearchForUser();
			break;
		}
	}

	/**
	 * A null results list is treated the same as an empty one.
	 */
	private void displayPeople(SearchResults results) {
		List<SearchResult> people = results.results;

		if (people == null || people.isEmpty()) {
			Toast.makeText(getApplicationContext(), "No results found!",
					Toast.LENGTH_LONG).show();
		} else if (people.size() > 1) {
			if (mResultPurchasesFlowers) {
				startActivity(SearchResultsActivity.newIntentForFlowerPurchase(this, people));
			} else {
				startActivity(SearchResultsActivity.newIntent(this, people));
			}
		} else if (people.size() == 1) {
			SearchResult person = people.get(0);
			Toast.makeText(getApplicationContext(), "Viewing " + person.firstName + " " + person.lastName, Toast.LENGTH_SHORT).show();
			startActivity(PersonActivity.newIntent(SearchActivity.this, person.id));
		}
	}

	// //////////////////////////
	//
	// Other Methods
	// //////////////////////////
	private void addListeners() {
		View searchButton = findViewById(R.id.search_results_button);
		searchButton.setOnClickListener(this);
		EditText etName = (EditText) findViewById(R.id.search_query_first_name);
		etName.setOnKeyListener(this);

		// The upcoming results button is only shown to admins
		boolean isAdmin = getSharedPreferences("ApplicationPreferences", MODE_PRIVATE).getBoolean("isAdmin", false);
		View upcomingResultsButton = findViewById(R.id.upcoming_results_button);
		upcomingResultsButton.setOnClickListener(this);

		// GONE removes the button from the layout entirely, so it takes up no space for
		// non-admins.
		if (!isAdmin) {
			upcomingResultsButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Each name is trimmed, and an empty result becomes null, so a field holding only spaces
	 * counts as absent in the search terms.
	 */
	private void retrofitSearchForUser() {
		String firstName = ((TextView)findViewById(R.id.search_query_first_name)).getText().toString().trim();
		if (TextUtils.isEmpty(firstName)) {
			firstName = null;
		}
		String lastName = ((TextView)findViewById(R.id.search_query_last_name)).getText().toString().trim();
		if (TextUtils.isEmpty(lastName)) {
			lastName = null;
		}

		// At least one name is required. Example: first name "  Ann " and an empty last name give
		// firstName "Ann" and lastName null, so the search runs and the dialog reads "Finding
		// results for 'Ann'".
		if (firstName == null && lastName == null) {
			Toast.makeText(this, "Please enter a search term", Toast.LENGTH_LONG).show();
		} else {


			int cemeteryId = ((WLHApplication) getApplication()).getAppCemID();
			SearchTerms searchTerms = new SearchTerms.Builder()
					.setFirstName(firstName)
					.setLastName(lastName)
					.addCemeteryId(cemeteryId)
					.build();
			// The space is added only when both names are present, so "Ann" and "Lee" give "Ann
			// Lee", and a single name gets no stray space.
			String name = (firstName != null ? firstName : "") + (firstName != null && lastName != null ? " " : "") + (lastName != null ? lastName : "");
			// Indeterminate and cancelable. It is kept in a field so either callback can dismiss
			// it. No cancel listener is set, so results still arrive and are routed after the user
			// cancels.
			progressDialog = ProgressDialog.show(this, "Searching...", "Finding results for '" + name.trim() + "'", true, true);
			
			WLHApplication.getSwaggerService()
					.searchForDeceasedWithTerms(searchTerms)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new SingleSubscriber<SearchResults>() {
						@Override
						public void onSuccess(SearchResults results) {
							progressDialog.dismiss();
							displayPeople(results);
						}

						@Override
						public void onError(Throwable error) {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN triggers, so one key press runs one search rather than one for down and
		// one for up. Returning false leaves the key to normal handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			retrofitSearchForUser();
		}
		return false;
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (intMenu == MENU_CONTEXT) {
			menu.add(0, MENU_ITEM_OPTIONS, 0, getResources().getString(R.string.lbl_options));
			menu.add(0, MENU_ITEM_ABOUT, 0, getResources().getString(R.string.lbl_about));
			
			// The cemetery-switch item is added only when the application reports more than one
			// cemetery.
			if(((WLHApplication)getApplication()).isMultiCem()) {
			 menu.add(0, MENU_ITEM_MULTICEM, 0, getResources().getString(R.string.lbl_cemswitch));
			}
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
			case MENU_ITEM_MULTICEM:
			i = new Intent(this, MultiCemActivity.class);
			startActivity(i);
			// Finishing after starting the cemetery chooser removes this screen from the back
			// stack.
			finish();
			break;
		}			
		// Returns true for every item, including unknown ids, which marks the selection as
		// handled.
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
				// Registering, opening and unregistering in one click shows the context menu on
				// demand, and because the view is unregistered at once, a later long press on the
				// button does not open it.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		};

		btnBack.setOnClickListener(clickBack);
		btnContext.setOnClickListener(clickContext);
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, SearchActivity.class);
	}

	/**
	 * Same as newIntent plus the flag that sends a multi-result search to the flower-purchase
	 * list.
	 */
	public static Intent newIntentForFlowerPurchase(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(RESULT_PURCHASES_FLOWERS, true);
		return intent;
	}
}
