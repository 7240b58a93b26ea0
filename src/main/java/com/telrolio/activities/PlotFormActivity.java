/*
 * Runs a reservation form for sites within one plot. onCreate reads the plot id from the intent
 * extras, then uses setupSpinner off the main thread to fetch two XML lists: employees, which fill
 * the employee spinner, and reservable spaces, which feed a multi-choice dialog. Ticks in that
 * dialog update selectedSpaces, and onChangeSelectedSpaces mirrors them into spaces. The save
 * button shows a progress dialog and sends every form field, the chosen employee and
 * spaces.toString() through the private service. The result goes to handler, which dismisses the
 * dialog and, on success, clears the form and closes the activity.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.TelroLioPrivateDroidService;
import com.telrolio.data.XMLfunctions;
import com.telrolio.pinelawn.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlotFormActivity extends Activity implements View.OnClickListener {

    /**
     * Keys of the maps that setupSpinner builds; XML_GRAVE is also the child element name read for
     * each entry.
     */
    private static final String XML_ID = "id";
    private static final String XML_GRAVE = "grave";
    private static final String XML_NAME = "name";

    /**
     * Comes from the "plotId" extra and is used both in the spaces query and in the save request.
     */
    private String plotId;
    /**
     * Null until the employee fetch completes; onItemSelected indexes it by spinner position, so
     * its order must match the adapter's.
     */
    private ArrayList<HashMap<String, String>> employees;
    /**
     * Sent with the save request; after a spinner selection it holds that employee's id.
     */
    private String employee = "";
    private Typeface tfLight;
    /**
     * Starts empty and is replaced as a whole on the main thread once the reservable spaces
     * arrive.
     */
    private ArrayList<HashMap<String, String>> availableSpaces = new ArrayList<>();
    /**
     * Its toString form is what save sends, so ["A1", "B2"] goes out as "[A1, B2]".
     */
    private ArrayList<String> spaces = new ArrayList<>();
    /**
     * Final so the dialog listener always mutates the same list; ticks persist across dialog
     * openings.
     */
    private final ArrayList<String> selectedSpaces = new ArrayList<>();
    /**
     * Assigned just before the save request, because handleMessage dismisses it unconditionally.
     */
    private ProgressDialog progress;
    /**
     * Created while the activity is constructed on the main thread, so the request callbacks post
     * here and the toasts and form changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress.dismiss();

            // Code 0 comes from onSuccess and any other code from onError.
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "You have successfuly reserved the selected sites", 
                            Toast.LENGTH_LONG).show();
                    resetForm();
                    finish();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "Data failed to send, try again.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades between activities instead of using the default transition.
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_plot_form);
        // The light font is applied only to the title view.
        tfLight = Typeface.createFromAsset(getAssets(), "fonts/robotolight.ttf");

        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfLight);

        // Without extras plotId stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            plotId = extras.getString("plotId");
        }

        // The employee and space fetches run concurrently on IO threads, so either may finish
        // first.
        setupEmployees();
        // If the intent carried no plotId, string concatenation inserts the text "null" into the
        // query. Until the list arrives the spaces dialog is empty.
        Single.fromCallable(() -> setupSpinner("https://www.records-portal.example/private/droid/reserveLocations.aspx?id=" + plotId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> availableSpaces = list);

        // Both the spaces field and the save button are routed through onClick, which switches on
        // the view id.
        View spacesButton = findViewById(R.id.spaces_input);
        spacesButton.setOnClickListener(this);

        View saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);

        // Leaves without saving; the form contents are discarded with the activity.
        View.OnClickListener clickBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        btnBack.setOnClickListener(clickBack);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.spaces_input:
                showSelectSpaceValuesDialog();
                break;
            case R.id.save_button:
                // Shown before the request starts so that every outcome has a dialog for the
                // handler to dismiss.
                progress = ProgressDialog.show(PlotFormActivity.this, "Sending", "Sending data, please wait");
                TelroLioPrivateDroidService service = WLHApplication.getPrivateDroidService(this);
                // Field values are read on the main thread at click time; the subscriber only
                // posts a message code, so the callbacks do no UI work directly.
                service.reserveSelectedSites(plotId,
                      Installation.id(getApplicationContext()),
                      employee,
                      ((EditText) findViewById(R.id.name_title)).getText().toString(),
                      ((EditText) findViewById(R.id.first_name)).getText().toString(),
                      ((EditText) findViewById(R.id.middle_name)).getText().toString(),
                      ((EditText) findViewById(R.id.last_name)).getText().toString(),
                      ((EditText) findViewById(R.id.name_suffix)).getText().toString(),
                      ((EditText) findViewById(R.id.address_1)).getText().toString(),
                      ((EditText) findViewById(R.id.address_2)).getText().toString(),
                      ((EditText) findViewById(R.id.city)).getText().toString(),
                      ((EditText) findViewById(R.id.state)).getText().toString(),
                      ((EditText) findViewById(R.id.zip)).getText().toString(),
                      ((EditText) findViewById(com.google.android.gms.R.id.email)).getText().toString(),
                      ((EditText) findViewById(R.id.phone)).getText().toString(),
                      ((EditText) findViewById(R.id.comments_text)).getText().toString(),
                      spaces.toString()
                ).subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Message 0 selects the success branch in handleMessage.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Message 1 selects the failure branch, which keeps the form filled so the
                        // user can resend.
                        handler.sendEmptyMessage(1);
                    }
                });
                break;
        }
    }

    /**
     * Maps a spinner position to the id stored at the same index in employees.
     */
    public class employeeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The literal "id" is the same key as XML_ID.
            employee = employees.get(pos).get("id");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Fetches the employee list and binds its names to the employee spinner once it arrives.
     */
    private void setupEmployees() {
        // setupSpinner applies Installation.generateURL itself, so the raw address is passed here.
        // The list is fetched on the IO scheduler and the spinner filled on the main thread.
        Single.fromCallable(() -> setupSpinner("https://www.records-portal.example/private/droid/employeest.aspx"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
            // Names are gathered in list order, so spinner position i names employees entry i.
            employees = list;
            ArrayList<String> employeeValues = new ArrayList<>();

            for (int i = 0; i < employees.size(); i++) {
                employeeValues.add(employees.get(i).get(XML_NAME));
            }
            Spinner s = (Spinner) findViewById(R.id.employee_spinner);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, employeeValues);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(adapter);
            // The listener is attached after the adapter, so the id is only set when a selection
            // event fires.
            s.setOnItemSelectedListener(new employeeOnItemSelectedListener());
            // Until onItemSelected runs, employee holds the selected entry's display name rather than
            // its id. With no employees nothing is selected and employee stays "".
            if (s.getSelectedItem() != null) {
                employee = s.getSelectedItem().toString();
            }
        });
    }

    /**
     * Fetches and parses the XML on the calling thread, which here is an IO thread started from
     * onCreate. Each "DefaultView" element becomes one map that always has the id, name and grave
     * keys, in document order.
     */
    private ArrayList<HashMap<String, String>> setupSpinner(String url) {
        String s = Installation.generateURL(this, url);
        ArrayList<HashMap<String, String>> spinnerArray = new ArrayList<>();

        String xml = XMLfunctions.getXML(s);
        // Logs the full request address and the raw response.
        Log.d("INITIALIZED", "Called " + s + ", got: " + xml);
        Document doc = XMLfunctions.XMLfromString(xml);
        // Only DefaultView elements count; a response with none yields an empty list.
        NodeList nodes = doc.getElementsByTagName("DefaultView");

        for (int i = 0; i < nodes.getLength(); i++) {
            HashMap<String, String> map = new HashMap<>();
            Element e = (Element) nodes.item(i);
            // The XML child "Id" is stored under "id" and "employee" under "name"; the space list
            // reuses the same parsing.
            map.put(XML_ID, XMLfunctions.getValue(e, "Id"));
            map.put(XML_NAME, XMLfunctions.getValue(e, "employee"));
            map.put(XML_GRAVE, XMLfunctions.getValue(e, XML_GRAVE));
            spinnerArray.add(map);
        }
        return spinnerArray;
    }

    /**
     * Clears the text fields only; the employee, selectedSpaces and spaces are left as they are.
     */
    private void resetForm() {
        ((EditText) findViewById(R.id.name_title)).setText("");
        ((EditText) findViewById(R.id.first_name)).setText("");
        ((EditText) findViewById(R.id.last_name)).setText("");
        ((EditText) findViewById(R.id.name_suffix)).setText("");
        ((EditText) findViewById(R.id.address_1)).setText("");
        ((EditText) findViewById(R.id.address_2)).setText("");
        ((EditText) findViewById(R.id.city)).setText("");
        ((EditText) findViewById(R.id.state)).setText("");
        ((EditText) findViewById(R.id.zip)).setText("");
        ((EditText) findViewById(com.google.android.gms.R.id.email)).setText("");
        ((EditText) findViewById(R.id.phone)).setText("");
        ((EditText) findViewById(R.id.comments_text)).setText("");
    }

    /**
     * Builds the dialog from availableSpaces as it is at that moment; before the spaces fetch
     * completes it has no items.
     */
    protected void showSelectSpaceValuesDialog() {
        final String[] spaces = new String[availableSpaces.size()];
        final String[] spaceValues = new String[availableSpaces.size()];
        for (int i=0; i < availableSpaces.size(); i++) {
            HashMap<String, String> section = availableSpaces.get(i);
            // Label and value are both the grave text, so a selection is remembered by that text
            // alone.
            spaceValues[i] = section.get(XML_GRAVE);
            spaces[i] = section.get(XML_GRAVE);
        }

        // Mark the spaces that are already selected.
        boolean[] checkedSpaces = new boolean[spaces.length];
        int count = spaces.length;

        for(int i = 0; i < count; i++) {
            // Matching uses equals on the grave text, so "B4" ticked earlier shows ticked again
            // when the dialog reopens.
            checkedSpaces[i] = selectedSpaces.contains(spaces[i]);
        }

        DialogInterface.OnMultiChoiceClickListener spacesDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if(isChecked) {
                    // Ticking adds the value and unticking removes its first occurrence from
                    // selectedSpaces.
                    selectedSpaces.add(spaceValues[which]);
                } else {
                    selectedSpaces.remove(spaceValues[which]);
                }
                // Resynchronises spaces after every tick, so save always reflects the current
                // dialog state.
                onChangeSelectedSpaces();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Spaces");
        // checkedSpaces sets the initial tick state of each item.
        builder.setMultiChoiceItems(spaces, checkedSpaces, spacesDialogListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Copies selected values into the spaces field, skipping nulls and values already present, and
     * drops the spaces no longer selected, so save sends only the ticked ones.
     */
    protected void onChangeSelectedSpaces() {
        // Removes unticked entries first, then appends new ones: spaces [A1, B2] with selection
        // [B2, C3] becomes [B2], then [B2, C3].
        spaces.retainAll(selectedSpaces);
        for (int i = 0; i<selectedSpaces.size(); i++){
            if (selectedSpaces.get(i) != null && spaces.indexOf(selectedSpaces.get(i)) == -1) {
                spaces.add(selectedSpaces.get(i));
            }
        }
    }

}
