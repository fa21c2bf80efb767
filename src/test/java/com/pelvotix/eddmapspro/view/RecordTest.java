/*
 * Robolectric tests that fill in the revisit, review and contest forms, press save, and check what
 * lands in the pending-upload queue and in the stored mapping. Five tests import a data package,
 * open the mapping view through fromMappingView, click one of its buttons and open the form that
 * click starts. Refusal tests press save on an incomplete form and assert that the form stays open
 * and nothing is stored. The open and next helpers come from MappingViewTest, so started intents
 * are consumed in the order the clicks fired them.
 */
package com.pelvotix.eddmapspro.view;

import static com.pelvotix.eddmapspro.TestSupport.check;
import static com.pelvotix.eddmapspro.view.MappingViewTest.next;
import static com.pelvotix.eddmapspro.view.MappingViewTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.mapping.ContestFormActivity;
import com.pelvotix.eddmapspro.mapping.LocationEditActivity;
import com.pelvotix.eddmapspro.mapping.MappingViewActivity;
import com.pelvotix.eddmapspro.mapping.ReviewFormActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Revisits, reviews and contests of mappings imported from the stand-in server's data packages. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * DAO used to look mappings up, to read the pending queue and, in one test, to persist a
     * mapping directly.
     */
    private Data data;

    @Before
    public void setUp() throws Exception {
        // Unlike MappingViewTest, setUp imports no package; each test imports the one it needs, or
        // none.
        TestSupport.server();
        TestSupport.signIn();
        data = App.appComponent(TestSupport.app()).dao();
    }

    /** Opens the mapping view, clicks one of its buttons and opens the screen it starts. */
    private <T extends Activity> T fromMappingView(int objectId, int button, Class<T> form) {
        MappingViewActivity view = open(MappingViewActivity.class,
                MappingViewActivity.newIntent(TestSupport.app(), data.getMappingByObjectId(objectId)));
        // Asserting visibility first makes the test fail at this step if the record's state hides
        // the button.
        assertEquals(View.VISIBLE, view.findViewById(button).getVisibility());
        view.findViewById(button).performClick();
        // next consumes the intent started by the click, and open runs the form through setup.
        return open(form, next(view, form));
    }

    /**
     * The spinner's selection listener runs on the main looper, so idling lets dependent fields
     * update before the next step. One such field is the subject field that credibility 2 reveals.
     */
    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Blocks until the RxJava observable's first emission, so the queue is read as it stands now.
     */
    private List<PendingItem> queue() {
        return data.getPendingItems().toBlocking().first();
    }

    @Test
    public void revisitFormIsSavedToTheQueue() throws Exception {
        TestSupport.importDataPackage(101);
        RevisitFormActivity form = fromMappingView(7000101, R.id.add_button, RevisitFormActivity.class);

        // Position 2 of the visit-type spinner is saved as "Treatment", as asserted below.
        select(form, R.id.visit_type, 2);
        form.findViewById(R.id.revisit_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 9 is saved as month 10 in the form's
        // MM/dd/yyyy string.
        date.updateDate(2024, 9, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing "Eradicated" here is saved as revisit status "3".
        check(form, R.id.eradication_status, "Eradicated");
        ((EditText) form.findViewById(R.id.revisit_amount)).setText("2");
        check(form, R.id.amount_units, "Sq Feet");
        check(form, R.id.density, "5-25%");
        ((EditText) form.findViewById(R.id.revisit_notes)).setText("No sprouts left");
        form.findViewById(R.id.location).performClick();
        // Feeds back a LocationEditActivity result as if the user picked a point; the form keeps
        // both the LatLng and the WKT it returns.
        shadowOf(form).receiveResult(next(form, LocationEditActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra("lat_lng", new LatLng(35.61, -83.52)).putExtra("wkt", "POINT (-83.52 35.61)"));
        // Camera permission is granted up front so that the photo choice below starts the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.add_photo).performClick();
        // Item 0 of the photo choice starts the image-capture intent.
        TestSupport.chooseItem(0);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The form picks the output file name, so the test rebuilds its path under the app's
        // photos folder from the last segment of EXTRA_OUTPUT. It then writes a real 64x48 JPEG
        // there, in place of what the camera would write.
        File photo = new File(new File(TestSupport.app().getExternalFilesDir(null), "photos"),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // With ACTION_IMAGE_CAPTURE and EXTRA_OUTPUT the picture is in the output file, so a null
        // result intent is enough.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        LinearLayout photos = form.findViewById(R.id.photos_container);
        // Waits for exactly one thumbnail before pressing save.
        TestSupport.waitFor(() -> photos.getChildCount() == 1);
        form.findViewById(R.id.save_button).performClick();

        assertTrue(form.isFinishing());
        // The revisit is read as the first queued item and cast to PendingRevisit.
        PendingRevisit saved = (PendingRevisit) queue().get(0);
        assertEquals(7000101, (int) saved.getObjectId());
        assertEquals("Treatment", saved.getVisitType());
        assertEquals("10/03/2024", saved.getRevisitDate());
        assertEquals("3", saved.getRevisitStatus());
        assertEquals("2", saved.getAmount());
        assertEquals("Sq Feet", saved.getAmountUnits());
        assertEquals("5-25%", saved.getDensity());
        assertEquals("No sprouts left", saved.getNotes());
        assertEquals(35.61, saved.getLatitude(), 0);
        assertEquals("POINT (-83.52 35.61)", saved.getWkt());
        // The saved image path is the absolute path of the file written above.
        assertEquals(photo.getAbsolutePath(), saved.getImages()[0]);
    }

    @Test
    public void revisitWithoutVisitTypeIsRefused() {
        // No package is imported in this test, so mapping 7000103 is persisted by hand. The form
        // is then opened directly with a PendingRevisit built for the signed-in user.
        data.getDb().persist(new Mapping().setObjectId(7000103).setUserId(1001).setSubId(3005)
                .setLatitude(35.6043).setLongitude(-83.5031).setReviewstatus(0));
        RevisitFormActivity form = open(RevisitFormActivity.class, RevisitFormActivity.newIntent(TestSupport.app(),
                PendingRevisit.newInstance(AccountUtils.getUser(TestSupport.app()),
                        data.getMappingByObjectId(7000103))));

        // No visit type has been chosen before save.
        form.findViewById(R.id.save_button).performClick();

        assertFalse(form.isFinishing());
        // The refusal shows a dialog, and nothing reaches the queue.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(queue().isEmpty());
    }

    @Test
    public void reviewIsQueuedAndSetsTheReviewStatus() throws Exception {
        TestSupport.importDataPackage(102);
        ReviewFormActivity form = fromMappingView(7000201, R.id.review_btn, ReviewFormActivity.class);

        // Credibility 1 is saved as "Verified", ownership 2 as id "2" and verification method 1 as
        // "Photo".
        select(form, R.id.credibility, 1);
        select(form, R.id.ownership, 2);
        select(form, R.id.verification_method, 1);
        ((EditText) form.findViewById(R.id.public_comments)).setText("Exit holes confirm it");
        ((CheckBox) form.findViewById(R.id.release_check)).setChecked(true);
        form.findViewById(R.id.save_button).performClick();

        assertTrue(form.isFinishing());
        Review review = (Review) queue().get(0);
        assertEquals(7000201, (int) review.getObjectId());
        assertEquals("Verified", review.getCredibility());
        assertEquals("2", review.getOwnershipId());
        assertEquals("Photo", review.getVerificationMethod());
        assertEquals("Exit holes confirm it", review.getPublicComments());
        // Saving the review also sets the stored mapping's reviewstatus to 13.
        assertEquals(13, (int) data.getMappingByObjectId(7000201).getReviewstatus());
    }

    @Test
    public void changeSubjectReviewNeedsAnotherSubject() throws Exception {
        TestSupport.importDataPackage(102);
        ReviewFormActivity form = fromMappingView(7000201, R.id.review_btn, ReviewFormActivity.class);

        // Credibility 2 shows the subject field, which is left empty before save.
        select(form, R.id.credibility, 2);
        select(form, R.id.ownership, 1);
        select(form, R.id.verification_method, 1);
        assertEquals(View.VISIBLE, form.findViewById(R.id.subject).getVisibility());
        form.findViewById(R.id.save_button).performClick();

        assertFalse(form.isFinishing());
        assertTrue(queue().isEmpty());
        // Nothing is queued, and reviewstatus reads 14, not the 13 a saved review sets.
        assertEquals(14, (int) data.getMappingByObjectId(7000201).getReviewstatus());
    }

    @Test
    public void contestIsQueuedAndMarksTheRecordContested() throws Exception {
        TestSupport.importDataPackage(101);
        // Record 7000102 shows the contest button, unlike the own unreviewed 7000101, for which
        // MappingViewTest finds it hidden.
        ContestFormActivity form = fromMappingView(7000102, R.id.contest_btn, ContestFormActivity.class);

        ((EditText) form.findViewById(R.id.contest_reason)).setText("It is Lonicera maackii");
        form.findViewById(R.id.save_button).performClick();

        assertTrue(form.isFinishing());
        assertEquals("It is Lonicera maackii", ((ContestReview) queue().get(0)).getContestReason());
        Mapping mapping = data.getMappingByObjectId(7000102);
        // Status 15 shows as "Contested Review", and the contest button is hidden when the view is
        // opened again.
        assertEquals(15, (int) mapping.getReviewstatus());
        MappingViewActivity again = open(MappingViewActivity.class, MappingViewActivity.newIntent(TestSupport.app(), mapping));
        assertEquals("Contested Review", ((TextView) again.findViewById(R.id.reviewstatus)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.contest_btn).getVisibility());
    }

    @Test
    public void contestWithoutReasonIsRefused() throws Exception {
        TestSupport.importDataPackage(101);
        ContestFormActivity form = fromMappingView(7000102, R.id.contest_btn, ContestFormActivity.class);

        form.findViewById(R.id.save_button).performClick();

        assertFalse(form.isFinishing());
        // Checked with a database query by object id rather than through the queue: no
        // ContestReview is stored for this record.
        assertNull(data.getDb().fetchByCriterion(ContestReview.class, ContestReview.OBJECT_ID.eq(7000102)));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
