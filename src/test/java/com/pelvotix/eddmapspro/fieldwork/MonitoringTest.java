/*
 * Robolectric tests that drive the monitoring zone list, the zone locations on MainActivity's map
 * and the site monitoring report form against the server. setUp resets the server, signs in and
 * keeps Data for direct database checks, and tearDown ends every screen opened through open().
 * Services the app starts are only recorded, so the tests run them with runStartedServices and use
 * waitFor to let the main looper and background threads finish. The helpers build on each other:
 * zones() opens the list, download() fetches a zone, enabledZoneOnMap() shows zone 7001 on the
 * map, and report() opens a form for site 7102.
 */
package com.pelvotix.eddmapspro.fieldwork;

import static com.pelvotix.eddmapspro.TestSupport.list;
import static com.pelvotix.eddmapspro.TestSupport.row;
import static com.pelvotix.eddmapspro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.FormSchema;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.monitoring.CacheLocationsService;
import com.pelvotix.eddmapspro.monitoring.MonitoringZoneAdapter;
import com.pelvotix.eddmapspro.monitoring.MonitoringZonesActivity;
import com.pelvotix.eddmapspro.oneform.SiteMonitoringActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Monitoring zones, their cached locations on the map and the site monitoring report. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    /**
     * Kept so a test can change the server's zones while a screen is open.
     */
    private StandInServer server;
    /**
     * The signed-in account; tests replace its tokens or build reports for it.
     */
    private Account account;
    private Data data;
    /**
     * Set only by enabledZoneOnMap(); the report form test reads the intents started on it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Order matters: server() clears the process singletons before signIn() stores the account
        // and before Data is taken from the app component.
        server = TestSupport.server();
        account = TestSupport.signIn();
        data = App.appComponent(TestSupport.app()).dao();
    }

    @After
    public void tearDown() {
        // Ends every screen that open() started, so none of them outlives the test.
        TestSupport.closeScreens();
    }

    // ---- jobs ----

    @Test
    public void zonesSyncUnderTheirProjectHeader() {
        MonitoringZonesActivity screen = zones();
        MonitoringZoneAdapter adapter = (MonitoringZoneAdapter) list(screen).getAdapter();
        assertEquals("Cove Creek zone", text(screen, 0, R.id.name));
        assertEquals("Ridge Road zone", text(screen, 1, R.id.name));
        assertEquals("Forest Pest Survey", adapter.getItem(1).getProjectName());
        // Both zones are of one project: the header sits above the first row only.
        int header = row(screen, 0).getTop();
        // The first row's top equals the header height because the header sits above it; a gap
        // between rows 0 and 1 smaller than that height shows there is no second header between
        // them.
        assertTrue(header > 0);
        assertTrue(row(screen, 1).getTop() - row(screen, 0).getBottom() < header);
    }

    @Test
    public void zoneLocationsDownloadRefreshAndCancel() throws Exception {
        MonitoringZonesActivity screen = zones();
        download(screen, 0);
        // Downloading zone 7001 stores its 3 locations and both form schemas, and shows the
        // checkbox that enables the zone.
        assertEquals(3, rows(MonitoringLocation.class, MonitoringLocation.PARENT_ID.eq(7001)));
        assertEquals(2, rows(FormSchema.class, FormSchema.FORM_ID.in(List.of("F-100", "F-200"))));
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.checkbox).getVisibility());

        // Refresh deletes the zone's locations at once, and the new download runs only when
        // runStartedServices() starts the recorded service.
        row(screen, 0).findViewById(R.id.refresh).performClick();
        assertEquals(0, rows(MonitoringLocation.class, MonitoringLocation.PARENT_ID.eq(7001)));
        assertEquals("Downloading...", text(screen, 0, R.id.status));
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> "Downloaded".equals(text(screen, 0, R.id.status)));
        assertEquals(3, rows(MonitoringLocation.class, MonitoringLocation.PARENT_ID.eq(7001)));

        row(screen, 1).findViewById(R.id.download).performClick();
        assertEquals("Downloading...", text(screen, 1, R.id.status));
        // Cancelling before the service runs sets the status back to 0 and shows the download
        // button again.
        row(screen, 1).findViewById(R.id.cancel).performClick();
        assertEquals(0, (int) data.getMonitoringLocation(7002).getStatus());
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.download).getVisibility());
        // the cancelled download's result is dropped, with the locations it stored
        TestSupport.runStartedServices();
        assertEquals(0, (int) data.getMonitoringLocation(7002).getStatus());
        assertEquals(0, rows(MonitoringLocation.class, MonitoringLocation.PARENT_ID.eq(7002)));

        // the list refreshed from the menu during a download, and changed meanwhile
        row(screen, 1).findViewById(R.id.download).performClick();
        // Zone 7001 is removed from the server while 7002 downloads; after the menu refresh the
        // list has one row, so zone 7002's status is read at position 0.
        server.removeZone(7001);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        TestSupport.waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> "Downloaded".equals(text(screen, 0, R.id.status)));
        // The download started before the refresh still completes, with zone 7002's one location.
        assertEquals(1, rows(MonitoringLocation.class, MonitoringLocation.PARENT_ID.eq(7002)));
    }

    @Test
    public void expiredSessionOffersANewSignIn() {
        // Both tokens are replaced with values the server rejects and stored before the screen
        // opens, so its first request fails and the refresh token cannot renew the session.
        account.token = "expired";
        account.refreshToken = "expired";
        AccountUtils.setUser(TestSupport.app(), account);
        MonitoringZonesActivity screen = open(MonitoringZonesActivity.class);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login session expired", title(dialog));

        // The positive button signs the user out, starts MainActivity and finishes this screen;
        // idle() runs the work the click posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountUtils.getUser(TestSupport.app()));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void enabledZoneShowsItsLocationsOnTheMap() throws Exception {
        GoogleMap map = enabledZoneOnMap();
        List<String> snippets = new ArrayList<>();
        // Each marker's snippet holds a location id: zone 7001's ids must be present and 7201 must
        // not be.
        for (Marker marker : map.getMarkers()) snippets.add(marker.getSnippet());
        assertTrue(snippets.containsAll(List.of("7101", "7102", "7103")));
        assertTrue(!snippets.contains("7201"));
    }

    @Test
    public void openReportFormOnALocationBuildsTheReportFromItsSchema() throws Exception {
        GoogleMap map = enabledZoneOnMap();
        // Showing marker 7101's info window opens a choice dialog titled "#id - name", and its
        // item 0 asks for the report form.
        map.getMarkers().stream().filter(m -> "7101".equals(m.getSnippet())).findFirst().get().showInfoWindow();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("#7101 - Trap A", title(choice));
        choice.getListView().performItemClick(null, 0, 0);
        Intent started;
        // Skips any earlier activity intents recorded on main until it reaches the one for
        // SiteMonitoringActivity.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!SiteMonitoringActivity.class.getName().equals(started.getComponent().getClassName()));

        SiteMonitoringActivity form = open(started);
        assertEquals("Report 1 of 1", ((TextView) form.findViewById(R.id.title)).getText().toString());
        LinearLayout fields = form.findViewById(R.id.oneform_view);
        // Fields are found by their name used as view tag, and labels by the name plus "Label": a
        // radio group, a numeric quantity, a five-entry spinner, text inputs, a photo button and
        // an info icon on the status label.
        assertTrue(field(form, "EradicationStatus") instanceof ViewGroup);
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) field(form, "Quantity")).getInputType());
        assertEquals(5, ((Spinner) field(form, "Severity")).getCount());
        assertTrue(field(form, "SeverityString") instanceof EditText);
        assertTrue(field(form, "Comments") instanceof EditText);
        assertTrue(field(form, "images").findViewById(R.id.add_photo) != null);
        assertTrue(fields.findViewWithTag("EradicationStatusLabel").findViewById(R.id.oneform_info).getVisibility() == View.VISIBLE);

        // The form's display rule: "Absent" hides the quantity and its label.
        choose(form, "EradicationStatus", 1);
        assertEquals(View.GONE, field(form, "Quantity").getVisibility());
        assertEquals(View.GONE, fields.findViewWithTag("QuantityLabel").getVisibility());
    }

    @Test
    public void reportWithARequiredFieldEmptyOrZeroQuantityIsRefused() throws Exception {
        // The form ids go in as a JSON array string, and index 0 opens the first form; saving with
        // no status chosen lists the missing field in a message dialog.
        SiteMonitoringActivity form = report("[\"F-100\"]", 0);
        form.findViewById(R.id.save_button).performClick();
        assertEquals("• EradicationStatus is required field.", message());

        choose(form, "EradicationStatus", 0);
        ((EditText) field(form, "Quantity")).setText("0");
        form.findViewById(R.id.save_button).performClick();
        // Status option 0 with quantity "0" is refused as well; no report is stored for site 7102
        // and the form stays open.
        assertEquals("• Quantity 0 is not valid if subject is present.", message());
        assertEquals(0, rows(SiteMonitoringReport.class, SiteMonitoringReport.SITE_ID.eq(7102)));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void savedReportIsQueuedAndTheNextFormOpens() throws Exception {
        // Two form ids with index 0: saving the first form finishes it and starts the form at
        // index 1.
        SiteMonitoringActivity form = report("[\"F-100\",\"F-200\"]", 0);
        choose(form, "EradicationStatus", 0);
        ((EditText) field(form, "Quantity")).setText("12");
        form.findViewById(R.id.save_button).performClick();
        assertTrue(form.isFinishing());

        SiteMonitoringReport saved = data.getDb().fetchByCriterion(SiteMonitoringReport.class, SiteMonitoringReport.SITE_ID.eq(7102));
        assertEquals("F-100", saved.getFormid());
        // Radio option 0 is stored as "1", and the unit "Individuals" is filled in although the
        // test never sets it.
        assertEquals("1", saved.getEradicationStatus());
        assertEquals("12", saved.getQuantity());
        assertEquals("Individuals", saved.getQuantityUnit());
        // The saved report is the only pending item in the upload queue.
        assertEquals(1, data.getPendingItems().toBlocking().first().size());

        SiteMonitoringActivity next = open(shadowOf(form).getNextStartedActivity());
        assertEquals("Report 2 of 2", ((TextView) next.findViewById(R.id.title)).getText().toString());
        // The second form, F-200, has a decimal number field.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, ((EditText) field(next, "Incidence")).getInputType());
    }

    @Test
    public void reportPhotosAreKept() throws Exception {
        // Camera permission is granted first; item 0 of the choice that add_photo opens starts the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SiteMonitoringActivity form = report("[\"F-200\"]", 0);
        form.findViewById(R.id.add_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo file is named by the capture intent's EXTRA_OUTPUT and sits in the app's
        // photos folder; the test writes a 64 by 48 JPEG there, as a camera app would, then
        // returns RESULT_OK with no data.
        File photo = new File(new File(TestSupport.app().getExternalFilesDir(null), "photos"),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        LinearLayout photos = form.findViewById(R.id.photos_container);
        // waitFor gives the photo's thumbnail time to be added before the count is read.
        TestSupport.waitFor(() -> photos.getChildCount() == 1);

        // Option 1 hides Quantity, so the status alone lets this report save.
        choose(form, "EradicationStatus", 1);
        form.findViewById(R.id.save_button).performClick();
        SiteMonitoringReport saved = data.getDb().fetchByCriterion(SiteMonitoringReport.class, SiteMonitoringReport.SITE_ID.eq(7102));
        // The report keeps the file's path in its first image slot.
        assertEquals(photo.getPath(), saved.getImage1());
        assertTrue(photo.length() > 0);

        // Opened again from the queue, the report shows its photo.
        SiteMonitoringActivity again = open(SiteMonitoringActivity.newIntent(TestSupport.app(), saved, "[\"F-200\"]", 0));
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.photos_container)).getChildCount());
    }

    // ---- helpers ----

    private <T extends Activity> T open(Class<T> type) {
        // Starts the activity by class with a plain intent.
        return open(new Intent(TestSupport.app(), type));
    }

    private <T extends Activity> T open(Intent intent) {
        // Goes through TestSupport.open so that closeScreens() ends it; T is inferred at the call,
        // and a wrong type fails with ClassCastException when the result is assigned.
        return TestSupport.<T>open(intent).get();
    }

    private MonitoringZonesActivity zones() {
        MonitoringZonesActivity screen = open(MonitoringZonesActivity.class);
        // Waits for both zones, since the tests address rows 0 and 1.
        TestSupport.waitFor(() -> list(screen).getAdapter().getItemCount() == 2);
        return screen;
    }

    private static void download(MonitoringZonesActivity screen, int position) throws Exception {
        // Clicks download, runs the recorded service and waits until the row reads "Downloaded".
        row(screen, position).findViewById(R.id.download).performClick();
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> "Downloaded".equals(text(screen, position, R.id.status)));
    }

    private GoogleMap enabledZoneOnMap() throws Exception {
        MonitoringZonesActivity screen = zones();
        download(screen, 0);
        // The checkbox enables zone 7001 in the database before the map opens, so MainActivity
        // draws its locations.
        row(screen, 0).findViewById(R.id.checkbox).performClick();
        assertTrue(data.getMonitoringLocation(7001).isEnabled());

        // Location permissions are granted before MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = open(MainActivity.class);
        GoogleMap map = TestSupport.mapOf(main);
        // At least 3 markers means that zone 7001's locations have been drawn.
        TestSupport.waitFor(() -> map.getMarkers().size() >= 3);
        return map;
    }

    /** A report for Trap B (site 7102) with the zone's schemas cached by the app's service. */
    private SiteMonitoringActivity report(String formIds, int index) throws Exception {
        // Running CacheLocationsService for zone 7001 and project 601 caches the form schemas from
        // which the form builds its fields.
        CacheLocationsService.start(TestSupport.app(), 7001, 601, -1);
        TestSupport.runStartedServices();
        // A new report for the signed-in account, for site 7102 in project 601.
        SiteMonitoringReport report = SiteMonitoringReport.newInstance(account);
        report.setSiteId(7102);
        report.setProjectId(601);
        return open(SiteMonitoringActivity.newIntent(TestSupport.app(), report, formIds, index));
    }

    private static View field(Activity form, String name) {
        // Returns null when no view carries the tag.
        return ((View) form.findViewById(R.id.oneform_view)).findViewWithTag(name);
    }

    /**
     * Clicks the radio button at the option index inside the named field's group.
     */
    private static void choose(Activity form, String name, int option) {
        ((RadioButton) ((ViewGroup) field(form, name)).getChildAt(option)).performClick();
    }

    private static String message() {
        // Reads the message text of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String title(AlertDialog dialog) {
        // AppCompat dialogs show their title in the alertTitle view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private int rows(Class<? extends TableModel> type, Criterion where) {
        // Counts the matching rows; try-with-resources closes the cursor.
        try (com.yahoo.squidb.data.SquidCursor<?> cursor = data.getDb().query(type, Query.select().where(where))) {
            return cursor.getCount();
        }
    }
}
