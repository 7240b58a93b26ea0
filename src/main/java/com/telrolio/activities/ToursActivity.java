/*
 * Shows the active tours for the cemetery id held by the application and opens the one the user
 * picks. onCreate wires the back and menu buttons and styles the header, then refreshResults
 * requests the tours through the shared Swagger service off the main thread and keeps only the
 * active ones. Back on the main thread, a favorites entry is appended for logged-in users and
 * displayTours builds the list adapter. An empty result or a failed request both end in a dialog
 * that closes the screen. The subscription is kept in a field so onDestroy can cancel it.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.WLHApplication;
import com.telrolio.data.Tour;
import com.telrolio.data.TourAdapter;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.service.SwaggerService;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ToursActivity extends Activity {

    // Data
    private TourAdapter dataSource;
    /**
     * Assigned in refreshResults, which onCreate always calls, so onDestroy can unsubscribe it
     * without a null check.
     */
    private Subscription toursSubscription;

    /**
     * Used both as the menu group id and as the value intMenu must hold for onCreateContextMenu to
     * add items. It shares the value 0 with MENU_ITEM_OPTIONS, but that constant is an item id,
     * not a group.
     */
    private final int MENU_CONTEXT = 0;
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;
    private final int MENU_ITEM_MULTICEM = 2;
    /**
     * Chooses which menu onCreateContextMenu builds; the menu button sets it to MENU_CONTEXT just
     * before opening the menu.
     */
    private int intMenu = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);

        setContentView(R.layout.activity_tours);

        makeNav();

        drawForm();

        // Runs after setContentView because refreshResults looks up the loading view immediately.
        refreshResults();

    }

    public void drawForm() {
        // drawForm runs from onCreate and again from every onResume, so on a fresh start the font
        // is loaded and the title set twice.
        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");

        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        TextView textTourDesc = (TextView) findViewById(R.id.txtTourDesc);

        textTitle.setTypeface(tfTitle);
        textTourDesc.setTypeface(tfTitle);

        String downloadedTitle = ((WLHApplication)getApplication()).getAppTitle();
        // The header shows the main cemetery name derived from the downloaded title, not the raw
        // title.
        textTitle.setText(WLHApplication.getMainCemeteryNameFromMultiCemSite(downloadedTitle));
        textTourDesc.setText(getResources().getString(R.string.lbl_tours_of_notable));


        ImageView iv = (ImageView)findViewById(R.id.background_image);

        // compareTo returns 0 only when the app_name resource matches this text exactly, case
        // included; any other name gets the default background.
        if (getResources().getString(R.string.app_name).compareTo("Oak Meadow")==0){
            iv.setImageResource(R.drawable.bg_fl);
        }else{
            iv.setImageResource(R.drawable.background);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight so its callbacks are not delivered to a destroyed
        // activity.
        toursSubscription.unsubscribe();
    }

    private void displayTours(List<Tour> tours) {
        // Null and empty both lead to the no-tours dialog. Since onNext adds the favorites entry
        // for logged-in users, in practice only logged-out users with no active tours reach it
        // this way.
        if (tours != null && tours.size() > 0) {
            ListView toursList = (ListView) findViewById(R.id.tour_list);
            dataSource = new TourAdapter(this, R.layout.row_tour, tours);
            toursList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // dataSource is read when the click happens, so it is whichever adapter
                    // displayTours assigned last.
                    Tour tour = dataSource.getItem(position);

                    // The favorites row is recognised by its title rather than its id, and opens
                    // the favorites screen instead of a tour's stops.
                    if ("My Favorites".equals(tour.getTitle())) {
                        startActivity(FavoritesActivity.newIntent(ToursActivity.this));
                    } else {
                        startActivity(TourStopsActivity.newIntent(ToursActivity.this, tour.getId(), tour.getTitle()));
                    }
                }
            });
            toursList.setAdapter(dataSource);

            View loading = findViewById(R.id.viewLoading);
            loading.setVisibility(View.GONE);
        } else {
            showAlertNoTours();
        }
    }

    private void showAlertNoTours() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so OK is the only way out, and OK finishes this activity.
        builder.setTitle("No tours")
                .setMessage("There are currently no tours available")
                .setCancelable(false)
                .setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ToursActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void refreshResults() {
        SwaggerService service = WLHApplication.getSwaggerService();
        final View loading = findViewById(R.id.viewLoading);
        loading.setVisibility(View.VISIBLE);
        toursSubscription = service.getTours(((WLHApplication) getApplication()).getAppCemID())
                .map(new Func1<List<Tour>, List<Tour>>() {
                    @Override
                    public List<Tour> call(List<Tour> tours) {
                        // Runs on the IO thread and keeps the server's order. Example: five tours
                        // with two inactive give a three-element list presized to five.
                        List<Tour> activeTours = new ArrayList<>(tours.size());
                        for (Tour tour : tours) {
                            if (tour.isActive()) {
                                activeTours.add(tour);
                            }
                        }
                        return activeTours;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Tour>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request hides the spinner and reuses the no-tours dialog, so a
                        // network error also closes the screen once OK is pressed.
                        loading.setVisibility(View.GONE);
                        showAlertNoTours();
                    }

                    @Override
                    public void onNext(List<Tour> tours) {
                        if (WLHApplication.isUserLoggedIn()) {
                            // Adding works because the map step returned a new ArrayList rather
                            // than the service's list, and favorites always lands last. Example:
                            // three active tours for a logged-in user give four rows.
                            tours.add(getFavoritesTour());
                        }

                        loading.setVisibility(View.GONE);
                        displayTours(tours);
                    }
                });
    }

    private Tour getFavoritesTour() {
        return Tour.favoritesTour();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh, refresh
        drawForm();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (intMenu == MENU_CONTEXT) {
            menu.add(MENU_CONTEXT, MENU_ITEM_OPTIONS, Menu.NONE, getResources().getString(R.string.lbl_options));
            menu.add(MENU_CONTEXT, MENU_ITEM_ABOUT, Menu.NONE, getResources().getString(R.string.lbl_about));
            // The cemetery-switch item appears only when the application reports several
            // cemeteries.
            if (((WLHApplication) getApplication()).isMultiCem()) {
                menu.add(MENU_CONTEXT, MENU_ITEM_MULTICEM, Menu.NONE, getResources().getString(R.string.lbl_cemswitch));
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_ITEM_OPTIONS:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case MENU_ITEM_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case MENU_ITEM_MULTICEM:
                startActivity(new Intent(this, MultiCemActivity.class));
                // Finishing keeps this list off the back stack once the user moves to the cemetery
                // picker.
                finish();
                break;
        }
        // Returns true for every id, including ones not matched above, so every selection counts
        // as handled.
        return true;
    }

    private void makeNav() {
        View btnBack = findViewById(R.id.btnBack);
        View btnContext = findViewById(R.id.btnContext);

        View.OnClickListener clickBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToursActivity.this.finish();
            }
        };

        View.OnClickListener clickContext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intMenu = MENU_CONTEXT;
                // Registering lets openContextMenu build the menu through onCreateContextMenu;
                // unregistering right after keeps a long press on the button from opening it
                // again.
                registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        };

        btnBack.setOnClickListener(clickBack);
        btnContext.setOnClickListener(clickContext);

    }
}
