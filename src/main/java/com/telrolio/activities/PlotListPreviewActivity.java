/*
 * Shows a photo passed in by another screen, lets the user turn it in quarter turns, and uploads
 * it with location and compass data as a multipart form. onCreate reads the extras that newIntent
 * writes, decodes and rotates the image into the preview, and wires the submit and rotate buttons
 * to onClick. Submitting opens a progress dialog that the asynchronous upload's callbacks close.
 * Success returns to PersonActivity for the same person, while failure keeps the screen open for
 * another try. The top bar's back and menu buttons come from makeNav and the context-menu
 * handlers.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.data.Person;
import com.telrolio.pinelawn.R;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlotListPreviewActivity extends Activity implements View.OnClickListener {
    /**
     * Built from imagePath only when submitting; it is the file uploadData sends.
     */
    private File image;
    private Person person;
    /**
     * Created in onClick before the upload starts and dismissed in either upload callback; null
     * until the first submit.
     */
    private ProgressDialog progress;
    /**
     * MENU_CONTEXT and MENU_ITEM_OPTIONS share the value 0, but the first selects which menu to
     * build and the second is an item id, so they are never compared with each other.
     */
    private final int MENU_CONTEXT = 0;
    private final int MENU_ITEM_OPTIONS = 0;
    private final int MENU_ITEM_ABOUT = 1;
    private int intMenu = 0;
    /**
     * Sent as the "Dead" form field of the upload.
     */
    private String peopleId = "";
    private String imagePath = null;
    /**
     * Latitude, longitude and direction arrive as strings and are sent unchanged as the "Lat",
     * "Lng" and "degrees" fields.
     */
    private String latitude = null;
    private String longitude = null;
    private String direction = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_preview);

        makeNav();

        // The keys read here must match the ones newIntent writes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            person = (Person) extras.getSerializable("person");
            peopleId = extras.getString("peopleId");
            imagePath = extras.getString("imagePath");
            latitude = extras.getString("latitude");
            longitude = extras.getString("longitude");
            direction = extras.getString("direction");

            Log.d("PREVIEWTEST", String.valueOf(peopleId));
            Log.d("PREVIEWTEST", String.valueOf(person != null ? person.getFirstName() : null));
            Log.d("PREVIEWTEST", String.valueOf(imagePath));
            Log.d("PREVIEWTEST", String.valueOf(latitude));
            Log.d("PREVIEWTEST", String.valueOf(longitude));
            Log.d("PREVIEWTEST", String.valueOf(direction));



            // Without a path there is nothing to preview or upload, so the user is sent back at
            // once and the buttons are never wired.
            if (imagePath != null)
            {
                //show the image
                ImageView imagePreview = (ImageView) findViewById(R.id.image_preview);
                imagePreview.invalidate();
                // decodeFile loads the image at full size; it is then turned 90 degrees for
                // display, so a 4000x3000 bitmap becomes 3000x4000.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                bitmap = rotate(bitmap, 90);
                imagePreview.setImageBitmap(bitmap);

                //event on confirm button
                View submitButton = findViewById(R.id.submit_button);
                // Both buttons share this activity as listener; onClick tells them apart by view
                // id.
                submitButton.setOnClickListener(this);

                View btnRotate = findViewById(R.id.btnRotate);
                btnRotate.setOnClickListener(this);
            }
            else
            {
                Toast.makeText(this, "There was an error attaching the image.", Toast.LENGTH_LONG).show();
                backToHome();
            }
        }
        else
        {
            Toast.makeText(this, "No image was attached.", Toast.LENGTH_LONG).show();
            backToHome();
        }
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                //upload the image
                progress = ProgressDialog.show(this, "Uploading photo", "Uploading photo, please wait");
                this.image = new File(imagePath);
                uploadData(image);

                break;
            case R.id.btnRotate:
                ImageView imagePreview = (ImageView) findViewById(R.id.image_preview);
                // Each tap turns the shown bitmap a further 90 degrees, so four taps bring it
                // back. rotate recycles the old bitmap, so the new one must replace it in the view
                // at once. The turn is for display only: submit still uploads the file at
                // imagePath as stored.
                imagePreview.setImageBitmap(rotate(((BitmapDrawable) imagePreview.getDrawable()).getBitmap(), 90));
                break;
        }
    }

    /**
     * Returns a bitmap turned by degrees around its centre, recycling the input when a copy is
     * made, so callers must drop any reference to the bitmap they passed in. For 0 degrees or a
     * null bitmap the input comes back untouched.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                // With the matrix applied, createBitmap sizes the result to the rotated bounds, so
                // width and height swap at 90 degrees; filtering smooths the resampling.
                Bitmap b2 = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // createBitmap can return the same object when nothing changes; recycling it then
                // would free the bitmap being returned.
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }

        return b;
    }

    private void backToHome()
    {
        // CLEAR_TOP brings an existing PersonActivity lower in the stack forward and closes the
        // screens above it, instead of stacking a second copy.
        Intent intent = PersonActivity.newIntent(getApplicationContext(), person.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // finish closes this preview too, so back does not return to it.
        finish();
    }

    /**
     * Builds one multipart part per form field and sends them through the application's upload
     * service. The work is subscribed on the io scheduler and observed on the main thread, so the
     * callbacks may touch the dialog and show toasts.
     */
    private void uploadData(File file) {
        // needsWork is always sent as "0".
        MultipartBody.Part needsWork = MultipartBody.Part.createFormData("needsWork", Integer.toString(0));
        MultipartBody.Part deviceId = MultipartBody.Part.createFormData("deviceId", Installation.id(this));
        MultipartBody.Part Lat = MultipartBody.Part.createFormData("Lat", latitude);
        MultipartBody.Part Lng = MultipartBody.Part.createFormData("Lng", longitude);
        MultipartBody.Part degrees = MultipartBody.Part.createFormData("degrees", direction);
        MultipartBody.Part imageUpload = MultipartBody.Part.createFormData("image", "",
                RequestBody.create(MediaType.parse("image/*"), file));
        MultipartBody.Part dead = MultipartBody.Part.createFormData("Dead", peopleId);

        WLHApplication.getUploadService(this)
                .uploadData(needsWork, deviceId, Lat, Lng, degrees, imageUpload, dead)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Image uploaded", Toast.LENGTH_LONG).show();
                        // Only a finished upload leaves the screen.
                        backToHome();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // let the user retry
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // No navigation here: imagePath and the preview stay as they are, so
                        // pressing submit again rebuilds and resends the same request.
                        Toast.makeText(getApplicationContext(), "Image failed to upload, try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // intMenu is reset to MENU_CONTEXT before every open, so both entries are always added.
        if (intMenu == MENU_CONTEXT) {
            menu.add(0, MENU_ITEM_OPTIONS, 0, "Options");
            menu.add(0, MENU_ITEM_ABOUT, 0, "About");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are the MENU_ITEM constants added in onCreateContextMenu; returning true marks
        // the selection as handled.
        switch (item.getItemId()) {
            case MENU_ITEM_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case MENU_ITEM_OPTIONS:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
        }

        return true;
    }

    private void makeNav() {
        View btnBack = findViewById(R.id.btnBack);
        View btnContext = findViewById(R.id.btnContext);

        // make BACK button functional
        View.OnClickListener clickBack = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };

        // popup CONTEXT-menu
        View.OnClickListener clickContext = new View.OnClickListener() {
            public void onClick(View v) {
                // Setting intMenu first makes onCreateContextMenu build the full menu.
                intMenu = MENU_CONTEXT;
                // The view is registered only around openContextMenu, so the menu opens on a tap
                // and the button is not left registered afterwards.
                registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        };

        // Event-Listeners for Buttons
        btnBack.setOnClickListener(clickBack);
        btnContext.setOnClickListener(clickContext);
    }

    /**
     * Packs the extras onCreate reads; person travels as a Serializable, the rest as strings.
     */
    public static Intent newIntent(Context context, Person person, String peopleId, String imagePath, String latitude, String longitude, String direction) {
        Intent intent = new Intent(context, PlotListPreviewActivity.class);
        intent.putExtra("person", person);
        intent.putExtra("peopleId", peopleId);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("direction", direction);
        return intent;
    }
}
