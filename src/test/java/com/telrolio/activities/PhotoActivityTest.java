/*
 * Checks that a grave photo taken from the person screen ends up stored on the stub upload server
 * for that person. gravePhoto, which PlotListActivityTest also uses, first confirms that the
 * plot-list XML names the expected picture URL and then downloads the picture's bytes, so an
 * upload is proved by matching those bytes to the JPEG the test captured.
 */
package com.telrolio.activities;

import com.telrolio.data.XMLfunctions;
import com.telrolio.pinelawn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static com.telrolio.TestSupport.admin;
import static com.telrolio.TestSupport.nextStarted;
import static com.telrolio.TestSupport.open;
import static com.telrolio.TestSupport.person;
import static com.telrolio.TestSupport.photograph;
import static com.telrolio.TestSupport.server;
import static com.telrolio.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /** The person's photo as the plot pages now list it. */
    static byte[] gravePhoto(int id, int n) throws Exception {
        // The URL ends in id-n.jpg; id 1001 and n 1 give graves/1001-1.jpg.
        String pic = "https://upload.cemetery.example/Upload/graves/" + id + "-" + n + ".jpg";
        // The listing is checked first, so a missing entry fails here rather than as a download
        // error.
        assertEquals(true, XMLfunctions.getXML("https://www.plot-lookup.example/plotlist.aspx?Id=" + id)
                .contains("<PicURL>" + pic + "</PicURL>"));
        // try-with-resources closes the stream; readAllBytes needs Java 9 or later.
        try (InputStream in = new URL(pic).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void gravePhotoIsTakenAndUploadedForThePerson() throws Exception {
        server();
        // admin is applied before the person screen is opened, so the screen starts in that state.
        admin(RuntimeEnvironment.getApplication());
        PersonActivity page = person(1001);
        page.findViewById(R.id.person_photo_button).performClick();
        // The photo screen is the intent the person screen's photo button started.
        PhotoActivity activity = open(nextStarted(page));
        byte[] jpeg = photograph(activity);
        // The photo screen is expected to finish after uploading, so waiting on isFinishing waits
        // for the upload.
        waitFor(activity::isFinishing);
        assertEquals("Image uploaded", ShadowToast.getTextOfLatestToast());
        // The bytes served back as photo 1 of person 1001 must equal the bytes that were captured.
        assertArrayEquals(jpeg, gravePhoto(1001, 1));
    }
}
