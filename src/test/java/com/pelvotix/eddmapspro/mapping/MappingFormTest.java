/*
 * Robolectric tests that drive the mapping form end to end. The form is started from the map's
 * buttons or from an upload-queue row, a species is picked through the real picker, and fields are
 * filled. Photos come from the camera, the gallery and a content stream, and the saved item lands
 * in the pending-items queue that is later uploaded to the test server. Control passes between
 * screens as on a device: the form starts the picker, next pops that started intent, the picker
 * runs, and returnTo feeds its result back through pause, stop, restart, result and resume.
 * fromMap and kudzu build the parcelable mapping the form's intent carries, and queue() reads the
 * same store the form saves into.
 */
package com.pelvotix.eddmapspro.mapping;

import static com.pelvotix.eddmapspro.TestSupport.check;
import static com.pelvotix.eddmapspro.TestSupport.chooseItem;
import static com.pelvotix.eddmapspro.TestSupport.mapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.upload.UploadQueueActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.MapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Recording a new mapping in MappingFormActivity, from the map's intent to the upload queue. */
@RunWith(RobolectricTestRunner.class)
public class MappingFormTest {
    /**
     * Fixed point for most mappings; the polygon test expects the form's location label to show
     * exactly these coordinates to six places.
     */
    static final LatLng SPOT = new LatLng(35.6021, -83.5112);
    /**
     * The app component's data object; tests persist projects and queued mappings through it and
     * read the queue back after a save.
     */
    private Data data;
    /**
     * Kept so the upload test can read back what was posted under "mappings".
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a running server and a signed-in user first; fromMap reads that user
        // through AccountUtils, so it only works after this.
        server = TestSupport.server();
        TestSupport.signIn();
        data = App.appComponent(TestSupport.app()).dao();
    }

    /** The mapping MainActivity.startForm puts in the form's intent. */
    static PendingMapping fromMap(LatLng at, double accuracy, String wkt, double acres) {
        // Starts from a blank mapping owned by the signed-in user, then copies in what the map
        // knows: point, accuracy and geometry.
        PendingMapping mapping = PendingMapping.newInstance(AccountUtils.getUser(TestSupport.app()));
        mapping.setLatitude(at.latitude);
        mapping.setLongitude(at.longitude);
        mapping.setAccuracy(accuracy);
        mapping.setWkt(wkt);
        // Only a positive area becomes an amount in acres, so a point mapping carries no amount;
        // 1.25 becomes the text "1.25", which the polygon test reads back from mapping_amount.
        if (acres > 0) mapping.setAmount(String.valueOf(acres)).setAmountUnits("Acres");
        return mapping;
    }

    /**
     * Fills the same subject fields the picker returns for Kudzu (id 3003, type PLANT), for tests
     * whose mapping must arrive with a species already set.
     */
    static PendingMapping kudzu(PendingMapping mapping) {
        return mapping.setSubId(3003).setSubjectCommonName("Kudzu").setSubjectScientificName("Pueraria montana")
                .setSubjectType("PLANT");
    }

    /**
     * Runs the form through create, start and resume with the mapping in its intent, then idles
     * the main looper so posted work, such as starting the picker, is done before the test reads
     * started activities.
     */
    static ActivityController<MappingFormActivity> form(PendingMapping mapping) {
        ActivityController<MappingFormActivity> form = Robolectric.buildActivity(MappingFormActivity.class,
                MappingFormActivity.newIntent(TestSupport.app(), mapping)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Pops the next started intent, so each call consumes one, and checks its target class; the
     * intent is returned so it can be passed back to returnTo as the request.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Brings the screen back from the one it started, as Android does: restart, result, resume. */
    static void returnTo(ActivityController<?> screen, Intent request, int resultCode, Intent result) {
        // The started screen covers this one, so it is paused and stopped first; the result
        // arrives after restart and before resume, as on a device, and the idle lets work posted
        // by the result handler run.
        screen.pause().stop().restart();
        shadowOf(screen.get()).receiveResult(request, resultCode, result);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the real species picker the form started, picks the one species the query finds and returns to the form. */
    private static void pickSpecies(ActivityController<MappingFormActivity> form, String query) {
        // The picker intent the form started on opening serves both as the picker's launch intent
        // and as the request echoed back.
        Intent request = next(form.get(), SubjectPickerActivity.class);
        SubjectPickerActivity picker = SubjectPickerTest.openPicker(request);
        RecyclerView list = picker.findViewById(R.id.recycler);
        // Setting the query without submitting filters the list; the wait is for exactly one row,
        // so the query must match a single species.
        TestSupport.find(picker.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        TestSupport.rows(list).get(0).performClick();
        // The picker's own result code and intent go back to the form unchanged, the same path a
        // real return takes.
        returnTo(form, request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<PendingItem> queue() {
        // Blocks on the observable until its first emission, a snapshot of the queue as stored
        // now.
        return data.getPendingItems().toBlocking().first();
    }

    /**
     * Writes a small all-black 64×48 JPEG to stand in for a camera or gallery photo; parent
     * folders are made first so the write has a directory to go into.
     */
    private static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The form's intent MainActivity started, skipping anything else it started. */
    private static Intent startedForm(MainActivity main) {
        // MainActivity may start other screens before the form, such as the camera; those are
        // skipped until a form intent turns up or the queue runs dry, in which case the assert
        // fails.
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !MappingFormActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        return started;
    }

    @Test
    public void droppedMarkerFromTheMapsFabOpensTheFormAtItsPoint() {
        // Location permissions are granted before MainActivity is built so its setup sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = mapOf(main);

        main.findViewById(R.id.fab2).performClick();
        main.findViewById(R.id.add_panel).performClick();

        // The camera target is read after the clicks; the form's point is expected to be the map's
        // centre at that moment.
        LatLng target = map.getCameraPosition().target;
        Intent started = startedForm(main);
        assertEquals(MapUtils.toWkt(target), ((PendingMapping) started.getParcelableExtra("mapping")).getWkt());
        MappingFormActivity screen = Robolectric.buildActivity(MappingFormActivity.class, started).setup().get();
        // A new mapping has no species, so opening the form starts the picker at once.
        next(screen, SubjectPickerActivity.class);
        // The label is latitude and longitude to six decimals in the default locale, e.g.
        // "35.602100, -83.511200".
        assertEquals(String.format(java.util.Locale.getDefault(), "%.6f, %.6f", target.latitude, target.longitude),
                text(screen, R.id.location));
    }

    @Test
    public void pictureDrawnPolygonAndMyLocationFromTheMapsFabOpenTheForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        GoogleMap map = mapOf(main);
        // A fix stamped with the current wall-clock and elapsed-realtime times, like a live
        // reading, at 5 m accuracy.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6005);
        fix.setLongitude(-83.4995);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Lets the location callback reach the activity before the buttons are used.
        shadowOf(Looper.getMainLooper()).idle();
        // The point expected for both the my-location button and the photo button, which use the
        // same fix.
        String point = MapUtils.toWkt(new LatLng(35.6005, -83.4995));

        // fab4: my location
        main.findViewById(R.id.fab4).performClick();
        PendingMapping mapping = startedForm(main).getParcelableExtra("mapping");
        assertEquals(point, mapping.getWkt());
        assertEquals(5, mapping.getAccuracy(), 0);

        // fab3: four vertices tapped on the map, about 90 m by 111 m (2.47 acres)
        main.findViewById(R.id.fab3).performClick();
        main.findViewById(R.id.vertices).performClick();
        View mapView = main.findViewById(R.id.map_container);
        // Corners 0.001° apart: 0.001° of latitude is about 111 m, and 0.001° of longitude at
        // 35.6° is about 111 × cos 35.6° ≈ 90 m, giving about 10,000 m², or 2.47 acres.
        for (LatLng vertex : new LatLng[]{new LatLng(35.600, -83.500), new LatLng(35.600, -83.499),
                new LatLng(35.601, -83.499), new LatLng(35.601, -83.500)}) {
            // Each vertex is projected to screen pixels so the tap lands on it.
            Point p = map.getProjection().toScreenLocation(vertex);
            long t = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart make a tap; the 300 ms idle lets each tap be handled
            // before the next.
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        main.findViewById(R.id.polygon_done).performClick();
        mapping = startedForm(main).getParcelableExtra("mapping");
        assertTrue(mapping.getWkt().startsWith("POLYGON (("));
        // A closed WKT ring repeats its first vertex, so splitting on commas gives five pieces for
        // four corners.
        assertEquals(5, mapping.getWkt().split(",").length); // four vertices and the closing one
        // The 0.05 tolerance absorbs the rounded metres-per-degree figures.
        assertEquals(2.47, Double.parseDouble(mapping.getAmount()), 0.05);
        assertEquals("Acres", mapping.getAmountUnits());

        // fab1: the camera app writes its photo, then the form opens with it at the fix
        main.findViewById(R.id.fab1).performClick();
        // The camera intent names its output file by URI; the test writes a JPEG at the matching
        // name under the app's photos folder, as a camera app would.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File taken = jpeg(new File(new File(TestSupport.app().getExternalFilesDir(null), "photos"),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        // RESULT_OK with no data, as camera apps return when EXTRA_OUTPUT was given.
        returnTo(controller, camera, Activity.RESULT_OK, null);
        // The form is started some time after the result arrives, so the test waits for it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        mapping = startedForm(main).getParcelableExtra("mapping");
        assertEquals(taken.getAbsolutePath(), mapping.getImage1());
        assertTrue(taken.length() > 0);
        assertEquals(point, mapping.getWkt());
    }

    @Test
    public void polygonFromTheMapOpensTheFormWithItsCentreWktAndArea() {
        // A closed ring of four points (the first repeated) with 1.25 acres passed in; the form
        // should keep both as given.
        String wkt = "POLYGON ((-83.512 35.602, -83.510 35.602, -83.510 35.603, -83.512 35.602))";
        ActivityController<MappingFormActivity> form = form(fromMap(SPOT, 0, wkt, 1.25));
        pickSpecies(form, "kudzu");

        MappingFormActivity screen = form.get();
        // A form opened with a new mapping gets the "Add" title; one opened from the queue gets
        // "Edit mapping".
        assertEquals("Add a mapping", screen.getTitle().toString());
        assertEquals("Kudzu", text(screen, R.id.common_name));
        // The centre shown matches SPOT, the mapping's latitude and longitude, not a value
        // computed from the ring's vertices.
        assertTrue(text(screen, R.id.location).startsWith("Polygon centered at 35.602100, -83.511200"));
        // Kudzu's PLANT type from the picker shows the plant-only fields.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.plant_fields_container).getVisibility());
        assertEquals("1.25", text(screen, R.id.mapping_amount));
        // The same-package test reads the form's mapping field directly to see that the geometry
        // passed through untouched.
        assertEquals(wkt, screen.mapping.getWkt());
    }

    @Test
    public void recordWithDateFieldsProjectAndPhotosIsQueuedAndListed() throws Exception {
        // Two stored projects; the form preselects Forest Pest Survey, and Roadside Plants is the
        // second choice, index 1, which saves as id 602.
        data.getDb().persist(new Project().setProjectId(601).setProjectName("Forest Pest Survey"));
        data.getDb().persist(new Project().setProjectId(602).setProjectName("Roadside Plants"));
        // A point mapping with 4 m accuracy and no amount.
        ActivityController<MappingFormActivity> form = form(fromMap(SPOT, 4.0, MapUtils.toWkt(SPOT), 0));
        MappingFormActivity screen = form.get();
        pickSpecies(form, "kudzu");
        assertEquals("Forest Pest Survey", text(screen, R.id.project));
        // choices made before a photo survive the return from the camera
        check(screen, R.id.time_spent, "30");
        check(screen, R.id.eradication_status, "Treated");
        ((CheckBox) screen.findViewById(R.id.privateChk)).setChecked(true);
        screen.findViewById(R.id.project).performClick();
        chooseItem(1);
        // Pause and resume without a stop, as when another app briefly comes in front.
        form.pause().resume();   // another app in front, then back: the chosen project stays
        assertEquals("Roadside Plants", text(screen, R.id.project));

        // a photo from the camera, then one from the gallery a second later
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.add_photo).performClick();
        // In the photo chooser, item 0 is the camera and item 1 is the gallery.
        chooseItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File taken = new File(new File(TestSupport.app().getExternalFilesDir(null), "photos"),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        taken.getParentFile().mkdirs();
        // Written at 2560×1920, larger than the form allows; after the return the file is
        // rewritten at 1280 wide, half size, keeping 4:3.
        ImageIO.write(new BufferedImage(2560, 1920, BufferedImage.TYPE_INT_RGB), "jpg", taken);
        returnTo(form, camera, Activity.RESULT_OK, null);
        LinearLayout photos = screen.findViewById(R.id.photos_container);
        // Photo handling finishes after the result, so the test waits for the thumbnail to appear.
        TestSupport.waitFor(() -> photos.getChildCount() == 1);
        assertEquals(1280, ImageIO.read(taken).getWidth());   // scaled to the longest side allowed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.add_photo).performClick();
        chooseItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A gallery pick handed over as a file URI in the cache folder.
        File picked = jpeg(new File(TestSupport.app().getCacheDir(), "picked.jpg"));
        returnTo(form, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor(() -> photos.getChildCount() == 2);
        // and one a photo app hands over through a pipe, whose stream cannot tell its length
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.add_photo).performClick();
        chooseItem(1);
        gallery = shadowOf(screen).getNextStartedActivity();
        Uri shared = Uri.parse("content://com.example.photos/mediakey%3A1/picked.jpg");
        Pipe pipe = Pipe.open();
        // All bytes go in and the sink is closed before the form reads, so the reader gets the
        // whole JPEG and then end-of-stream instead of blocking.
        pipe.sink().write(ByteBuffer.wrap(Files.readAllBytes(picked.toPath())));
        pipe.sink().close();
        // The shadow resolver returns this stream when the form opens the content URI.
        shadowOf(TestSupport.app().getContentResolver()).registerInputStream(shared, Channels.newInputStream(pipe.source()));
        returnTo(form, gallery, Activity.RESULT_OK, new Intent().setData(shared));
        TestSupport.waitFor(() -> photos.getChildCount() == 3);

        screen.findViewById(R.id.project).performClick();
        chooseItem(1);
        screen.findViewById(R.id.observation_date).performClick();
        // DatePicker months count from zero, so (2024, 4, 12) is 12 May 2024, saved as
        // "05/12/2024".
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) screen.findViewById(R.id.habitat)).setSelection(3);
        // Lets the spinner's selection reach the form before the remaining fields are set.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.mapping_amount)).setText("0.5");
        check(screen, R.id.amount_units, "Sq Feet");
        check(screen, R.id.density, "25-50%");
        ((EditText) screen.findViewById(R.id.mapping_notes)).setText("Along the fence");
        screen.findViewById(R.id.save_button).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("Saved to the upload queue.", ShadowToast.getTextOfLatestToast());
        // The queue holds PendingItem values; the only item is this mapping.
        PendingMapping saved = (PendingMapping) queue().get(0);
        assertEquals(3003, (int) saved.getSubId());
        assertEquals("05/12/2024", saved.getObservationDate());
        assertEquals(SPOT.latitude, saved.getLatitude(), 0);
        assertEquals(4.0, saved.getAccuracy(), 0);
        assertEquals(MapUtils.toWkt(SPOT), saved.getWkt());
        assertEquals("30", saved.getTimeSpent());
        // The chosen status label is stored as its numeric code, not as text.
        assertEquals(2, (int) saved.getEradicationStatus());
        assertEquals("3", saved.getHabitat());
        assertEquals("0.5", saved.getAmount());
        assertEquals("Sq Feet", saved.getAmountUnits());
        assertEquals("25-50%", saved.getDensity());
        assertEquals("Along the fence", saved.getNotes());
        assertTrue(saved.isPrivate());
        assertEquals(602, (int) saved.getProjectId());
        // Photos keep the order they were added: the camera file by its own path, then the gallery
        // copy, then the piped photo, still 64 wide because it was under the limit.
        assertEquals(3, saved.getImages().length);
        assertEquals(taken.getAbsolutePath(), saved.getImages()[0]);
        assertTrue(new File(saved.getImages()[1]).length() > 0);
        assertEquals(64, ImageIO.read(new File(saved.getImages()[2])).getWidth());

        // The queue screen lists the item as "common name (scientific name)".
        UploadQueueActivity queueScreen = Robolectric.buildActivity(UploadQueueActivity.class).setup().get();
        RecyclerView list = queueScreen.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Kudzu (Pueraria montana)",
                ((TextView) TestSupport.rows(list).get(0).findViewById(R.id.name)).getText().toString());

        // the chosen day reaches the server, also when recorded late on that day where the device
        // is, already the next day in New York
        data.getDb().persist(saved.setCreatedDate(ZonedDateTime.parse("2024-05-12T22:30-07:00[America/Los_Angeles]").toInstant().toEpochMilli()));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only around the upload and restored in finally, so a failed
        // wait cannot leave it changed for later tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // Upload-all starts a service; Robolectric only records started services, so the test
            // waits for one and then runs it by hand.
            shadowOf(queueScreen).clickMenuItem(R.id.action_upload_all);
            TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            TestSupport.runStartedServices();
        } finally {
            TimeZone.setDefault(zone);
        }
        // The server receives the chosen day at midnight, not the day of the creation instant.
        assertEquals("2024-05-12 00:00:00", server.received("mappings").get(0).get("ObservationDate"));
    }

    @Test
    public void formWithoutASpeciesIsRefused() {
        ActivityController<MappingFormActivity> form = form(fromMap(SPOT, 4.0, MapUtils.toWkt(SPOT), 0));
        // The picker is cancelled, so the form stays without a species.
        returnTo(form, next(form.get(), SubjectPickerActivity.class), Activity.RESULT_CANCELED, null);

        form.get().findViewById(R.id.save_button).performClick();

        // Saving is refused: the form stays open, a dialog explains why, and nothing reaches the
        // queue.
        assertFalse(form.get().isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please choose a subject species.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(queue().isEmpty());
    }

    @Test
    public void queuedMappingOpensAgainFromTheUploadQueue() {
        // A mapping saved straight into the queue, already carrying a species, time spent and
        // notes.
        data.getDb().persist(kudzu(fromMap(SPOT, 4.0, MapUtils.toWkt(SPOT), 0)).setTimeSpent("15")
                .setDensity("<5%").setAmount("3").setNotes("first note"));
        UploadQueueActivity queueScreen = Robolectric.buildActivity(UploadQueueActivity.class).setup().get();
        RecyclerView list = queueScreen.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        TestSupport.rows(list).get(0).performClick();

        // A tapped queue row starts the form with that queued mapping.
        MappingFormActivity screen = Robolectric.buildActivity(MappingFormActivity.class,
                next(queueScreen, MappingFormActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A mapping that already has a species does not start the picker.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Edit mapping", screen.getTitle().toString());
        assertEquals("Kudzu", text(screen, R.id.common_name));
        assertEquals("first note", text(screen, R.id.mapping_notes));
        // The stored time spent of "15" checks the third radio button in its group.
        assertTrue(((RadioButton) ((ViewGroup) screen.findViewById(R.id.time_spent)).getChildAt(2)).isChecked());
        ((EditText) screen.findViewById(R.id.mapping_notes)).setText("second note");
        screen.findViewById(R.id.save_button).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("Updated in the upload queue.", ShadowToast.getTextOfLatestToast());
        // Saving an edit replaces the queued item instead of adding a second one.
        assertEquals(1, queue().size());
        assertEquals("second note", ((PendingMapping) queue().get(0)).getNotes());
        // Fields left alone keep their stored values.
        assertEquals("15", ((PendingMapping) queue().get(0)).getTimeSpent());
    }

    @Test
    public void sixthPhotoIsRefused() {
        // Five stored paths already, the number the toast below gives as the limit.
        PendingMapping mapping = kudzu(fromMap(SPOT, 4.0, MapUtils.toWkt(SPOT), 0))
                .setImages(new String[]{"/a.jpg", "/b.jpg", "/c.jpg", "/d.jpg", "/e.jpg"});
        MappingFormActivity screen = form(mapping).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // At the limit, tapping add photo shows a toast and no chooser.
        screen.findViewById(R.id.add_photo).performClick();

        assertEquals("You can add up to five photos.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // One thumbnail per stored path, and no sixth was added.
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.photos_container)).getChildCount());
    }
}
