/*
 * Shows the details of one cemetery lot and offers call, payment calculator, map, nearby-sale and
 * Cem360 actions for it. onCreate reads the launching intent's extras, starts an FLLotDownloader
 * for the lot space id and wires the buttons. The result comes back through onNetworkCallComplete,
 * which fills the text views and then starts a SearchPersonDownloader for the same id, whose
 * result re-enters that callback as a Person. The button handlers read the shared fields lot,
 * person, latitude, longitude and strOwner, so what they send depends on which downloads have
 * finished. The field intMenu decides which context menu onCreateContextMenu builds.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.activities.AboutActivity;
import com.telrolio.activities.Cemetery360Activity;
import com.telrolio.activities.PersonMapActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.data.Person;
import com.telrolio.data.SearchPersonDownloader;
import com.telrolio.fl.data.FLLot;
import com.telrolio.fl.data.FLLotDownloader;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLLotActivity extends Activity implements NetworkCallListener {

	// Data
	private FLLot lot;
	private TextView txtTitle;
	private TextView txtLocation;
	private TextView txtLotLocation;
	private TextView txtPropertyType;
	private TextView txtMapNumber;
	private TextView txtPropertyPrice;
	private TextView txtECF;
	private TextView txtSalesStatus;
	private TextView txtStatusReason;
	private TextView txtReservationEndDate;
	private TextView txtSalesNeed;
	private TextView txtDeeded;
	private TextView txtPreDeveloped;
	private TextView txtTabletStyle;
	private TextView txtOwner;
	private TextView txtDecedent;
	private TextView txtDOB;
	private TextView txtDOD;
	private TextView txtBurialDate;
	/**
	 * Shown for the whole load and dismissed in each branch of onNetworkCallComplete.
	 */
	private ProgressDialog progressDialog;
	private Typeface tfLight;
	/**
	 * MENU_CONTEXT and MENU_CALL are values for intMenu, and MENU_CONTEXT is also used as the
	 * group id of every menu item added.
	 */
	final private int MENU_CONTEXT = 0;
	final private int MENU_CALL = 1;
	/**
	 * Menu.NONE is 0, so the four item ids are 0 to 3, and onContextItemSelected switches on them.
	 */
	final private int MENU_ITEM_OPTIONS = Menu.NONE;
	final private int MENU_ITEM_ABOUT = Menu.NONE + 1;
	final private int MENU_ITEM_CALL_SALES = Menu.NONE + 2;
	final private int MENU_ITEM_CALL_RECORDS = Menu.NONE + 3;
	/**
	 * Set by a click handler just before it opens the context menu, so onCreateContextMenu knows
	 * which item set to add.
	 */
	private int intMenu = 0;
	private String phonesales;
	private String phonerecords;
	/**
	 * Lot space id used in both download addresses; onCreate fills it from the "hmisid" extra or
	 * from the passed lot.
	 */
	private String hmisid;
	/**
	 * Location passed in as strings; when present it keeps the map, sale and Cem360 buttons
	 * visible even if the lot lookup returns nothing.
	 */
	private String latitude;
	private String longitude;
	private String strOwner;
	/**
	 * Stays null until the second download returns a Person; the map, sale and Cem360 handlers
	 * prefer it over the passed-in location.
	 */
	private Person person;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
		setContentView(R.layout.activity_fl_lot);
		tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");
		/*
		 * Create our navigation menu
		 */
		makeNav();
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLotLocation = (TextView) findViewById(R.id.txtLotLocation);
		txtPropertyType = (TextView) findViewById(R.id.txtPropertyType);
		txtMapNumber = (TextView) findViewById(R.id.txtMapNumber);
		txtPropertyPrice = (TextView) findViewById(R.id.txtPropertyPrice);
		txtECF = (TextView) findViewById(R.id.txtECF);
		txtSalesStatus = (TextView) findViewById(R.id.txtSalesStatus);
		txtStatusReason = (TextView) findViewById(R.id.txtStatusReason);
		txtReservationEndDate = (TextView) findViewById(R.id.txtReservationEndDate);
		txtSalesNeed = (TextView) findViewById(R.id.txtSalesNeed);
		txtDeeded = (TextView) findViewById(R.id.txtDeeded);
		txtPreDeveloped = (TextView) findViewById(R.id.txtPreDeveloped);
		txtTabletStyle = (TextView) findViewById(R.id.txtTabletStyle);
		txtOwner = (TextView) findViewById(R.id.txtOwner);
		txtDecedent = (TextView) findViewById(R.id.txtDecedent);
		txtDOB = (TextView) findViewById(R.id.txtDateOfBirth);
		txtDOD = (TextView) findViewById(R.id.txtDateOfDeath);
		txtBurialDate = (TextView) findViewById(R.id.txtBurialDate);

		// Apply our special font!
		txtTitle.setTypeface(tfLight);

		// The dialog is indeterminate and can be cancelled by the user; it opens before the
		// download starts so it covers the whole load.
		progressDialog = ProgressDialog.show(FLLotActivity.this, "Loading", "Getting lot info", true, true);

		Bundle extras = getIntent().getExtras();
		// With no extras no download starts, so the dialog stays up until the user cancels it.
		if (extras != null) {
			lot = extras.getParcelable("plot");
			phonesales = extras.getString("phonesales");
			phonerecords = extras.getString("phonerecords");
			hmisid = extras.getString("hmisid");
			latitude = extras.getString("latitude");
			longitude = extras.getString("longitude");
			strOwner = extras.getString("owner");
			// When an hmisid extra is passed it is used as the lot space id. Otherwise it is taken
			// from the passed lot, so a "plot" extra must be present in that case.
			if(hmisid != null)
			{
				Log.d("FLLotActivity", "HMISID is NULL!");
				new FLLotDownloader(FLLotActivity.this, "http://apps.lotservice.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=lot&lotspace=" + hmisid).execute();
			}
			else
			{
				Log.d("FLLotActivity", "HMISID is Valid and Available!");
				hmisid = lot.getHmisid();
				new FLLotDownloader(FLLotActivity.this, "http://apps.lotservice.example/lotinquiry/lotinquiry.asmx?hid=HID_PLACEHOLDER&search=lot&lotspace=" + lot.getHmisid()).execute();
			}
		}

		/*
		 * Make our buttons
		 */
		Button btnCall = (Button) findViewById(R.id.btnCallSales);
		// findViewById returns null if the layout lacks any of these ids, and the setTypeface
		// calls below would then throw.
		Button btnCalc = (Button) findViewById(R.id.btnCalc);
		Button btnCem360 = (Button) findViewById(R.id.btnCem360);
		Button btnMap = (Button) findViewById(R.id.btnMap);
		Button btnSaleNearby = (Button) findViewById(R.id.btnSale);
		// Apply special typeface
		btnCall.setTypeface(tfLight);
		btnCalc.setTypeface(tfLight);
		btnCem360.setTypeface(tfLight);
		btnMap.setTypeface(tfLight);
		btnSaleNearby.setTypeface(tfLight);
		/********************************************************************************************
		 * btnCalc
		 * 
		 * Launches the web browser with the payment calculator for this lot's price and ECF
		 ********************************************************************************************/
		View.OnClickListener clickCalc = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dollar signs are stripped from both values, so a price of "$5000" with an ECF of
				// "$250" gives PropertyPrice=5000&ECF=250; other characters such as commas are
				// kept. The lot here is whichever lot the field holds at click time.
				Uri uriUrl = Uri.parse("http://apps.lotservice.example/calc/Regular12PctCalc.aspx?hId=HID_PLACEHOLDER&PropertyPrice=" + lot.getPropertyprice().replace("$", "") + "&ECF="
						+ lot.getEcf().replace("$", ""));
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		};
		btnCalc.setOnClickListener(clickCalc);
		/********************************************************************************************
		 * btnCem360
		 * 
		 * Launch Cem360 if it is available
		 ********************************************************************************************/
		if(((WLHApplication) getApplication()).isCem360available()) {
						// The button is wired only when the application reports Cem360 as
						// available and is hidden otherwise.
						btnCem360.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String lat360 = "";
					String long360 = "";
					String first360 = "";
					String last360 = "";
					String extra360 = "";
					if (person != null) {
						// A zero latitude or longitude counts as no location, so all five values
						// stay empty, names included.
						if (person.getLatitude() == 0.0 || person.getLongitude() == 0.0) {
							// there is no lat/long
						} else {
							lat360 = Double.toString(person.getLatitude());
							long360 = Double.toString(person.getLongitude());
							first360 = person.getFirstName() != null ? person.getFirstName() : "";
							last360 = person.getLastName() != null ? person.getLastName() : "";
							extra360 = person.getLocation() != null ? person.getLocation() : "";
						}
					} else if (latitude != null && longitude != null) {
						lat360 = latitude;
						long360 = longitude;
					}
					Intent i = Cemetery360Activity.getExternalBrowserIntent(lat360, long360, first360, last360, extra360);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						/* no activity can handle the intent */
						Cemetery360Activity.externalBrowserError(getApplicationContext()).show();
					}
				}
			});
		} else {
			btnCem360.setVisibility(View.GONE);
		}

		View.OnClickListener clickCall = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tags the request as the call menu, then registers, opens and unregisters the
				// context menu so it appears only on this click and not on long press.
				intMenu = MENU_CALL;
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		};
		btnCall.setOnClickListener(clickCall);

		View.OnClickListener clickMap = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PersonMapActivity.class);
				// A downloaded person takes precedence; otherwise the passed coordinates are
				// parsed to doubles and the owner name, or an empty name, is sent. If none of the
				// branches match, the map opens with no location extras.
				if (person != null) {
					intent.putExtra("person", person);
					intent.putExtra("owner", strOwner);
				} else if (latitude != null && strOwner != null) {
					intent.putExtra("latitude", Double.parseDouble(latitude));
					intent.putExtra("longitude", Double.parseDouble(longitude));
					intent.putExtra("name", strOwner);
				} else if (latitude != null && strOwner == null) {
					intent.putExtra("latitude", Double.parseDouble(latitude));
					intent.putExtra("longitude", Double.parseDouble(longitude));
					intent.putExtra("name", "");
				}
				startActivity(intent);
			}
		};

		View.OnClickListener clickSaleNearby = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FLSaleActivity.class);
				// Unlike the map and Cem360 buttons, the passed-in location is preferred here over
				// the person's location.
				if (latitude != null) {
					intent.putExtra("latitude", latitude + "");
					intent.putExtra("longitude", longitude + "");
				} else if (person != null && person.getLatitude() != 0.0) {
					intent.putExtra("latitude", person.getLatitude() + "");
					intent.putExtra("longitude", person.getLongitude() + "");
				}
				intent.putExtra("staticLocation", true); // Treat the passed location as the current location for the sale search
				startActivity(intent);
				// This screen is closed after the sale search opens, so Back from that search does
				// not come back to this lot.
				finish();
			}
		};

		btnMap.setOnClickListener(clickMap);
		btnSaleNearby.setOnClickListener(clickSaleNearby);

		View bottombar = findViewById(R.id.bottom_bar);
		// The bottom bar stays hidden until a lot lookup ends in an empty list or a person result
		// arrives.
		bottombar.setVisibility(View.GONE);

		/***********************************************************
		 * Launch the warning activity!
		 ***********************************************************/
		 Intent intent = new Intent(FLLotActivity.this, FLWarningActivityNew.class);
		 // The warning screen is started at the end of every onCreate, so it opens on top of this
		 // one while the lot is still loading.
		 startActivity(intent);
	}

	@Override
	public void onNetworkCallComplete(ArrayList<?> list) {
		// A null list is ignored without dismissing the dialog.
		if (list != null) {
			try {
				if (list.size() == 0) {
					Log.d("FLLotActivity", "List size was zero. HIDE. Latitude: " + latitude + " Longitude: " + longitude);
					progressDialog.dismiss();
					// Only hide the buttons if no location was passed in
					if (latitude == null) {
						// Hide the map, search nearby and Cem360 buttons
						((Button) findViewById(R.id.btnMap)).setVisibility(View.GONE);
						((Button) findViewById(R.id.btnSale)).setVisibility(View.GONE);
						((Button) findViewById(R.id.btnCem360)).setVisibility(View.GONE);
					}
					View bottombar = findViewById(R.id.bottom_bar);
					bottombar.setVisibility(View.VISIBLE);
				} else if (list.get(0).getClass() == Person.class) {
					Log.d("FLLotActivity", "The data type of the first object in the list was a Person. HIDE.");
					person = (Person) list.get(0);
					progressDialog.dismiss();
					// Only the latitude is checked here, while the Cem360 handler treats a zero in
					// either coordinate as missing.
					if (person.getLatitude() == 0.0) {
						((Button) findViewById(R.id.btnMap)).setVisibility(View.GONE);
						((Button) findViewById(R.id.btnSale)).setVisibility(View.GONE);
						((Button) findViewById(R.id.btnCem360)).setVisibility(View.GONE);
					}
					View bottombar = findViewById(R.id.bottom_bar);
					bottombar.setVisibility(View.VISIBLE);
				} else {
					Log.d("FLLotActivity", "Fell through to the else clause. Must be an FLLot object. SHOW");
					// A lot result fills the views and then triggers the person lookup, so this
					// callback normally runs twice: first with the lot, then with a Person or an
					// empty list.
					lot = (FLLot) list.get(0);

					txtLocation.setText(lot.getLocation());
					txtLotLocation.setText(lot.getLotlocation());
					txtPropertyType.setText(lot.getPropertytype());
					txtMapNumber.setText(lot.getMapcode());
					txtPropertyPrice.setText(lot.getPropertyprice());
					txtECF.setText(lot.getEcf());
					txtSalesStatus.setText(lot.getSalesstatus());
					txtStatusReason.setText(lot.getStatusReason());
					txtReservationEndDate.setText(lot.getReservationEndDate());
					txtSalesNeed.setText(lot.getSalesneed());
					txtDeeded.setText(lot.getDeeded());
					txtPreDeveloped.setText(lot.getPredeveloped());
					txtTabletStyle.setText(lot.getTabletStyle());
					txtOwner.setText(lot.getOwner());
					txtDecedent.setText(lot.getDecedent());
					txtDOB.setText(lot.getDob());
					txtDOD.setText(lot.getDod());
					txtBurialDate.setText(lot.getBurialdate());

					// The person lookup address is passed through Installation.generateURL and
					// uses the hmisid resolved in onCreate, not a value from the downloaded lot.
					new SearchPersonDownloader(this, Installation.generateURL(getApplicationContext(), "https://www.gravesite-portal.example/private/droid/person.aspx?Id=-1&LotSpaceId=" + hmisid), this)
							.execute();
					Log.d("TOMMY", Installation.generateURL(getApplicationContext(), "https://www.gravesite-portal.example/private/droid/person.aspx?Id=-1&LotSpaceId=" + hmisid));

					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// Any exception while handling a result is only logged, so the views stay as they
				// were when it was thrown.
				Log.d("TOM", e.toString());
			}
		}
	}

	@Override
	public void onNetworkCallCancel() {
	}

	private void makeNav() {
		/***********************************************************
		 * Create our event listeners for the navigation buttons
		 ***********************************************************/
		View btnBack = findViewById(R.id.btnBack);
		View btnContext = findViewById(R.id.btnContext);

		View.OnClickListener clickBack = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		// Shares intMenu with the call button, so the last button clicked decides which items
		// onCreateContextMenu adds.
		View.OnClickListener clickContext = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MENU_CONTEXT selects the options/about menu, while the call button sets MENU_CALL
				// for the sales/records menu.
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Any other intMenu value gives an empty menu.
		if (intMenu == MENU_CONTEXT) {
			menu.add(MENU_CONTEXT, MENU_ITEM_OPTIONS, Menu.NONE, getResources().getString(R.string.lbl_options));
			menu.add(MENU_CONTEXT, MENU_ITEM_ABOUT, Menu.NONE, getResources().getString(R.string.lbl_about));
		}
		if (intMenu == MENU_CALL) {
			menu.add(MENU_CONTEXT, MENU_ITEM_CALL_SALES, Menu.NONE, getResources().getString(R.string.lbl_sales));
			menu.add(MENU_CONTEXT, MENU_ITEM_CALL_RECORDS, Menu.NONE, getResources().getString(R.string.lbl_records));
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
		case MENU_ITEM_CALL_SALES:
			// Hands a tel: address to whichever app handles viewing it; if phonesales was not
			// passed, the string "null" is appended.
			Intent dial = new Intent(Intent.ACTION_VIEW);
			dial.setData(Uri.parse("tel:" + phonesales));
			startActivity(dial);
			break;
		case MENU_ITEM_CALL_RECORDS:
			Intent dialRecords = new Intent(Intent.ACTION_VIEW);
			dialRecords.setData(Uri.parse("tel:" + phonerecords));
			startActivity(dialRecords);
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

}
