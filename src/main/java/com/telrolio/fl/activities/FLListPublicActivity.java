/*
 * Shows a paged list of lots from a decedent search or a location search handed over in the
 * launching intent, asking for 50 more each time the user scrolls to the last row. Tapping a lot
 * downloads the person record for its id and opens PersonActivity. Both downloads report to
 * onNetworkCallComplete, which tells a person reply from a page by the class of the first element.
 * The refreshing, endofresults and currentpage fields keep page requests one at a time and stop
 * them after a short or empty page, and a single call button dials the number from the intent.
 */
package com.telrolio.fl.activities;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.telrolio.activities.PersonActivity;
import com.telrolio.activities.PreferencesActivity;
import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.data.Person;
import com.telrolio.data.SearchPersonDownloader;
import com.telrolio.data.TourStop;
import com.telrolio.fl.data.FLLot;
import com.telrolio.fl.data.FLLotAdapter;
import com.telrolio.fl.data.FLSearchLotDecsDownloader;
import com.telrolio.fl.data.FLSearchLotLocDownloader;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;

public class FLListPublicActivity extends Activity implements View.OnClickListener, OnKeyListener, NetworkCallListener {
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;
    /**
     * Page size; a page with fewer rows ends paging.
     */
    private final int MAX_RESULTS = 50;
    private ArrayList<FLLot> plots;
    private FLLotAdapter dataSource;
    private ListView plotsList;
    /**
     * The intent's list is page 1, so the first scroll fetch asks for page 2.
     */
    private int currentpage = 1;
    private boolean endofresults = false;
    private boolean refreshing = false;
    /**
     * Base URL of a decedent search; when null, paging uses querystringloc, the location search,
     * instead.
     */
    private String querystring;
    private String querystringloc;
    private ProgressDialog progressDialog;
    /**
     * Number the call button dials; loadBundle replaces it with the phonerecords extra whenever
     * the intent carries extras.
     */
    private String curPhone = "5555550100";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_fl_list);
        // loadBundle must run first: the adapter takes plots, and the call button reads curPhone.
        loadBundle();

        final Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");

        dataSource = new FLLotAdapter(this, R.layout.row_fl_lot, plots);

        plotsList = (ListView)findViewById(R.id.search_results);
        plotsList.setOnScrollListener(null);
        plotsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // A tap shows a cancelable loading dialog and requests the person record for the
                // lot's hmisid; onNetworkCallComplete opens it and dismisses the dialog.
                FLLot plot = dataSource.getItem(position);
                if (plot != null)
                {
                    showLoading();
                    getDeadInfo(plot.getHmisid());
                }
            }
        });
        plotsList.setAdapter(dataSource);
        plotsList.setOnScrollListener(new OnScrollListener(){
            // load the next page once the last row comes into view
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is in view, e.g. first visible row 42 of 50 with 8 shown;
                // refreshList drops calls while a page is loading or after the last page.
                if (firstVisibleItem == totalItemCount - visibleItemCount) {
                    refreshList();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        makeNav();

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

        TextView txtLoadingMore = (TextView) findViewById(R.id.txtLoadingMore);
        txtLoadingMore.setTypeface(tfLight);

        final Button btnCallSales = (Button) findViewById(R.id.btnCallSales);
        final Button btnCallRecords = (Button) findViewById(R.id.btnCallRecords);

        Button btnCall = (Button) findViewById(R.id.btnCall);

        btnCall.setTypeface(tfLight);
        // This screen uses one call button for curPhone; the sales and records buttons of the
        // shared layout are hidden.
        btnCall.setVisibility(View.VISIBLE);
        btnCallSales.setVisibility(View.GONE);
        btnCallRecords.setVisibility(View.GONE);
        btnSearch.setTypeface(tfLight);

        Log.d("DEV CEM", "This: " + curPhone);
        OnClickListener clickCall = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a tel: URI opens the dialer prefilled; it does not place the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse("tel:" + curPhone));
                startActivity(callIntent);
            }
        };
        btnCall.setOnClickListener(clickCall);

        // If the first page already held fewer than 50 lots, no later page exists and scrolling
        // never fetches.
        if (dataSource.getCount() < MAX_RESULTS)
            endofresults = true;

        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setText(getResources().getString(R.string.lbl_search_decedents_results));
        textTitle.setTypeface(tfLight);
    }

    public void getDeadID(String code) {
        WLHApplication.getDroidEngineerService(this).getDeadInfo(code);
    }

    public void getDeadInfo(String strID) {
        // Installation.generateURL builds the final address from the person page and id; the
        // downloader reports back to this activity.
        new SearchPersonDownloader
                (this, Installation.generateURL(getApplicationContext(), "https://www.person-records.example/private/droid/person.aspx?id=" + strID), this).execute();
    }

    private void refreshList()
    {
        if ( !refreshing && !endofresults)
        {
            // The page number and flag change before the request; querystring picks the search
            // kind, and each request appends page and order=0 to the stored base URL, e.g. page=2
            // for the first scroll fetch.
            currentpage++;
            refreshing = true;
            showFetching();

            // call search and set results to dataSource
            if (querystring == null)
            {
                Log.d("2querystringloc", querystringloc + "&page=" + currentpage + "&order=0");
                new FLSearchLotLocDownloader(this, querystringloc + "&page=" + currentpage + "&order=0").execute();
            }
            else
            {
                Log.d("2querystring", querystring + "&page=" + currentpage + "&order=0");
                new FLSearchLotDecsDownloader(this, querystring + "&page=" + currentpage + "&order=0").execute();
            }

        }
    }

    /**
     * A null or empty list ends paging if a page was asked for, and is otherwise ignored. A first
     * element of class Person answers a row tap; anything else is a page of lots.
     */
    @Override
    public void onNetworkCallComplete(ArrayList<?> list) {
        if (list != null && list.size() != 0)
        {
            if (list.get(0).getClass() == Person.class)
            {
                // Opens PersonActivity for this person's id and closes the loading dialog shown by
                // the row tap.
                Person person = (Person) list.get(0);
                if (list.get(0).getClass() != TourStop.class)
                {

                    startActivity(PersonActivity.newIntent(getApplicationContext(), person.getId()));
                    progressDialog.dismiss();
                }
            }
            else
            {
                for (int x = 0; x < list.size(); x++)
                {
                    dataSource.add((FLLot) list.get(x));
                }
                dataSource.notifyDataSetChanged();
                // A page of 50 leaves paging open; 49 or fewer ends it.
                if (list.size() < MAX_RESULTS)
                {
                    endofresults = true;
                }
                // Clearing the flag lets the next scroll to the end request another page.
                refreshing = false;
                hideFetching();
            }
        }
        else if (refreshing)
        {
            // An empty page, e.g. after exactly 50 rows, ends paging.
            endofresults = true;
            refreshing = false;
            hideFetching();
        }

    }

    /**
     * Shows the loading-more strip; hideFetching hides it again when a page arrives or paging
     * ends.
     */
    private void showFetching()
    {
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
    private void loadBundle()
    {
        // Fields stay null, and curPhone keeps its default, when there are no extras;
        // searchresults must hold a serializable list of FLLot.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            curPhone = extras.getString("phonerecords");
            Log.d("DEV", "DEV: " + curPhone);
            querystring = extras.getString("querystring");
            querystringloc = extras.getString("querystringloc");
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
                // Registering just for this click gives the button a menu on tap only;
                // unregistering keeps a long press from opening it.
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
        // Both items are added each time; the context button is the only view this code registers
        // for a menu.
        menu.add(0, MENU_ITEM_OPTIONS, 0, getResources().getString(R.string.lbl_options));
        menu.add(0, MENU_ITEM_ABOUT, 0, getResources().getString(R.string.lbl_about));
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
        // True for every id, so the selection counts as handled even for an unknown item.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from a child started with code 123 is passed on, to the parent activity when
        // embedded in one, and this screen closes.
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

    private void showLoading()
    {
        // Indeterminate, cancelable dialog with the loading label as both title and message; the
        // person reply dismisses it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.lbl_loading), getResources().getString(R.string.lbl_loading), true, true);
    }
}
