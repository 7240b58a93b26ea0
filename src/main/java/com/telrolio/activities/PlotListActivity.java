/*
 * Shows the people buried in one plot taken from a search result and acts on the rows the user
 * ticks. onCreate reads the SearchResult and optional Location extras, shows a progress dialog and
 * starts PersonPlotListDownloader with this activity as its NetworkCallListener.
 * onNetworkCallComplete stores the people, dismisses the dialog and binds them to the list, or
 * reports that none were found. getIds turns the ticked rows into one comma-separated id string
 * used by the photo button, which opens PlotListPhotoActivity, and by the map button, which asks
 * for confirmation and then runs moveHere to post the current coordinates. Tapping a row opens
 * PersonActivity for that person.
 */
package com.telrolio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.NetworkCallListener;
import com.telrolio.data.Person;
import com.telrolio.data.PersonPlotListAdapter;
import com.telrolio.data.PersonPlotListDownloader;
import com.telrolio.data.TelroLioPrivateDroidService;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

import java.util.ArrayList;

import rx.SingleSubscriber;

public class PlotListActivity extends FragmentActivity implements NetworkCallListener {

    /**
     * Extra keys; onCreate reads both with getParcelable.
     */
    public static final String EXTRA_LOCATION = "location";
    private static final String EXTRA_PERSON = "person";

    private ProgressDialog progressDialog;
    private ListView peopleList;
    private PersonPlotListAdapter dataSource;
    /**
     * Null until the download completes; getIds checks for that.
     */
    private ArrayList<Person> people;
    private SearchResult person;
    /**
     * The last id string handed to the photo screen.
     */
    private String deadids;
    private Location currentLocation;
    private Typeface tfLight;
    
    /**
     * Builds the launch intent; the location extra is left out when null, and onCreate then
     * supplies a Location with provider "NONE".
     */
    public static Intent newIntent(Context context, SearchResult person, Location currentLocation) {
        Intent i = new Intent(context, PlotListActivity.class);

        i.putExtra(EXTRA_PERSON, person);

        if (currentLocation != null) {
            i.putExtra(EXTRA_LOCATION, currentLocation);
        }

        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_plotlist);
        tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");

        TextView textCount = (TextView) findViewById(R.id.txtCount);
        textCount.setTypeface(tfLight);

        // The dialog is indeterminate and cancelable; onNetworkCallComplete dismisses it.
        progressDialog = ProgressDialog.show(this, "Searching..", "Finding plots", true, true);
        peopleList = (ListView) findViewById(R.id.nearby_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            person = extras.getParcelable(EXTRA_PERSON);
            currentLocation = extras.getParcelable(EXTRA_LOCATION);
            // With a non-null Location here, moveHere can test the provider name instead of
            // checking for null.
            if (currentLocation == null) {
                currentLocation = new Location("NONE");
            }
        }

        View btnMap = findViewById(R.id.btnMap);
        View btnPhoto = findViewById(R.id.btnPhoto);

        View.OnClickListener clickMap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveAsk();
            }
        };

        View.OnClickListener clickPhoto = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotPic();
            }
        };

        btnMap.setOnClickListener(clickMap);
        btnPhoto.setOnClickListener(clickPhoto);

        // The plot list is looked up by the person's id, so the activity must be started with the
        // person extra, as newIntent provides.
        new PersonPlotListDownloader(this, Installation.generateURL(this, "https://www.plot-lookup.example/plotlist.aspx?Id=" + person.getId()), this).execute();
    }
    
    private void plotPic() {
        // A non-empty id string means at least one row is ticked.
        if (getIds().compareTo("") != 0) {
            deadids = getIds();
            Intent i = new Intent(getApplicationContext(), PlotListPhotoActivity.class);
            // Ticked ids go to the photo screen as one comma-separated string under "peopleId".
            i.putExtra("peopleId", deadids);
            i.putExtra(EXTRA_PERSON, person);
            startActivity(i);
        } else {
            showNoneSel();
        }
    }
    
    private void moveAsk() {
        // Confirmation is asked only when something is ticked; otherwise the user is told nothing
        // is selected.
        if(getIds().compareTo("") != 0) {
            new AlertDialog.Builder(this)
                .setTitle("Change location")
                .setMessage("Move here selected plots here?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // moveHere recomputes the ids at confirmation time.
                        moveHere();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        } else {
            showNoneSel();
        }
    }
    
    private void showNoneSel(){
        new AlertDialog.Builder(this)
        .setTitle("None selected")
        .setMessage("You have not selected any lots")
        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
    
    private void showNoResults() {
        new AlertDialog.Builder(this)
        .setTitle("No plots")
        .setMessage("No plots found")
        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With nothing to show, confirming closes the list screen as well.
                dialog.dismiss();
                PlotListActivity.this.finish();
            }
        }).show();
    }
    
    /**
     * Joins the ids of ticked people with commas, e.g. ticked ids 12 and 40 give "12,40". Returns
     * "" when nothing is ticked or the list has not arrived, which callers treat as no selection.
     */
    private String getIds() {
        String strDeadIds = "";
        String curID;

        for(int i = 0; people != null && i < people.size(); i++) {
            if (people.get(i).isChecked()) {
                // Concatenation with "" turns the id into text so that its length can be checked.
                curID = "" + people.get(i).getId();
                if (curID.length() > 0) {
                    strDeadIds += curID + ",";
                }
            }
        }

        if (strDeadIds.length() > 0) {
            // Drops the trailing comma: "12,40," becomes "12,40".
            strDeadIds = strDeadIds.substring(0, strDeadIds.length() - 1);
        }

        Log.d("DEVTEST listActivity", strDeadIds);

        return strDeadIds;
    }
    
    /**
     * Posts the current coordinates for every ticked person. With no location extra (the "NONE"
     * stand-in) nothing is posted and the user is told the location is unknown.
     */
    public void moveHere() {
        if ("NONE".equals(currentLocation.getProvider())) {
            // Nothing is sent; the user only sees the message that the location cannot be
            // determined.
            new AlertDialog.Builder(this).setMessage(R.string.current_location_undeterminable).setPositiveButton(R.string.lbl_ok, null).show();
            return;
        }
        TelroLioPrivateDroidService service = WLHApplication.getPrivateDroidService(this);
        // Sends the current latitude and longitude together with the ids of every ticked person in
        // one request.
        service.moveHereMultipart(currentLocation.getLatitude(), currentLocation.getLongitude(), getIds())
                .subscribe(new SingleSubscriber<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(PlotListActivity.this,
                        "Location has been set", Toast.LENGTH_SHORT).show();

                // Updates only the in-memory SearchResult; nothing here stores it elsewhere.
                person.setLatitude(currentLocation.getLatitude());
                person.setLongitude(currentLocation.getLongitude());
            }

            @Override
            public void onError(Throwable e) {
                Log.e("[GET REQUEST]", "Network exception", e);
                Toast.makeText(PlotListActivity.this,
                        "Request failed, please try submitting again", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the count, wires row taps and binds the rows to a new PersonPlotListAdapter.
     */
    private void displayPeople(ArrayList<Person> people) {

        TextView textCount = (TextView) findViewById(R.id.txtCount);
        textCount.setText(people.size() + " people in plot");

        if (people != null && people.size() > 0) {

            peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    Toast.makeText(getApplicationContext(), "Got here", Toast.LENGTH_SHORT).show();
                    // The chosen Person is passed to PersonActivity by id.
                    Person p = PlotListActivity.this.dataSource.getItem(position);

                    Toast.makeText(getApplicationContext(), "Viewing " + p.getFirstName() + " " + p.getLastName(), Toast.LENGTH_SHORT).show();

                    if (p != null) {
                        // PersonActivity receives only the person's id.
                        startActivity(PersonActivity.newIntent(getApplicationContext(), p.getId()));
                    }
                }
            });
            dataSource = new PersonPlotListAdapter(this, R.layout.row_person, people);
            peopleList.setAdapter(dataSource);
            // Sets a layout weight of 4 within the table layout.
            peopleList.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 4));
        }
    }
    

    /**
     * Resets the count text to zero and empties the adapter when one exists.
     */
    public void displayPeople() {

        TextView textCount = (TextView) findViewById(R.id.txtCount);
        textCount.setText("0 people in plot");

        if(dataSource != null) {
            dataSource.clear();
            dataSource.notifyDataSetChanged();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
                
        // Refresh is handled here; other items go to the superclass.
        boolean handled = true;
        switch(item.getItemId()) {
        
            case R.id.refresh_button:
                progressDialog = ProgressDialog.show(this, "Searching..", "Finding nearby results", true, true);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Cancellation needs no action because no state has been changed yet.
     */
    @Override
    public void onNetworkCallCancel() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNetworkCallComplete(ArrayList<? extends Object> data) {
        // The downloader must deliver Person objects, since the list is cast without a check.
        people = (ArrayList<Person>) data;

        if (people != null && people.size() > 0) {
            progressDialog.dismiss();
            displayPeople(people);
            // Forces the newly set adapter to redraw its rows.
            dataSource.notifyDataSetChanged();
        } else {
            progressDialog.dismiss();
            // The no-results dialog closes this activity when the user presses Ok.
            showNoResults();
        }

    }

}
