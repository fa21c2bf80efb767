/*
 * Drives the photo-project screens through Robolectric: site groups, the sites in a group, each
 * site's photos, the image form and the camera screen. Each test checks what ends up in the local
 * database, on disk, in the download manager and at the server. setUp starts the server, signs in
 * and keeps the app's data access object so tests can read rows directly. pullSites is the shared
 * starting point for most tests. It syncs the two groups, refreshes the first one and completes
 * its three downloads, so later steps can count on "Plot 1" and "Plot 2" having photos on disk.
 */
package com.pelvotix.eddmapspro.fieldwork;

import static com.pelvotix.eddmapspro.TestSupport.list;
import static com.pelvotix.eddmapspro.TestSupport.row;
import static com.pelvotix.eddmapspro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.imageproject.CameraActivity;
import com.pelvotix.eddmapspro.imageproject.ImageFormActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectImagesActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteGroupActivity;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.UploadQueueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Photo projects, from the site groups screen to the sites, their photos and the queue. */
@RunWith(RobolectricTestRunner.class)
public class PhotoProjectsTest {
    /**
     * Records what the app sent; tests read it back with received("sites") to see the uploaded
     * fields.
     */
    private StandInServer server;
    private Account account;
    /**
     * Database access used to check persisted sites and images without going through the screens.
     */
    private Data data;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        account = TestSupport.signIn();
        data = App.appComponent(TestSupport.app()).dao();
        // Granted before any screen opens, so the image form and camera steps below run without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    // ---- jobs ----

    @Test
    public void newSiteGroupIsQueuedAndOpensOnceUploaded() throws Exception {
        ActivityController<ProjectSiteGroupActivity> groups = TestSupport.open(new Intent(TestSupport.app(), ProjectSiteGroupActivity.class));
        // The add action opens the group form as the next started activity, which is then launched
        // by hand.
        shadowOf(groups.get()).clickMenuItem(R.id.action_add);
        Activity form = TestSupport.open(shadowOf(groups.get()).getNextStartedActivity()).get();
        ((EditText) form.findViewById(R.id.site_name)).setText("Meadow plots");
        // Saving finishes the form and stores the group locally as a site group that has not been
        // uploaded.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(form.isFinishing());
        Site group = data.getDb().fetchByCriterion(Site.class, Site.SITE_NAME.eq("Meadow plots"));
        assertTrue(group.isSiteGroup() && !group.isUploaded());

        // Pausing and resuming makes the list reload from the database, so the new group appears
        // as row 0.
        groups.pause().resume();
        assertEquals("Meadow plots", text(groups.get(), 0, R.id.site_name));
        // A group that has not been uploaded cannot be opened: the click only shows a toast and
        // starts no activity.
        row(groups.get(), 0).performClick();
        assertEquals("Please upload this project to server first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(groups.get()).getNextStartedActivity());

        ActivityController<UploadQueueActivity> queue = TestSupport.open(new Intent(TestSupport.app(), UploadQueueActivity.class));
        shadowOf(queue.get()).clickMenuItem(R.id.action_upload_all);
        // The upload runs as a service, so the test waits until its intent is queued and then runs
        // it by hand.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        TestSupport.runStartedServices();
        // The server saw the row flagged as a site group.
        assertEquals("1", server.received("sites").get(0).get("sitegroup"));

        // After the upload, the reloaded row opens the sites screen, and the parentid passed to it
        // is the id the server recorded for the group.
        groups.pause().resume();
        row(groups.get(), 0).performClick();
        Intent sites = shadowOf(groups.get()).getNextStartedActivity();
        assertEquals(ProjectSiteActivity.class.getName(), sites.getComponent().getClassName());
        assertEquals((long) server.received("sites").get(0).get("siteid"), sites.getIntExtra("parentid", 0));
    }

    @Test
    public void syncPullsGroupsAndRefreshPullsTheSitesAndTheirPhotos() throws Exception {
        ProjectSiteGroupActivity groups = pullSites();
        assertEquals("North Ridge plots", text(groups, 0, R.id.site_name));
        assertEquals("Valley plots", text(groups, 1, R.id.site_name));
        // A synced group shows its sync time in place of a date.
        assertTrue(text(groups, 0, R.id.site_date).startsWith("Synced "));

        // Group 8001 is the one refreshed in pullSites, and both of its sites were pulled for this
        // account.
        assertEquals(2, data.getAllSitesByGroup(account.id, 8001).size());
        List<Image> photos = data.getProjectImagesBySite(site("Plot 1").getUuid());
        assertEquals(2, photos.size());
        for (Image photo : photos) assertTrue(new File(photo.getFilename()).length() > 0);
        // One request for each photo pulled; this is the same count pullSites waits for.
        assertEquals(3, shadowOf((DownloadManager) TestSupport.app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void newSiteInAGroupIsSavedAndShows() throws Exception {
        ProjectSiteGroupActivity groups = (ProjectSiteGroupActivity) TestSupport.open(new Intent(TestSupport.app(), ProjectSiteGroupActivity.class)).get();
        shadowOf(groups).clickMenuItem(R.id.action_sync);
        // The sync adds both groups, but no sites yet; sites only come with a refresh.
        TestSupport.waitFor(() -> list(groups).getAdapter().getItemCount() == 2);
        row(groups, 0).performClick();
        ActivityController<ProjectSiteActivity> sites = TestSupport.open(shadowOf(groups).getNextStartedActivity());
        // The empty view shows because the group was synced without refreshing, so it has no local
        // sites.
        assertEquals(View.VISIBLE, sites.get().findViewById(R.id.empty).getVisibility());

        shadowOf(sites.get()).clickMenuItem(R.id.action_add);
        Activity form = TestSupport.open(shadowOf(sites.get()).getNextStartedActivity()).get();
        // The form preselects the group whose sites screen opened it.
        assertEquals("North Ridge plots", ((Spinner) form.findViewById(R.id.site_group)).getSelectedItem());
        ((EditText) form.findViewById(R.id.site_name)).setText("Plot 9");
        ((EditText) form.findViewById(R.id.site_notes)).setText("Fence line");
        shadowOf(form).clickMenuItem(R.id.action_save);

        sites.pause().resume();
        assertEquals("Plot 9", text(sites.get(), 0, R.id.site_name));
        Site site = site("Plot 9");
        // The new site's parent is the id of the group it was created under (row 0, North Ridge
        // plots).
        assertEquals(8001, (int) site.getParentId());
        // A site made here is a plain site and stays local until the queue uploads it.
        assertFalse(site.isUploaded() || site.isSiteGroup());
        assertEquals("Fence line", site.getNotes());
    }

    @Test
    public void sitePhotoIsTakenOverTheLastOneAndQueued() throws Exception {
        pullSites();
        ProjectImagesActivity photos = photosOf("Plot 2");
        shadowOf(photos).clickMenuItem(R.id.action_add);
        ActivityController<ImageFormActivity> form = TestSupport.open(shadowOf(photos).getNextStartedActivity());
        form.get().findViewById(R.id.photo_button).performClick();
        Intent toCamera = shadowOf(form.get()).getNextStartedActivity();
        // The site's most recent photo is handed to the camera as the overlay, so a new shot can
        // be lined up with it.
        String last = data.getProjectImagesBySite(site("Plot 2").getUuid()).get(0).getFilename();
        assertEquals(last, toCamera.getStringExtra("overlay"));

        CameraActivity camera = (CameraActivity) TestSupport.open(toCamera).get();
        // The overlay view shows because the extra is not empty; compare
        // cancelledCameraKeepsNoFileAndStaysOpen, where "" hides it.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.overlay).getVisibility());
        File taken = takePicture(camera, Activity.RESULT_OK);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Hands the camera's result back to the form, as the system would when the camera screen
        // finishes.
        shadowOf(form.get()).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        ((EditText) form.get().findViewById(R.id.img_name)).setText("Plot 2 autumn");
        shadowOf(form.get()).clickMenuItem(R.id.action_save);
        Image image = data.getDb().fetchByCriterion(Image.class, Image.IMAGE_LABEL.eq("Plot 2 autumn"));
        // The image points at the file the camera wrote, and the overlay used is recorded on it.
        assertEquals(taken.getAbsolutePath(), image.getFilename());
        assertEquals("plot2-2024-03.jpg", image.getImageOverlay());
        assertFalse(image.isUploaded());
        // Only the new photo is pending; the pulled sites and photos count as uploaded.
        assertEquals(1, data.getPendingItems().toBlocking().first().size());
    }

    @Test
    public void imageFormWithoutLabelOrPhotoIsRefused() {
        // Built in memory only, so the form starts with no label and no picture.
        Image image = Image.newInstance(account, "site-uuid");
        Activity form = TestSupport.open(ImageFormActivity.newIntent(TestSupport.app(), image)).get();
        shadowOf(form).clickMenuItem(R.id.action_save);
        // Both missing fields are reported together in one dialog, one message per line, and
        // nothing is saved.
        assertEquals("Please enter image name\nPlease add picture",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(form.isFinishing());
        assertNull(data.getDb().fetchByCriterion(Image.class, Image.UUID.eq(image.getUuid())));
    }

    @Test
    public void siteAndPhotoAreDeleted() throws Exception {
        pullSites();
        ProjectImagesActivity photos = photosOf("Plot 1");
        Image first = data.getProjectImagesBySite(site("Plot 1").getUuid()).get(0);
        // A long press asks for confirmation; confirm() accepts it and lets the deletion run.
        row(photos, 0).performLongClick();
        confirm();
        assertNull(data.getDb().fetchByCriterion(Image.class, Image.UUID.eq(first.getUuid())));
        // Deleting a photo removes its file as well as its row.
        assertFalse(new File(first.getFilename()).exists());
        assertEquals(1, list(photos).getAdapter().getItemCount());

        ProjectSiteActivity sites = (ProjectSiteActivity) TestSupport.open(ProjectSiteActivity.newIntent(TestSupport.app(), 8001)).get();
        Site plot1 = site("Plot 1");
        // Read before the site is deleted, so the test can check afterwards that the file of the
        // remaining photo is gone too.
        Image second = data.getProjectImagesBySite(plot1.getUuid()).get(0);
        row(sites, 0).performLongClick();
        confirm();
        // site() returns null once no row has that name.
        assertNull(site("Plot 1"));
        assertFalse(new File(second.getFilename()).exists());
        // With Plot 1 gone, Plot 2 moves up to row 0.
        assertEquals("Plot 2", text(sites, 0, R.id.site_name));
    }

    @Test
    public void cancelledCameraKeepsNoFileAndStaysOpen() throws Exception {
        // An empty overlay extra means there is no earlier photo, so the overlay view stays
        // hidden.
        CameraActivity camera = (CameraActivity) TestSupport.open(new Intent(TestSupport.app(), CameraActivity.class).putExtra("overlay", "")).get();
        assertEquals(View.GONE, camera.findViewById(R.id.overlay).getVisibility());
        // On cancel the helper writes no file, so the camera screen is expected to leave none
        // behind and stay open for another try.
        File file = takePicture(camera, Activity.RESULT_CANCELED);
        assertFalse(file.exists());
        assertFalse(camera.isFinishing());
    }

    // ---- helpers ----

    /** Syncs the groups, refreshes North Ridge plots and lets the system download the photos. */
    private ProjectSiteGroupActivity pullSites() throws Exception {
        ProjectSiteGroupActivity groups = (ProjectSiteGroupActivity) TestSupport.open(new Intent(TestSupport.app(), ProjectSiteGroupActivity.class)).get();
        shadowOf(groups).clickMenuItem(R.id.action_sync);
        // Waits for both groups, because the refresh button is on a row that only exists after the
        // sync.
        TestSupport.waitFor(() -> list(groups).getAdapter().getItemCount() == 2);
        row(groups, 0).findViewById(R.id.refresh).performClick();
        DownloadManager manager = (DownloadManager) TestSupport.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The refresh queues one download request per photo and the helper waits for all three
        // before completing them together.
        TestSupport.waitFor(() -> shadowOf(manager).getRequestCount() == 3);
        TestSupport.completeDownloads();
        // The refresh shows a dialog while it works, and its dismissal marks the point where the
        // downloaded photos are in place.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return groups;
    }

    /** The photos screen of a site, opened from its row in the North Ridge plots group. */
    private ProjectImagesActivity photosOf(String name) {
        ProjectSiteActivity sites = (ProjectSiteActivity) TestSupport.open(ProjectSiteActivity.newIntent(TestSupport.app(), 8001)).get();
        // Only the two pulled sites are listed, with Plot 1 first; the assert catches any other
        // name or order.
        int position = "Plot 1".equals(name) ? 0 : 1;
        assertEquals(name, text(sites, position, R.id.site_name));
        row(sites, position).findViewById(R.id.photo_btn).performClick();
        return (ProjectImagesActivity) TestSupport.open(shadowOf(sites).getNextStartedActivity()).get();
    }

    /** Presses the camera screen's button and answers as the camera app does; returns the file. */
    private static File takePicture(CameraActivity camera, int resultCode) throws Exception {
        camera.findViewById(R.id.take_picture).performClick();
        // The camera screen asks a camera app for the shot, with EXTRA_OUTPUT naming the target
        // file.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Rebuilds the expected target: the last segment of the output Uri inside the photos
        // folder of the app's external files directory.
        File file = new File(new File(TestSupport.app().getExternalFilesDir(null), "photos"),
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        if (resultCode == Activity.RESULT_OK) {
            // Plays the camera app by writing a real 64 by 48 JPEG there, so the file has a
            // non-zero length.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        // The result carries no data, because with EXTRA_OUTPUT the picture is in the named file.
        shadowOf(camera).receiveResult(capture, resultCode, null);
        return file;
    }

    private Site site(String name) {
        return data.getDb().fetchByCriterion(Site.class, Site.SITE_NAME.eq(name));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button posted to the main thread, so the row and file are already gone
        // when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
