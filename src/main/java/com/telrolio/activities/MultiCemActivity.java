/*
 * Shows a list of cemeteries and lets the user pick the one to work with. The list comes as JSON
 * in an intent extra when the caller has it; otherwise it is fetched from the Swagger service by
 * the build's organization id. Tapping a row stores that cemetery on the application object, opens
 * MainActivity and finishes this screen, while an empty, null or failed result shows a toast
 * instead of a list.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.CemeteryAdapter;
import com.telrolio.pinelawn.BuildConfig;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SwaggerCemetery;

import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity to let user pick a cemetery from a list to navigate to...
 */
public class MultiCemActivity extends Activity {
    private static final String KEY_CEMETERIES_EXTRA = "cemeteries_data";
    private List<SwaggerCemetery> cemeteries;
    private CemeteryAdapter dataSource;

    /**
     * The list is serialised to a JSON string so it can travel as a single string extra.
     */
    public static Intent newIntent(MainActivity mainActivity, List<SwaggerCemetery> cemeteries) {
        Intent intent = new Intent(mainActivity, MultiCemActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(cemeteries);
        // A list not loaded yet (null) is left out, so the picker fetches one
        if (cemeteries != null) {
            intent.putExtra(KEY_CEMETERIES_EXTRA, json);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);

        setContentView(R.layout.activity_multicem);

        // Starts empty so the passed list can be appended into it.
        cemeteries = new ArrayList<>();

        // use the cemeteries passed in the intent if there are any, otherwise fetch them:
        if (getIntent().hasExtra(KEY_CEMETERIES_EXTRA)) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic List element type, which plain Class arguments lose
            // to erasure.
            List<SwaggerCemetery> passedCemeteries = gson.fromJson(getIntent().getStringExtra(KEY_CEMETERIES_EXTRA),
                    new TypeToken<List<SwaggerCemetery>>(){}.getType());
            cemeteries.addAll(passedCemeteries);
            displayCems(cemeteries);
        } else {
            refreshResults();
        }
    }

    private void displayCems(List<SwaggerCemetery> cemeteries) {
        // A null or empty list shows the no-results toast instead of the list.
        if(cemeteries != null && cemeteries.size() > 0) {
            ListView cemsList = (ListView) findViewById(R.id.search_results);
            dataSource = new CemeteryAdapter(this, R.layout.row_cem, cemeteries);

            cemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Get the cemetery at the position they clicked:
                    SwaggerCemetery cemetery = dataSource.getItem(position);

                    // Set it on the app as the one we're currently looking at:
                    WLHApplication app = (WLHApplication) getApplication();
                    app.setCemeteryMulti(cemetery);

                    startActivity(MainActivity.newIntent(MultiCemActivity.this.getApplicationContext()));
                    // Finishing removes the picker, so going back from MainActivity does not
                    // return here.
                    MultiCemActivity.this.finish();
                }
            });

            cemsList.setAdapter(dataSource);
        } else {
            Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.lbl_no_results_found), Toast.LENGTH_LONG).show();
        }
    }

    private void refreshResults() {
        // The request runs on an io thread and its result is delivered on the main thread, where
        // the views are updated.
        WLHApplication.getSwaggerService()
                .cemeteriesByOrganizationId(BuildConfig.organizationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<SwaggerCemetery>>() {
                    @Override
                    public void onSuccess(List<SwaggerCemetery> value) {
                        // Replaces the list instead of adding to it.
                        cemeteries = value;
                        displayCems(cemeteries);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure only a try-again toast is shown; no list is displayed.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
