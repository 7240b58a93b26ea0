/*
 * Shows a paged list of owners handed over in the launching intent, fetches further pages of up to
 * 50 owners as the user scrolls to the last row, and on a row tap downloads that owner's lots and
 * opens them in FLListOwnerLotsActivity. Both downloads report back through onNetworkCallComplete,
 * which tells them apart by the class of the first element. The refreshing, endofresults and
 * currentpage fields are shared by refreshList and that callback; they keep page requests one at a
 * time and stop paging after a short or empty page. A RESULT_OK from the lot screen is passed on
 * and closes this screen too.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.telrolio.activities.AboutActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.fl.data.FLOwner;
import com.telrolio.fl.data.FLOwnerAdapter;
import com.telrolio.fl.data.FLOwnerDownloader;
import com.telrolio.fl.data.FLOwnerLot;
import com.telrolio.fl.data.FLOwnerLotDownloader;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLListOwnersActivity extends Activity implements OnClickListener, OnKeyListener, NetworkCallListener {
    /**
     * MENU_CONTEXT and MENU_ITEM_OPTIONS are both 0. The first picks which menu to build; the
     * second is a menu item id.
     */
    private final int MENU_CONTEXT = 0;
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;
    /**
     * Page size sent as rows in each request; a page shorter than this means the server has no
     * more owners.
     */
    private final int MAX_RESULTS = 50;
    private Typeface tfLight;
    /**
     * Owners from the intent's searchresults extra; the adapter is built on this list and each
     * later page is added through the adapter.
     */
    private ArrayList<FLOwner> owners;
    private FLOwnerAdapter dataSource;
    /**
     * Menu kind that onCreateContextMenu checks before adding items; the context button sets it.
     */
    private int intMenu = 0;
    /**
     * Page number of the last request; the intent's list counts as page 1, so the first scroll
     * fetch asks for page 2.
     */
    private int currentpage = 1;
    /**
     * Set once a page comes back shorter than MAX_RESULTS or empty; refreshList then does nothing.
     */
    private boolean endofresults = false;
    /**
     * True from a page request until its reply, so repeated onScroll calls start no second
     * request.
     */
    private boolean refreshing = false;
    private ProgressDialog progressDialog;
    private String phonesales;
    private String phonerecords;
    /**
     * Sort name of the last tapped owner, passed to the lot screen as the owner extra.
     */
    private String strowner;
    /**
     * These three go into the page URL: strOwnDecQuery as the search value, strCem as park, and
     * query as raw extra parameters after an ampersand.
     */
    private String strOwnDecQuery;
    private String strCem;
    private String query;
    /**
     * Lots from the latest owner-lot reply, which showPlots sends on.
     */
    private ArrayList<FLOwnerLot> ownerlots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_fl_list);
        makeNav();
        // getBundle must run before the adapter is built, because the adapter takes the owners
        // list it fills in.
        getBundle();

        ListView plotsList = (ListView) findViewById(R.id.search_results);
        dataSource = new FLOwnerAdapter(this, R.layout.row_person, owners);
        plotsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // A tap shows a cancelable spinner naming the owner, then requests that owner's
                // lots for park strCem; the reply reaches onNetworkCallComplete as FLOwnerLot
                // objects.
                FLOwner owner = dataSource.getItem(position);
                if (owner != null)
                {
                    progressDialog = ProgressDialog.show(FLListOwnersActivity.this, getResources().getString(R.string.lbl_searching),
                            getResources().getString(R.string.lbl_finding_results_for) + " " + owner.getPrimaryfirstname() + " " + owner.getPrimarylastname(), true, true);
                    Log.d("DEV1", "search=ownsum&park=" + strCem + "&ownid=" + owner.getOwnrid());
                    new FLOwnerLotDownloader(FLListOwnersActivity.this, "http://apps.lot-inquiry.example/lotinquiry/lotinquiry.asmx?hid=YOUR_HID_KEY&search=ownsum&park=" + strCem + "&ownid=" + owner.getOwnrid()).execute();
                    // Kept so showPlots can pass the owner's sort name along when the lots arrive.
                    strowner = owner.getPrimarynamesort();
                }
            }
        });
        plotsList.setAdapter(dataSource);
        plotsList.setOnScrollListener(new OnScrollListener(){
            // load the next page once the last row comes into view
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is on screen: with 50 rows and 8 visible, when the first
                // visible row is 42. onScroll calls this many times; refreshList ignores calls
                // while a page is loading or after the last one.
                if (firstVisibleItem == totalItemCount - visibleItemCount) {
                    refreshList();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.lbl_search_owner_results));
        txtTitle.setTypeface(tfLight);

        TextView txtLoadingMore = (TextView) findViewById(R.id.txtLoadingMore);
        txtLoadingMore.setTypeface(tfLight);

        Button btnSearch = (Button) findViewById(R.id.button_lots_search);
        OnClickListener clickSearch = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only closes this screen, returning to the screen that launched
                // it.
                finish();
            }
        };
        btnSearch.setOnClickListener(clickSearch);

        final Button btnCallSales = (Button) findViewById(R.id.btnCallSales);
        final Button btnCallRecords = (Button) findViewById(R.id.btnCallRecords);

        btnCallSales.setTypeface(tfLight);
        btnCallRecords.setTypeface(tfLight);
        btnSearch.setTypeface(tfLight);

        OnClickListener clickCallSales = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
                // placing the call.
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

        // The intent's first page counts too: fewer than 50 owners there, e.g. 12, means no later
        // page exists, so scrolling never requests one.
        if (dataSource.getCount() < MAX_RESULTS)
            endofresults = true;
    }

    private void alert(String strAlert)
    {
        // Modal message with a single OK button whose empty listener just closes the dialog;
        // setCancelable(false) keeps the back key from closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strAlert)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showPlots(ArrayList<FLOwnerLot> ownerlots)
    {
        // Must match the code onActivityResult checks, so a RESULT_OK from the lot screen is
        // recognised.
        int REQUEST_CODE = 123;

        // Opens the lot screen with the lots plus the owner name and both phone numbers; an empty
        // list only shows a toast.
        if (ownerlots != null && ownerlots.size() > 0)
        {
            Intent intent = new Intent(getApplicationContext(), FLListOwnerLotsActivity.class);
            intent.putParcelableArrayListExtra("searchresults", ownerlots);
            intent.putExtra("owner", strowner);
            intent.putExtra("phonesales", phonesales);
            intent.putExtra("phonerecords", phonerecords);

            startActivityForResult(intent, REQUEST_CODE);
        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_no_results_found), Toast.LENGTH_LONG).show();
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onNetworkCallComplete(ArrayList<?> list) {
        // A null or empty page ends paging; a null or empty lot list for a tapped owner shows the
        // alert and closes the row-tap dialog.
        if (list == null || list.size() == 0)
        {
            if (refreshing)
            {
                endofresults = true;
                refreshing = false;
                hideFetching();
            }
            else
                alert(getResources().getString(R.string.lbl_no_results_found));
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        else
        {
            // The first element decides the kind of reply: FLOwnerLot means the lots for a tapped
            // owner, anything else is taken as a page of FLOwner rows.
            Object o = list.get(0);
            if (o.getClass().equals(FLOwnerLot.class))
                assignList(list);
            else
            {
                for (int x = 0; x < list.size(); x++)
                {
                    dataSource.add((FLOwner) list.get(x));
                }
                dataSource.notifyDataSetChanged();
                // A full page of 50 leaves paging open; 49 or fewer ends it. A last page of
                // exactly 50 causes one more request, which comes back empty and ends paging in
                // the branch above.
                if (list.size() < MAX_RESULTS)
                {
                    endofresults = true;
                }
                refreshing = false;
                hideFetching();
            }
        }

    }

    @SuppressWarnings("unchecked")
    private void assignList(ArrayList<?> list)
    {
        // Stores the lots and opens them; the row-tap spinner is dismissed afterwards.
        this.ownerlots = (ArrayList<FLOwnerLot>) list;
        showPlots(ownerlots);
        if (progressDialog != null)
        	progressDialog.dismiss();
    }

    private void refreshList()
    {
        if ( !refreshing && !endofresults)
        {
            // The flag and page number change before the request, so a second onScroll in the
            // meantime is ignored and the URL asks for the next page, e.g. page 2 then page 3.
            refreshing = true;
            currentpage++;
            showFetching();

            // call search and set results to dataSource
            new FLOwnerDownloader(this, "http://apps.lot-inquiry.example/lotinquiry/lotinquiry.asmx?hid=YOUR_HID_KEY&search=" + strOwnDecQuery + "&park=" + strCem + "&" + query + "&page=" + currentpage + "&rows=" + MAX_RESULTS).execute();
        }
    }

    private void showFetching()
    {
        // Shows the loading-more strip under the list; hideFetching hides it once a page arrives
        // or paging ends.
        findViewById(R.id.viewfetching).setVisibility(View.VISIBLE);
    }

    private void hideFetching()
    {
        findViewById(R.id.viewfetching).setVisibility(View.GONE);
    }

    @Override
    public void onNetworkCallCancel() {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    private void getBundle()
    {
        // Each field stays null when there are no extras, and getString gives null for a missing
        // key; the keys must match those the launching screen puts.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            owners = (ArrayList<FLOwner>) extras.getSerializable("searchresults");
            phonesales = extras.getString("phonesales");
            phonerecords = extras.getString("phonerecords");
            strOwnDecQuery = extras.getString("owndecquery");
            strCem = extras.getString("cem");
            query = extras.getString("query");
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
                // Registering, opening and unregistering in one click gives the button a menu on
                // tap only, not on long press.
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        if (intMenu == MENU_CONTEXT)
        {
            menu.add(0, MENU_ITEM_OPTIONS, 0, getResources().getString(R.string.lbl_options));
            menu.add(0, MENU_ITEM_ABOUT, 0, getResources().getString(R.string.lbl_about));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId())
        {
            case MENU_ITEM_OPTIONS:
                intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
                break;
            case MENU_ITEM_ABOUT:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        // Returns true for every id, so the selection counts as handled even for items not matched
        // above.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the lot screen ends with RESULT_OK, this screen reports RESULT_OK too, to its
        // parent activity when embedded in one, and closes, so the result travels further back.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        }
    }
}
