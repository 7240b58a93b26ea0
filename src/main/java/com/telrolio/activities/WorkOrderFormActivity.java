/*
 * Collects a work order for a person's plot from three inputs: a priority from a fixed resource
 * list, a problem type from an XML list fetched from the server, and free-text notes. onCreate
 * reads the ids from the launching intent, fills both spinners and wires the save button. Saving
 * shows a progress dialog and starts a thread that calls uploadData, whose callbacks post message
 * 0 or 1 to handler. The handler runs on the main thread and dismisses the dialog. It then either
 * opens PhotoActivity with the new order id and the person, or shows a failure toast. The spinner
 * listeners keep priorityId and problemId current for the upload.
 */
package com.telrolio.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.WLHApplication;
import com.telrolio.data.TelroLioPrivateDroidService;
import com.telrolio.data.XMLfunctions;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkOrderFormActivity extends Activity implements View.OnClickListener, Runnable {

    private static final String EXTRA_PERSON_ID = "personId";
    private static final String EXTRA_PERSON = "person";
    private static final String EXTRA_PLOT_ID = "plotId";

    /**
     * Rows match the problems spinner one to one, each map holding XML_ID and XML_PROBLEM. It
     * stays null until the background fetch delivers, which is why the problem listener is
     * attached only after it is set.
     */
    private ArrayList<HashMap<String, String>> problems;	//for spinner problems
    /**
     * Kept in a field so handler can dismiss it when the upload reports back.
     */
    private ProgressDialog progress;

    private static final String XML_ID = "id";
    private static final String XML_PROBLEM = "problem";

    private String personId;
    private String priorityId;
    private String plotId;
    private String problemId;
    private String workOrderId;

    private SearchResult person;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition (R.anim.activityfadein, R.anim.activityfadeout);
        // Relaxes StrictMode for the main thread. The problem XML is fetched on an IO thread.
        turnOffStrict();
        setContentView(R.layout.activity_work_order_form);

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfTitle);
        textTitle.setText(((WLHApplication) getApplication()).getAppTitle());

        // These extras exist only when the activity is launched through newIntent; otherwise
        // personId, person and plotId stay null.
        if (getIntent().hasExtra(EXTRA_PERSON_ID)) {
            personId = getIntent().getStringExtra(EXTRA_PERSON_ID);
            person = getIntent().getParcelableExtra(EXTRA_PERSON);
            plotId = getIntent().getStringExtra(EXTRA_PLOT_ID);
        }

        setupPriorities();
        setupProblems();
        addClickListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                // Each tap shows a new dialog and starts a new thread, whose run method performs
                // the upload.
                progress = ProgressDialog.show(this, "Sending", "Sending data, please wait");
                Thread thread = new Thread(this);
                thread.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        uploadData(handler);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void turnOffStrict() {
        // The check passes only for API 10 and above, so API 9 is skipped even though the
        // annotation targets it. permitAll affects only the calling thread, here the main thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    private void addClickListeners() {
        View saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
    }

    private void setupPriorities() {
        Spinner prioritiesSpinner = (Spinner) findViewById(R.id.priorities_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.priorities_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritiesSpinner.setAdapter(adapter);
        prioritiesSpinner.setOnItemSelectedListener(new priorityOnItemSelectedListener());
    }

    public static Intent newIntent(Context from, SearchResult person) {
        Intent intent = new Intent(from, WorkOrderFormActivity.class);
        // Ids travel as decimal strings, for example a person id of 1207 becomes "1207", and
        // onCreate reads them back as strings.
        intent.putExtra(EXTRA_PERSON_ID, Integer.toString(person.getId()));
        intent.putExtra(EXTRA_PLOT_ID, Integer.toString(person.getPlotId()));
        intent.putExtra(EXTRA_PERSON, person);
        return intent;
    }

    /**
     * Entries keep the order of the XML nodes, so a spinner position indexes problems directly.
     * This also sets problemId for the initially selected row; with no problems it stays null.
     * The XML is fetched on the IO scheduler and the spinner filled on the main thread.
     */
    private void setupProblems() {
        Single.fromCallable(() -> setupSpinner("https://www.records-host.example/private/droid/wo_problems.aspx"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
            problems = list;
            ArrayList<String> problemsValues = new ArrayList<>();

            for (int i = 0; i < problems.size(); i++) {
                problemsValues.add(problems.get(i).get(XML_PROBLEM));
            }

            Spinner problemsSpinner = (Spinner) findViewById(R.id.problems_spinner);
            ArrayAdapter<String> problemsAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, problemsValues);

            problemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            problemsSpinner.setAdapter(problemsAdapter);

            problemsSpinner.setOnItemSelectedListener(new problemOnItemSelectedListener());

            if (problemsSpinner.getSelectedItem() != null) {
                problemId = problems.get(problemsSpinner.getSelectedItemPosition()).get(XML_ID);
            }
        });
    }

    private void uploadData(final Handler handler) {
        final TelroLioPrivateDroidService service = WLHApplication.getPrivateDroidService(this);
        // Notes are read at submit time. The ids are whatever the spinner listeners last stored;
        // problemId is still null if the problem list is empty or has not yet loaded.
        service.submitWorkOrder(plotId, personId, problemId, priorityId, ((EditText) findViewById(R.id.notes_text)).getText().toString())
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String id) {
                        // The reply is the new order's id, under which PhotoActivity files the photo.
                        workOrderId = id;
                        Log.d("WORK_ORDER_ID", String.valueOf(workOrderId));
                        // workOrderId is assigned before the message is sent, so the success
                        // branch of handler can read it.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure maps to what = 1, which the handler's default branch
                        // treats as a failed send.
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    private void resetForm() {
        ((EditText) findViewById(R.id.notes_text)).setText("");
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it. The field initialiser
     * runs while the activity is constructed on the main thread, so handleMessage can touch views
     * even though the messages come from the upload thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first, for both outcomes.
            progress.dismiss();
            switch(msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "Data sent", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), PhotoActivity.class);
                    Log.d("DEVLOG","woid "+workOrderId);
                    intent.putExtra("workOrderId", workOrderId);
                    intent.putExtra(EXTRA_PERSON, person);
                    // Notes are cleared before leaving, so a return to this screen shows empty
                    // notes while both spinners keep their selections.
                    resetForm();
                    startActivity(intent);
                    break;
                default:
                    Toast.makeText(getApplicationContext(),"Data failed to send, try again.", Toast.LENGTH_LONG).show();
            }
        }
    };


    public class priorityOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Example: position 0 stores "-1" and position 3 stores "2". Until the spinner reports a
         * selection, priorityId is null.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Priority ids are offset by one from the spinner position
            priorityId = Integer.toString(pos-1);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    public class problemOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // pos indexes problems directly because the adapter was built from this list in the
            // same order.
            problemId = problems.get(pos).get(XML_ID);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    // Builds the spinner entries from the XML fetched from the given url via XMLfunctions
    private ArrayList<HashMap<String, String>> setupSpinner(String url){
        // Runs on the IO thread through fromCallable. Each DefaultView element yields one map, so
        // three elements give three spinner rows. No elements give an empty list, an empty spinner
        // and a null problemId.
        ArrayList<HashMap<String, String>> spinnerArray = new ArrayList<>();
        Element e;
        // The network fetch and parse happen here, which is why setupProblems keeps this call off
        // the main thread.
        String xml = XMLfunctions.getXML(url);
        Document doc = XMLfunctions.XMLfromString(xml);
        NodeList nodes = doc.getElementsByTagName("DefaultView");

        for (int i = 0; i < nodes.getLength(); i++) {
            HashMap<String, String> map = new HashMap<>();
            e = (Element) nodes.item(i);
            map.put(XML_ID, XMLfunctions.getValue(e, "Id"));
            map.put(XML_PROBLEM, XMLfunctions.getValue(e, "Problem"));
            spinnerArray.add(map);
        }
        return spinnerArray;
    }
}
