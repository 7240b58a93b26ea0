/*
 * Lets the user search one park's decedent records by first and/or last name and opens the public
 * lots list with the hits. It reuses the name-search layout, hiding the location spinner and the
 * radioSex view, and it always queries decs. On creation the park code is taken from the
 * application title and a phone lookup is started. Later the search button builds the URL and
 * starts the decedent downloader. onNetworkCallComplete tells the phone reply apart from lot
 * results by the class of the first element, and a RESULT_OK from the list screen closes this
 * screen too.
 */
package com.telrolio.fl.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.activities.AboutActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.fl.data.FLLot;
import com.telrolio.fl.data.FLPhone;
import com.telrolio.fl.data.FLPhoneDownloader;
import com.telrolio.fl.data.FLSearchLotDecsDownloader;
import com.telrolio.pinelawn.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FLSearchPublicActivity extends Activity implements OnClickListener, OnKeyListener, NetworkCallListener {

	private final int MENU_CONTEXT = 0;
	private final int MENU_ITEM_OPTIONS = 0;
	private final int MENU_ITEM_ABOUT = 1;
	private int intMenu = 0;

	/**
	 * Sent as the rows parameter of every search URL, together with page=1.
	 */
	private static final int MAX_RESULTS = 50;

	private Typeface tfLight;
	private ArrayList<FLLot> plots;
	/**
	 * Filled only by a non-empty phone reply, so element 0 exists whenever showPlots reads it.
	 */
	private ArrayList<FLPhone> phonenumber;
	private ProgressDialog progressDialog;
	private String query;
	/**
	 * Park code. It is empty when the app title matched no park, and then searching is refused.
	 */
	private String curCem = "";
	/**
	 * Set when a search starts and cleared by any non-phone reply. An empty reply raises the
	 * no-results alert only while it is true.
	 */
	private boolean searching = false;
	/**
	 * Search URL without the page parameter, handed to the list screen.
	 */
	private String querystring;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
		// Same layout as the name search; the views not used here are hidden below.
		setContentView(R.layout.activity_fl_search_name);

		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		RadioButton radioDec = (RadioButton)findViewById(R.id.radioDec);
		View radioSex = findViewById(R.id.radioSex);
		EditText editFirst = (EditText)findViewById(R.id.search_query_first_name);
		EditText editLast = (EditText)findViewById(R.id.search_query_last_name);

		tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");

		TextView txtTourDesc = (TextView)findViewById(R.id.txtTourDesc);
		txtTourDesc.setTypeface(tfLight);
		Button search_results_button = (Button)findViewById(R.id.search_results_button);
		search_results_button.setTypeface(tfLight);
		txtTitle.setTypeface(tfLight);

		radioDec.setTypeface(tfLight);
		editFirst.setTypeface(tfLight);
		editLast.setTypeface(tfLight);
		// setSelected sets the view's selected state, which is separate from a RadioButton's
		// checked state.
		radioDec.setSelected(true);
		radioSex.setVisibility(View.GONE);

		// Relaxes the thread policy before initialPopulate starts the phone lookup.
		turnOffStrict();
		addListeners();
		makeNav();
		initialPopulate();

	} // end onCreate

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.search_results_button:
			searchForUser();
			break;
		default:
			break;
		}

	}

	private void initialPopulate() {

		setupLocationName();

	}

	private void setupCemPhone() {

		String url = "http://apps.cemetery.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=phone&park=" + curCem;

		new FLPhoneDownloader(this, url).execute();

	}

	private void setupLocationName() {

		Spinner location_name_spinner = (Spinner)findViewById(R.id.location_name_spinner);
		location_name_spinner.setVisibility(View.GONE);

		WLHApplication application = ((WLHApplication)this.getApplication());
		// Example: 'Memorial Park - Palm Springs' becomes 'Palm Springs', which maps to 'PS'.
		String appTitle = application.getAppMultiTitle().replace("Memorial Park - ", "");

		String strCem = getCemString(appTitle);

		curCem  = strCem;

		// A non-empty phone reply only fills phonenumber and never ends a search.
		setupCemPhone();

	}

	private void addListeners() {

		 View mSearchResultsButton = findViewById(R.id.search_results_button);
		 mSearchResultsButton.setOnClickListener(this);

		 EditText mQueryLastName = (EditText)findViewById(R.id.search_query_last_name);
		 // onKey returns false, so the last-name field keeps its normal key handling.
		 mQueryLastName.setOnKeyListener(this);

	} // end addListeners

	private void searchForUser() {

		 searching = true;

		// Get values from user
		 String first, last;
		 TextView txtFirst = (TextView)findViewById(R.id.search_query_first_name);
		 first = txtFirst.getText().toString();

		 TextView txtLast = (TextView)findViewById(R.id.search_query_last_name);
		 last = txtLast.getText().toString();

		// If no first name given, search by last name only
		 query = "";

		 try {

			 // Names are trimmed and URL-encoded as UTF-8. First 'Jo' and last 'De La Cruz' give
			 // 'first=Jo&last=De+La+Cruz'.
			 if (first != null && !first.equals("")) { query += "first=" + URLEncoder.encode(first.trim(), "UTF-8") + "&"; }
			 if (last != null && !last.equals(""))   { query += "last=" + URLEncoder.encode(last.trim(), "UTF-8"); }

		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 }

		 // An empty park code means there is no location, so the user is asked for one instead of
		 // a search running.
		 if (curCem.compareTo("") == 0) {

			alert(getResources().getString(R.string.lbl_select_a_location_to_search));

		 } else {

			 // An empty query means both fields were empty strings.
			 if (query != null && query.length() != 0) {

				String tempQuery = first + " " + last;

				// The search type is fixed to decs. For park PS and the names above, the query
				// part is search=decs&park=PS&first=Jo&last=De+La+Cruz&rows=50, and &page=1 is
				// added for the downloader.
				querystring = "http://apps.cemetery.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=decs&park=" + curCem + "&" + query + "&rows=" + MAX_RESULTS;
				// onNetworkCallComplete dismisses it once a non-phone reply arrives.
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.lbl_searching), getResources().getString(R.string.lbl_finding_results_for) + " '" + tempQuery.trim() + "'", true, true);
				new FLSearchLotDecsDownloader(this, querystring + "&page=1").execute();

			} else {

				Toast.makeText(this, getResources().getString(R.string.lbl_please_enter_a_search), Toast.LENGTH_LONG).show();

			}

		 }

	} // end searchForUser

	/**
	 * The phone lookup's first FLPhone supplies both numbers; empty numbers are passed while it has
	 * not delivered any.
	 */
	private void showPlots(ArrayList<FLLot> plots) {

		// Pop up a new activity listing the search results.
		if (null != plots && plots.size() > 0) {

			// onActivityResult checks for this code. A RESULT_OK under it finishes this screen as
			// well.
			int REQUEST_CODE = 123;
			Intent mIntent = new Intent(getApplicationContext(), FLListPublicActivity.class);
			mIntent.putParcelableArrayListExtra("searchresults", plots);
			// Dashes are stripped, so '555-123-4567' is sent as '5551234567'.
			mIntent.putExtra("phonesales", phonenumber == null ? "" : phonenumber.get(0).getPhonesales().replace("-", ""));
			mIntent.putExtra("phonerecords", phonenumber == null ? "" : phonenumber.get(0).getPhonerecords().replace("-", ""));
			mIntent.putExtra("querystring", querystring);
			startActivityForResult(mIntent, REQUEST_CODE);

		} else {

			Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_no_results_found), Toast.LENGTH_LONG).show();

		}

	}

	private String getCemString(String strThis) {

		 String strCem = "";
		 // Matches are exact and case-sensitive. An unknown title yields the empty string.
		 if (strThis.compareTo("Coachella") == 0) { strCem = "CA"; }
		 if (strThis.compareTo("Cathedral City") == 0) { strCem = "CC"; }
		 if (strThis.compareTo("Covina Hills") == 0) { strCem = "CH"; }
		 if (strThis.compareTo("Cypress") == 0) { strCem = "CY"; }
		 if (strThis.compareTo("Glendale") == 0) { strCem = "GL"; }
		 if (strThis.compareTo("Hollywood Hills") == 0) { strCem = "HH"; }
		 if (strThis.compareTo("Indio") == 0) { strCem = "IN"; }
		 if (strThis.compareTo("Long Beach") == 0) { strCem = "LB"; }
		 if (strThis.compareTo("Palm Desert") == 0) { strCem = "PD"; }
		 if (strThis.compareTo("Palm Springs") == 0) { strCem = "PS"; }

		 return strCem;

	} // end getCemString

	private void alert(String strAlert) {

		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 // The dialog can only be closed with OK, which does nothing more.
		 builder.setMessage(strAlert)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		          }
		       });
		 AlertDialog alert = builder.create();
		 alert.show();

	} // end alert

	@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
	private void turnOffStrict() {

		// Allow network calls on the UI thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {

			// Runs only above API level 9; earlier releases keep their default thread policy.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}

	} // end turnOffStrict

	/**
	 * Cancelling leaves the dialog and the searching flag unchanged.
	 */
	@Override
	public void onNetworkCallCancel() {

	} // end onNetworkCallCancel

	@SuppressWarnings("unchecked")
	@Override
	public void onNetworkCallComplete(ArrayList<?> results) {

		 if(results != null && !results.isEmpty()){

			 // The class of the first element separates the phone reply from lot results. The
			 // non-empty test above makes get(0) valid.
			 if (results.get(0).getClass().equals(FLPhone.class)) {

				 phonenumber = (ArrayList<FLPhone>) results;
				 // The phone lookup does not end a search that may still be running.
				 return;

			 } else {

				 // Any non-phone result is cast to lots without a check. searchForUser starts only
				 // FLSearchLotDecsDownloader.
				 plots = (ArrayList<FLLot>) results;
				 showPlots(plots);

			 }

		 } else {

			 // An empty reply shows nothing when no search is running.
			 if (searching) {

				 alert(getResources().getString(R.string.lbl_no_results_found));

			 }

		 }

		 // Runs on every other outcome, so the dialog closes and the next search starts clean.
		 if (progressDialog != null) { progressDialog.dismiss(); }
		 searching = false;

	} // end onNetworkCallComplete

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		 // Returning false leaves key events unconsumed, so the field handles them as usual.
		 return false;

	} // end onKey

	private void makeNav() {

		 View btnBack = findViewById(R.id.btnBack);
		 View btnContext = findViewById(R.id.btnContext);

		 OnClickListener clickBack = new OnClickListener() {
			 public void onClick(View v) {
				 FLSearchPublicActivity.this.finish();
			 }
		 };

		 OnClickListener clickContext = new OnClickListener() {
			 public void onClick(View v) {
				 intMenu = MENU_CONTEXT;
				 // Because it is registered only while opening, a long press on the button never
				 // shows the menu.
				 registerForContextMenu(v);
				 openContextMenu(v);
				 unregisterForContextMenu(v);
			}
		 };

		 btnBack.setOnClickListener(clickBack);
		 btnContext.setOnClickListener(clickContext);

	} // end makeNav

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		 if (intMenu == MENU_CONTEXT) {
			 menu.add(Menu.NONE, MENU_ITEM_OPTIONS, Menu.NONE, getResources().getString(R.string.lbl_options));
			 menu.add(Menu.NONE, MENU_ITEM_ABOUT, Menu.NONE, getResources().getString(R.string.lbl_about));
		 }

	} // end onCreateContextMenu

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		 // Returning true reports any item as handled, known or not.
		 switch (item.getItemId()) {

		 case MENU_ITEM_ABOUT:
			 Intent intentAbout = new Intent(this, AboutActivity.class);
			 startActivity(intentAbout);
			 break;

		 case MENU_ITEM_OPTIONS:
			 Intent intent = new Intent(this, PreferencesActivity.class);
			 startActivity(intent);
			 break;

		 default:
			 break;
		 }

		 return true;

	} // end onContextItemSelected

	@Override
	protected void onActivityResult(int req, int res, Intent i) {

		 // 123 is the REQUEST_CODE of showPlots.
		 if (req == 123) {

			 if (res == RESULT_OK) {

				 Intent intent = new Intent();
				 // The success is passed to the parent when there is one, otherwise set here. Then
				 // this screen finishes.
				 if (getParent() == null) {
					 setResult(Activity.RESULT_OK, intent);
				 } else {
					 getParent().setResult(Activity.RESULT_OK, intent);
				 }
				 finish();

			 }

		 }

	} // end onActivityResult

} // end FLSearchPublicActivity
