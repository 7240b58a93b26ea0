/*
 * Captures one photo with the camera app and uploads it. onCreate reads the person and an optional
 * work order id, fixes the output file in the app's external files directory and launches the
 * capture once. onActivityResult uploads on success and closes the screen on cancel. uploadData
 * sends a multipart request and closes the screen whatever the outcome. Subclasses can see the
 * person, the file and the request code, and can replace the result handling.
 */
package com.telrolio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.Installation;
import com.telrolio.app.WLHApplication;
import com.telrolio.pinelawn.R;
import com.telrolio.swagger.data.SearchResult;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Takes a photo of a grave with the device's camera and uploads it for the person, or for the
 * work order when "workOrderId" is given.
 */
public class PhotoActivity extends Activity {

    private static final String EXTRA_PERSON = "person";
    private static final String EXTRA_WORK_ORDER_ID = "workOrderId";
    /**
     * onActivityResult checks this request code so that unrelated results are ignored.
     */
    static final int REQUEST_PHOTO = 1;
    protected SearchResult person;
    private String workOrderId;
    protected File image;
    /**
     * Shown for the length of the upload and dismissed in both outcomes.
     */
    private ProgressDialog progress;

    public static Intent newIntent(Context context, SearchResult person) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_PERSON, person);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
        setContentView(R.layout.activity_photo);

        Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setTypeface(tfTitle);
        textTitle.setText(((WLHApplication) getApplication()).getAppTitle());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        person = getIntent().getParcelableExtra(EXTRA_PERSON);
        workOrderId = getIntent().getStringExtra(EXTRA_WORK_ORDER_ID);
        // Every capture writes to the same file name, so a new photo replaces the previous one.
        image = new File(getExternalFilesDir(null), "grave_photo.jpg");
        // The camera is launched only on a fresh start. After recreation, such as a rotation while
        // the camera is open, savedInstanceState is non-null and the pending result still arrives,
        // so launching again would open a second camera.
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
            startActivityForResult(camera, REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO) {
            return;
        }
        // Any result other than OK, including the user backing out of the camera, closes the
        // screen without uploading.
        if (resultCode == RESULT_OK) {
            uploadData();
        } else {
            finish();
        }
    }

    private void uploadData() {
        progress = ProgressDialog.show(this, "Uploading photo", "Uploading photo, please wait");
        // The person's id fills dead_Id, and also destination when no work order id was passed.
        // With work order id "77" and person id 12, dead_Id is 12 and destination is 77.
        String deadId = String.valueOf(person.getId());
        MultipartBody.Part imageUpload = MultipartBody.Part.createFormData("image", image.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), image));
        MultipartBody.Part dead = MultipartBody.Part.createFormData("dead_Id", deadId);
        // The device is identified by the installation id kept in preferences.
        MultipartBody.Part device = MultipartBody.Part.createFormData("device_Id", Installation.id(this));
        MultipartBody.Part destination = MultipartBody.Part.createFormData("destination",
                workOrderId != null ? workOrderId : deadId);

        WLHApplication.getPrivateDroidService(this)
                .uploadData(imageUpload, dead, device, destination)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), "Image uploaded", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), "Image failed to upload", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }
}
