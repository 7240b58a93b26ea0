/*
 * Runs a lot-location search screen. On creation it reads an optional section code from the
 * launching intent, shows a loading dialog and starts downloads of sections, property types and
 * phone numbers, while the sale-status spinner is filled from a resource array. Every downloader
 * reports back through onNetworkCallComplete, which picks its branch from the runtime class of the
 * first list element and fills the matching spinner or stores the phone numbers. Picking a section
 * starts a download of that section's map numbers. The search button builds a query URL from the
 * text fields and spinners, and non-empty results open FLListLocActivity, whose RESULT_OK finishes
 * this screen with RESULT_OK as well.
 */
package com.telrolio.fl.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.activities.AboutActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.fl.data.FLLot;
import com.telrolio.fl.data.FLMapNumber;
import com.telrolio.fl.data.FLMapNumberAdapter;
import com.telrolio.fl.data.FLMapNumberDownloader;
import com.telrolio.fl.data.FLPhone;
import com.telrolio.fl.data.FLPhoneDownloader;
import com.telrolio.fl.data.FLSearchLotLocDownloader;
import com.telrolio.fl.data.FLSection;
import com.telrolio.fl.data.FLSectionAdapter;
import com.telrolio.fl.data.FLSectionDownloader;
import com.telrolio.fl.data.FLType;
import com.telrolio.fl.data.FLTypeAdapter;
import com.telrolio.fl.data.FLTypesDownloader;
import com.telrolio.pinelawn.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FLSearchLocActivity extends Activity implements View.OnClickListener,
		View.OnKeyListener, NetworkCallListener {

	/**
	 * Latest result list of each download kind, replaced whenever onNetworkCallComplete receives a
	 * list of that element class.
	 */
	private ArrayList<FLLot> plots;
	private ArrayList<FLSection> sections;
	private ArrayList<FLMapNumber> mapnumbers;
	/**
	 * Phone numbers for the current park. Only the first entry is read, when results are handed to
	 * the list screen.
	 */
	private ArrayList<FLPhone> phonenumber;
		
	/**
	 * One field holds both the startup loading dialog and the search dialog, so whichever callback
	 * arrives first dismisses the one being shown.
	 */
	private ProgressDialog progressDialog;
	private Typeface tfLight;

	private FLSectionAdapter sectionAdapter;
	private FLTypeAdapter locationTypeAdapter;
	private ArrayList<FLType> types;
	private FLMapNumberAdapter locationMapNumberAdapter;
	
	/**
	 * MENU_CONTEXT and MENU_ITEM_OPTIONS share the value 0 but are compared in different places:
	 * one against intMenu, the other against menu item ids.
	 */
	private final int MENU_CONTEXT = 0;
	private final int MENU_ITEM_OPTIONS = 0;
	private final int MENU_ITEM_ABOUT = 1;
	
	private int intMenu = 0;
	/**
	 * Sent as the rows parameter, so each result request asks for at most 50 rows.
	 */
	private final int MAX_RESULTS = 50;
	
	/**
	 * Park code from getCemString. An empty value means the app title matched no known park, and
	 * searchForUserByLocation then refuses to search.
	 */
	private String curCem = "";
	/**
	 * URL of the last search without its page number. It ends in "&page=" so a page and order can
	 * be appended, and it is passed to the list screen.
	 */
	private String querystring="";
	private Spinner spinnerSections;
	private Spinner spinnerTypes;
	private Spinner spinnerMapNumbers;

	private String curlotcem = "";
	/**
	 * Section code passed in by the caller. When non-empty, the matching section is preselected
	 * once sections arrive.
	 */
	private String curlotsection = "";
	
	/**
	 * Set only while a user search is running, so an empty result alerts "no results" for searches
	 * but stays silent for the startup downloads.
	 */
	private boolean searching = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
		setContentView(R.layout.activity_fl_search_loc);
		

		tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// Both extras are read only when the launching intent carries a bundle. Otherwise they
			// keep their empty defaults.
			curlotcem = extras.getString("cemfromlot");
			curlotsection = extras.getString("sectionfromlot");		
			Log.d("sam",curlotcem);		
		}
		
		TextView textTitle = (TextView) findViewById(R.id.txtTitle);
		textTitle.setTypeface(tfLight);
		
		TextView textDesc = (TextView) findViewById(R.id.txtTourDesc);
		textDesc.setTypeface(tfLight);

		Button btnSearchLoc = (Button) findViewById(R.id.btnSearchLoc);
		btnSearchLoc.setTypeface(tfLight);

		// Must run before initialPopulate, because the downloaders are started from the main
		// thread.
		turnOffStrict();
		
		spinnerSections = (Spinner) findViewById(R.id.loc_section_spinner);
		spinnerTypes = (Spinner) findViewById(R.id.loc_type_spinner);
		spinnerMapNumbers = (Spinner) findViewById(R.id.loc_mapnumber_spinner);
				
		addListeners();
		
		// Cancelable, indeterminate dialog that stays up until the first download callback
		// dismisses it.
		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.lbl_loading),
				getResources().getString(R.string.lbl_retrieving_params),
				true, true);
				
		initialPopulate();

		makeNav();
		
	}

	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.btnSearchLoc:
			searchForUserByLocation();
			break;			
		
		default:
			break;
		}
	}

	/**
	 * The phone download runs twice here, once inside setupLocationLoc after curCem is set and
	 * again at the end, each with the same park code.
	 */
	private void initialPopulate() {
		setupLocationLoc();
		setupLocationType();
		setupLocationStatus();
		setupCemPhone();
	}

	private void setupLocationLoc() {
				
		// Strips the "Forest Lawn - " prefix from the app title before mapping it to a park code,
		// e.g. "Forest Lawn - Glendale" becomes "Glendale" and then "GL".
		String strCem = getCemString(((WLHApplication) getApplication()).getAppMultiTitle().replace("Forest Lawn - ", ""));
		curCem = strCem;
		setupCemPhone();
		setupLocationSection();
	}

	private void setupLocationSection() {
		
		String strCem = getCemString(((WLHApplication) getApplication()).getAppMultiTitle().replace("Forest Lawn - ", ""));
		curCem = strCem;		
		
		// Sections are requested for the current park. The reply arrives in onNetworkCallComplete,
		// which fills spinnerSections.
		new FLSectionDownloader(this, "http://apps.cemetery.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=sections&park=" + curCem).execute();
		
	}

	/**
	 * Called from the section spinner listener, so a section adapter is already set and its
	 * selected FLSection supplies the section code for the map request.
	 */
	private void setupLocationMapNumber() {
		
		String strCem = getCemString(((WLHApplication) getApplication()).getAppMultiTitle().replace("Forest Lawn - ", ""));
		curCem = strCem;
		
		Spinner locationSectionSpinner = (Spinner) findViewById(R.id.loc_section_spinner);
		FLSection thisLocSec = (FLSection) locationSectionSpinner.getSelectedItem();

		String strLocSec = thisLocSec.getCode();

		new FLMapNumberDownloader(this, "http://apps.cemetery.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=maps&park=" + curCem + "&section=" + strLocSec).execute();
		
		
	}

	
	private void setupLocationType() {
		// Property types are not filtered by park, so this request carries no park parameter.
		new FLTypesDownloader(this, "http://apps.cemetery.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=prop").execute();
	}

	private void setupCemPhone() {
		new FLPhoneDownloader(this, "http://apps.cemetery.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=phone&park=" + curCem).execute();
	}	
	
	/**
	 * Filled locally from a string array. getStatus later maps the chosen label to the server's
	 * status code.
	 */
	private void setupLocationStatus() {
		Spinner locationStatusSpinner = (Spinner) findViewById(R.id.loc_status_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.location_status_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationStatusSpinner.setAdapter(adapter);
	}

    private void displaySections(ArrayList<FLSection> sections) {

		// A null or empty list leaves the spinner's previous adapter and listener untouched.
		if (sections != null && sections.size() > 0) {
			sectionAdapter = new FLSectionAdapter(this,
					android.R.layout.simple_spinner_item, sections
							.toArray(new FLSection[0]));

			spinnerSections.setAdapter(sectionAdapter);
			// The listener is attached only after the adapter, so every selection, including the
			// initial and programmatic ones, triggers a map-number download for that section.
			spinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	setupLocationMapNumber();
			    }

			    public void onNothingSelected(AdapterView<?> parent) {
			      // Do nothing.
			    }
			});			
			
		}
	}	

    private void displayMapNumbers(ArrayList<FLMapNumber> mapnumbers) {

 
 		if (mapnumbers != null && mapnumbers.size() > 0) {
			locationMapNumberAdapter = new FLMapNumberAdapter(this,
					android.R.layout.simple_spinner_item, mapnumbers
							.toArray(new FLMapNumber[0]));
			spinnerMapNumbers.setAdapter(locationMapNumberAdapter);
		}
	}	

    private void displayTypes(ArrayList<FLType> types) {


		if (types != null && types.size() > 0) {

			locationTypeAdapter = new FLTypeAdapter(this,
					android.R.layout.simple_spinner_item, types
							.toArray(new FLType[0]));
			spinnerTypes.setAdapter(locationTypeAdapter);
			
		}
	}
	
	private void displayPlots(ArrayList<FLLot> plots) {

		if (plots != null && plots.size() > 0) {
		
		// Must equal the value checked in onActivityResult so the list screen's result is
		// recognised.
		int REQUEST_CODE = 123;
		
			Intent intent = new Intent(getApplicationContext(), FLListLocActivity.class);
			intent.putParcelableArrayListExtra("searchresults", plots);
			intent.putExtra("querystring", querystring);
			// Dashes are stripped, e.g. "555-123-4567" becomes "5551234567". Empty numbers are passed
			// while the phone download has not delivered any.
			intent.putExtra("phonesales", phonenumber == null ? "" : phonenumber.get(0).getPhonesales().replace("-",""));
			intent.putExtra("phonerecords", phonenumber == null ? "" : phonenumber.get(0).getPhonerecords().replace("-",""));
			
			startActivityForResult(intent, REQUEST_CODE);
			
			
			
		} else {
			// A null or empty result list shows a toast here instead of opening the list screen.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_no_results_found), Toast.LENGTH_LONG).show();
		}
	}

	private void addListeners() {

		View searchLocButton = findViewById(R.id.btnSearchLoc);
		searchLocButton.setOnClickListener(this);		
		
	}


	/**
	 * Reads every form field at click time, builds the search URL and starts one download. Results
	 * return through onNetworkCallComplete with searching still set.
	 */
	private void searchForUserByLocation() {

		if (curCem.compareTo("") == 0) {
			alert(getResources().getString(R.string.lbl_select_a_location));
		} else {
	
			searching = true;
		
			TextView txtLocLot = (TextView) findViewById(R.id.text_loc_lot);
			CharSequence textLocLot = txtLocLot.getText();
	
			TextView txtLocNiche = (TextView) findViewById(R.id.text_loc_niche);
			CharSequence textLocNiche = txtLocNiche.getText();
	
			TextView txtLocSpace = (TextView) findViewById(R.id.text_loc_space);
			CharSequence textLocSpace = txtLocSpace.getText();
	
			Spinner locationSectionSpinner = (Spinner) findViewById(R.id.loc_section_spinner);
			Spinner locationTypeSpinner = (Spinner) findViewById(R.id.loc_type_spinner);
			Spinner locationStatusSpinner = (Spinner) findViewById(R.id.loc_status_spinner);
			Spinner locationMapNumberSpinner = (Spinner) findViewById(R.id.loc_mapnumber_spinner);
	
			String strLocLot = textLocLot.toString();
			String strLocCrypt = textLocNiche.toString();
			String strLocSpace = textLocSpace.toString();
			try {
				// Encoded so typed spaces or separators stay inside their own parameter.
				strLocLot = URLEncoder.encode(strLocLot, "UTF-8");
				strLocCrypt = URLEncoder.encode(strLocCrypt, "UTF-8");
				strLocSpace = URLEncoder.encode(strLocSpace, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		   
			// A spinner whose adapter was never set returns null here, which the checks below turn
			// into an empty parameter.
			FLType thisLocType = (FLType) locationTypeSpinner.getSelectedItem();
			FLSection thisLocSec = (FLSection) locationSectionSpinner.getSelectedItem();
			FLMapNumber thisLocMapNumber= (FLMapNumber) locationMapNumberSpinner.getSelectedItem();
			
			// Without a downloaded type or section list the search is not narrowed by it.
			String strLocType = thisLocType == null ? "" : thisLocType.getCode();
			String strLocSec = thisLocSec == null ? "" : thisLocSec.getCode();
			
			String strLocMapNumber = "";
			if (thisLocMapNumber != null) {
				strLocMapNumber = thisLocMapNumber.getCode();
				// The map spinner's heading entry has a code equal to the lbl_map_number label.
				// Choosing it counts as no map, so no Map parameter is sent.
				if (strLocMapNumber.compareTo(getResources().getString(R.string.lbl_map_number)) == 0) {
					strLocMapNumber = "";	
				}
			}
						
			String strQueryMap = "";
			if (strLocMapNumber != "") {
				strQueryMap = "&Map=" + strLocMapNumber;
			}	
			
			// Unlike the other spinners, the status spinner always has its resource adapter, so
			// its selected item is read without a null check.
			String strThisStatus = locationStatusSpinner.getSelectedItem().toString();
			
			String strStatus = getStatus(strThisStatus);
		
			progressDialog = ProgressDialog.show(
					this,
					getResources().getString(R.string.lbl_searching),
					getResources().getString(R.string.lbl_searching_for_lots),
					true, true);
			
			// Builds the request from park, section, lot, crypt, status, space and property type.
			// The Map part is empty unless a real map number was picked, and rows is 50.
			querystring = "http://apps.cemetery.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=locsdetail&park=" + curCem + "&section=" + strLocSec + "&Lot=" + strLocLot + "&Crypt=" + strLocCrypt + "&sales=" + strStatus + "&Space=" + strLocSpace + "&prop=" + strLocType + strQueryMap + "&rows=" + MAX_RESULTS + "&page=";
			
			Log.d("SAMMM 1",querystring+"1&order=0");
			
			// The first request asks for page 1 with order 0. The stored querystring keeps the
			// open "&page=" ending.
			new FLSearchLotLocDownloader(this,querystring+"1&order=0").execute();
			
				
		}
	}
	
	/**
	 * Exact, case-sensitive label match. For example, "Sold" gives "S", and any unmatched label
	 * gives an empty sales parameter.
	 */
	private String getStatus(String strThis) {
		
		String strStatus = "";
		
		if (strThis.compareTo("On Sale") == 0) {
			strStatus = "U";
		}
		if (strThis.compareTo("Reserved by Salesman") == 0) {
			strStatus = "R";
		}
		if (strThis.compareTo("Sold") == 0) {
			strStatus = "S";
		}
		if (strThis.compareTo("Sold-Unassigned") == 0) {
			strStatus = "SU";
		}
		
		return strStatus;
		
	}
	
	/**
	 * Maps a park name to its two-letter code by exact match, e.g. "Palm Springs" gives "PS". Any
	 * other name gives an empty string.
	 */
	private String getCemString(String strThis) {

		String strCem = "";
		
		if (strThis.compareTo("Coachella") == 0) {
			strCem = "CA";
		}		

		if (strThis.compareTo("Cathedral City") == 0) {
			strCem = "CC";
		}
		
		if (strThis.compareTo("Covina Hills") == 0) {
			strCem = "CH";
		}
		
		if (strThis.compareTo("Cypress") == 0) {
			strCem = "CY";
		}
		
		if (strThis.compareTo("Glendale") == 0) {
			strCem = "GL";
		}
		
		if (strThis.compareTo("Hollywood Hills") == 0) {
			strCem = "HH";
		}
		if (strThis.compareTo("Indio") == 0) {
			strCem = "IN";
		}
		if (strThis.compareTo("Long Beach") == 0) {
			strCem = "LB";
		}
		if (strThis.compareTo("Palm Desert") == 0) {
			strCem = "PD";
		}
		if (strThis.compareTo("Palm Springs") == 0) {
			strCem = "PS";
		}				
				
		return strCem;

	}
	
	/**
	 * The dialog is not cancelable, so it closes only through its OK button, whose handler does
	 * nothing beyond the default dismissal.
	 */
	private void alert(String strAlert) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strAlert).setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.lbl_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Dismissed
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	private void turnOffStrict() {
		// StrictMode exists from API 9, but the check is strictly above 9. permitAll removes all
		// thread-policy checks for the calling main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	@Override
	public void onNetworkCallCancel() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNetworkCallComplete(ArrayList<?> list) {

		if (list != null && !list.isEmpty()) {			
			
		Object o = list.get(0);

		if (o.getClass().equals(FLLot.class)) {
				plots = (ArrayList<FLLot>) list;
				if (list.size()==0) {
					alert(getResources().getString(R.string.lbl_no_results_found));
				} else {
					displayPlots(plots);
				}
			} 	

			else 
			
			if (o.getClass().equals(FLSection.class)) {
					sections = (ArrayList<FLSection>) list;
					displaySections(sections);
					// A single section hides the section and map spinners and resets the map
					// selection. More than one section makes the section spinner visible.
					if (sections.size()>1) {
						spinnerSections.setVisibility(View.VISIBLE);
					} else {
						spinnerSections.setVisibility(View.GONE);
						spinnerMapNumbers.setVisibility(View.GONE);
						spinnerMapNumbers.setSelection(0);
					}
					// Preselects the caller's section by code. The scan stops at the first match,
					// and the resulting selection change triggers its map-number download.
					if (curlotsection != null && curlotsection.compareTo("")!=0 && sections.size() != 0) {
						for (int x=0;x<sections.size();x++) {
							if (sections.get(x).getCode().compareTo(curlotsection)==0) {
								spinnerSections.setSelection(x);
								break;
							}
						}
					}
				} else 
			
				if (o.getClass().equals(FLType.class)) {
					if (list != null && list.size() != 0) {
			
						types = (ArrayList<FLType>) list;
						// Prepends a placeholder type with an empty code, so leaving it selected
						// sends an empty prop parameter.
						FLType type = new FLType();
						type.setCode("");
						type.setTitle(getResources().getString(R.string.lbl_property_type));
						
						types.add(0, type);
						spinnerTypes.setVisibility(View.VISIBLE);
						displayTypes(types);
			
					} else {
						spinnerTypes.setVisibility(View.GONE);
					}
				} else
					
				if (o.getClass().equals(FLMapNumber.class)) {
					mapnumbers = (ArrayList<FLMapNumber>) list;
					displayMapNumbers(mapnumbers);
					// The map spinner is shown only when there is more than one entry to choose
					// from.
					if (mapnumbers.size()>1) {
						spinnerMapNumbers.setVisibility(View.VISIBLE);
					} else {
						spinnerMapNumbers.setVisibility(View.GONE);
					}
				} else
					
				if (o.getClass().equals(FLPhone.class)) {
						
				// Stored only. It is read later when results are passed to the list screen.
				phonenumber = (ArrayList<FLPhone>) list;
					
			} 
		} else {
			if (searching) {
				// Is a search, not a just screen load, so show no results found.
				alert(getResources().getString(R.string.lbl_no_results_found));
			}
		}

		// Runs for every callback, empty or not, so the current dialog never outlives the first
		// reply.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Cleared after every callback, so a later startup download that returns empty does not
		// raise a "no results" alert.
		searching = false;
				
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves key events unconsumed, so default handling continues.
		return false;
	}	

	private void makeNav() {

		View btnBack = findViewById(R.id.btnBack);
		View btnContext = findViewById(R.id.btnContext);

		View.OnClickListener clickBack = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};

		View.OnClickListener clickContext = new View.OnClickListener() {
			public void onClick(View v) {
				intMenu = MENU_CONTEXT;
				// The menu is registered only while it is being opened and then unregistered, so a
				// long press on the button does not open it.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);				
			}
		};

		btnBack.setOnClickListener(clickBack);
		btnContext.setOnClickListener(clickContext);

	}

	/**
	 * Items are added only when intMenu is MENU_CONTEXT, which the context button sets just before
	 * opening the menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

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
				Intent intentAbout = new Intent(this, AboutActivity.class);
				startActivity(intentAbout);
				break;
		}
		
		// Returns true for every item, including ids not matched by the switch.
		return true;

	}
	
	/**
	 * Recognises only request 123 with RESULT_OK, e.g. when the list screen reports a finished
	 * selection. Other results leave this screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    int REQUEST_CODE = 123;		    
	    if (requestCode == REQUEST_CODE) {
	        if (resultCode == RESULT_OK) {
	        	
	        	Intent intent = new Intent();
				
	        	// When hosted inside a parent activity, the result is set on the parent, because a
	        	// child's own result would not reach the original caller.
	        	if (getParent() == null) {
					setResult(Activity.RESULT_OK, intent);
				} else {
					(this.getParent()).setResult(Activity.RESULT_OK, intent);
				}
				finish();	            
	        }
	    }
	}

}
