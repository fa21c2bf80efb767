/*
 * Drives MainActivity under Robolectric from the launcher through the main map, checking markers,
 * tile and KML overlays, search, the menu, the drawer and a GPS polygon walk on the GoogleMap that
 * mapOf returns. Most tests sign in and store their fixture rows before building the activity,
 * since the activity reads the database as it starts, and openMain then waits until the progress
 * view is gone. Every wait goes through settle, which moves the main looper on 100 ms per poll so
 * asynchronous queries and cluster animations can finish before a condition is checked. touch,
 * tapMarker and press turn map positions into touches on the map container, and tearDown ends
 * whichever activity a test built.
 */
package com.pelvotix.eddmapspro.map;

import static com.pelvotix.eddmapspro.TestSupport.mapOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.data.model.MBTiles;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.login.LoginActivity;
import com.pelvotix.eddmapspro.mapping.MappingFormActivity;
import com.pelvotix.eddmapspro.mapping.MappingViewActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.splash.SplashActivity;
import com.pelvotix.eddmapspro.util.MapBoxOfflineTileProvider;
import com.pelvotix.eddmapspro.util.MapTileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The start and the main map, through MainActivity on the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    // Package 101's three mappings: Kudzu (status 1, unreviewed), honeysuckle (1, reviewed),
    // tree-of-heaven (2, unreviewed); all within 1.5 km.
    private static final LatLng AREA = new LatLng(35.6015, -83.5045);
    /**
     * Position of package 101's Kudzu mapping; markerAt compares it with LatLng.equals, so it must
     * match the stored coordinates exactly, not just be nearby.
     */
    private static final LatLng KUDZU = new LatLng(35.6021, -83.5112);

    /**
     * DAO from the app component; tests persist fixture rows through its database directly, before
     * the activity reads them.
     */
    private Data data;
    /**
     * Set by TestSupport.signIn, either directly or through importEnabledPackage; it is the owner
     * given to the pending items, sites and monitoring locations a test adds.
     */
    private Account account;
    /**
     * Stays null until a test builds MainActivity, which is why tearDown checks it first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        data = App.appComponent(TestSupport.app()).dao();
        // Both location permissions are granted up front so MainActivity does not stop at a
        // permission request; the marker-timing test denies them again to force that request.
        shadowOf((Application) TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Runs the activity down through pause, stop and destroy in that order.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void launcherShowsTheSplashThenMainActivityWhichAsksForSignIn() {
        // The launcher intent must name SplashActivity, so the app starts on the splash and not on
        // the map.
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Nothing is started at 2900 ms but MainActivity is started by 3100 ms, so the splash
        // timer fires between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A touch ends the splash at once.
        SplashActivity touched = Robolectric.buildActivity(SplashActivity.class,
                new Intent(launch).putExtra(SplashActivity.EXTRA_NO_TIMER, true)).setup().get();
        // With EXTRA_NO_TIMER set, the MainActivity start asserted next can come only from this
        // touch.
        touch(touched.getWindow().getDecorView(), 10, 10);
        assertEquals(MainActivity.class.getName(), shadowOf(touched).getNextStartedActivity().getComponent().getClassName());

        // No one has signed in during this test, so MainActivity starts LoginActivity for a result
        // as it is set up.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowActivity.IntentForResult login = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
    }

    @Test
    public void markersLoadedBeforeTheMapIsReadyShowOnceItIs() throws Exception {
        // The package is imported before the activity starts, so the mappings query has rows to
        // return.
        importEnabledPackage();
        shadowOf((Application) TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        Thread.sleep(500); // the mappings query ends while there is no map yet
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf((Application) TestSupport.app()).grantPermissions(request.requestedPermissions);
        // Answering the request by hand, after the query has finished, is what lets the map come
        // up only now, so the test proves the loaded markers are kept until the map exists.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        map = mapOf(main);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AREA, 14));
        // At zoom 14 the three mappings show as three separate markers, not as a cluster.
        settle(() -> map.getMarkers().size() == 3);
    }

    @Test
    public void mappingsOfEnabledPackagesShowColouredByStatusAndClustered() throws Exception {
        importEnabledPackage();
        openMain();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AREA, 10));
        // At zoom 10 the three mappings, all within 1.5 km, fold into a single cluster marker, so
        // neither status colour is on the map.
        settle(() -> map.getMarkers().size() == 1 && count(R.drawable.orange_lite) + count(R.drawable.red) == 0);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AREA, 14));
        // At zoom 14 they split apart: the two status-1 mappings are orange_lite and the status-2
        // one is red, whether reviewed or not.
        settle(() -> map.getMarkers().size() == 3 && count(R.drawable.orange_lite) == 2 && count(R.drawable.red) == 1);
    }

    @Test
    public void aMarkersInfoWindowButtonsOpenTheMappingAndARevisit() throws Exception {
        importEnabledPackage();
        openMain();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AREA, 14));
        // Clustering renders asynchronously, so the Kudzu marker is waited for instead of being
        // looked up at once.
        settle(() -> markerAt(KUDZU) != null);

        Marker kudzu = markerAt(KUDZU);
        tapMarker(kudzu);
        settle(kudzu::isInfoWindowShown);
        // The info window title is "#", the object id, a space, a line break and then the common
        // name.
        assertEquals("#7000101 \nKudzu", text(map.getInfoWindowView(), R.id.commonName));
        // Opening the info window also draws the mapping's shape as one polygon.
        assertEquals(1, map.getPolygons().size()); // the mapping's shape

        press(kudzu, R.id.detail_button);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MappingViewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail button starts MappingViewActivity with the tapped mapping under the "mapping"
        // extra.
        assertEquals(7000101, (int) ((Mapping) detail.getParcelableExtra("mapping")).getObjectId());

        press(kudzu, R.id.revisit_button);
        Intent revisit = shadowOf(main).getNextStartedActivity();
        assertEquals(RevisitFormActivity.class.getName(), revisit.getComponent().getClassName());
        // The revisit button starts RevisitFormActivity with a PendingRevisit for the same object
        // id under "revisit".
        assertEquals(7000101, (int) ((PendingRevisit) revisit.getParcelableExtra("revisit")).getObjectId());
    }

    @Test
    public void aSmallClusterOpensItsList() throws Exception {
        importEnabledPackage();
        openMain();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AREA, 10));
        settle(() -> map.getMarkers().size() == 1);

        // Tapping the lone cluster marker at zoom 10 opens its list instead of zooming in.
        tapMarker(map.getMarkers().get(0));
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ClusterItemsActivity.class.getName(), list.getComponent().getClassName());
        // All three mappings of the cluster are passed in the "mappings" extra.
        assertEquals(3, list.getParcelableArrayListExtra("mappings").size());
    }

    @Test
    public void pendingItemsProjectSitesAndMonitoringLocationsShow() throws Exception {
        importEnabledPackage();
        // One pending mapping, shown as the single white marker.
        data.getDb().persist(PendingMapping.newInstance(account).setLatitude(35.60).setLongitude(-83.50));
        // A pending revisit of mapping 7000102, the reviewed honeysuckle.
        data.getDb().persist(PendingRevisit.newInstance(account, data.getMappingByObjectId(7000102)));
        data.getDb().persist(Site.newInstance(account, 8001).setSiteName("Plot 9").setLatitude(35.605).setLongitude(-83.507));
        SharedPrefs.getInstance(TestSupport.app()).put("projects_visible", true);
        // An enabled site group, 7001, and below it a location, 7101, with its own coordinates;
        // only the child carries a position.
        data.getDb().persist(new MonitoringLocation().setSiteId(7001).setIsSiteGroup(true).setIsEnabled(true).setUserId(account.id));
        data.getDb().persist(new MonitoringLocation().setSiteId(7101).setParentId(7001).setIsSiteGroup(false).setUserId(account.id)
                .setLatitude(35.6012).setLongitude(-83.5064));
        openMain();

        // Each of the four kinds of item shows as exactly one marker with its own drawable.
        settle(() -> count(R.drawable.white) == 1 && count(R.drawable.gray) == 1
                && count(R.drawable.white_camera) == 1 && count(R.drawable.monitoringzone) == 1);
        assertEquals(new LatLng(35.5988, -83.4977), markerWith(R.drawable.gray).getPosition());
        // The monitoring location's marker carries its site id, 7101, as its snippet text.
        assertEquals("7101", markerWith(R.drawable.monitoringzone).getSnippet());
    }

    @Test
    public void mapPackageTilesKmlLayersAndMbtilesShow() throws Exception {
        TestSupport.signIn();
        File downloads = TestSupport.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // One tile file laid out as zoom/x/y (12, 1097, 1612); MapTileProvider must serve its
        // bytes back for those coordinates.
        File tile = new File(downloads, "map/1/12/1097/1612.png");
        tile.getParentFile().mkdirs();
        Files.write(tile.toPath(), new byte[]{1, 2, 3});
        SharedPrefs.getInstance(TestSupport.app()).put("map_package", 201);
        addKml(downloads);
        // A KML row that is enabled although its file was never written.
        data.getDb().persist(new KMLDb().setName("Lost").setDownloadPath(new File(downloads, "kml/lost.kml").getPath()).setIsEnabled(true));
        // One tile at zoom 13, column 2196, TMS row 4995: y 3196 on the map.
        File mbtiles = new File(downloads, "mbtiles/trails.mbtiles");
        mbtiles.getParentFile().mkdirs();
        // try-with-resources closes the database before the activity opens the same file.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mbtiles, null)) {
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
            ContentValues row = new ContentValues();
            row.put("zoom_level", 13);
            row.put("tile_column", 2196);
            row.put("tile_row", 4995);
            row.put("tile_data", new byte[]{9, 8});
            db.insert("tiles", null, row);
        }
        // Enabling the row is what makes the activity add this file as a tile overlay.
        data.getDb().persist(new MBTiles().setPackageId(301).setDownloadPath(mbtiles.getPath()).setIsEnabled(true));
        openMain();

        // Waits until both tile overlays and the KML polygon are on the map, since all three load
        // asynchronously.
        settle(() -> overlay(MapTileProvider.class) != null && overlay(MapBoxOfflineTileProvider.class) != null && !map.getPolygons().isEmpty());
        assertArrayEquals(new byte[]{1, 2, 3}, overlay(MapTileProvider.class).getTileProvider().getTile(1097, 1612, 12).data);
        TileOverlay roads = overlay(MapBoxOfflineTileProvider.class);
        // The MBTiles overlay is drawn at z-index -1.
        assertEquals(-1, roads.getZIndex(), 0);
        // Asking for y 3196 at zoom 13 reads TMS row 8191 - 3196 = 4995, the row that was stored.
        assertArrayEquals(new byte[]{9, 8}, roads.getTileProvider().getTile(2196, 3196, 13).data);
        // Asking for y 4995 reads row 8191 - 4995 = 3196, which is empty, so the provider answers
        // with the -1 by -1 empty tile.
        assertEquals(-1, roads.getTileProvider().getTile(2196, 4995, 13).width); // no tile there
        // An enabled KML whose file is gone is switched off.
        assertFalse(data.getDb().fetchByCriterion(KMLDb.class, KMLDb.NAME.eq("Lost")).isEnabled());
    }

    @Test
    public void searchFindsAnObjectIdOrAKmlName() throws Exception {
        importEnabledPackage();
        addKml(TestSupport.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        openMain();
        // The KML polygon is waited for, so the KML search runs with its layer already loaded.
        settle(() -> !map.getPolygons().isEmpty());
        MenuBuilder menu = new MenuBuilder(main);
        // The options menu is built by hand so the search view can be reached through it.
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        search.setQuery("7000103", true);
        // An object id moves the camera to that mapping's coordinates at zoom 18.
        assertEquals(new LatLng(35.6043, -83.5031), map.getCameraPosition().target);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        // A KML name matches regardless of case and moves the camera to the row's stored latitude
        // and longitude, not to the drawn polygon.
        search.setQuery("survey AREA", true);
        assertEquals(new LatLng(35.59, -83.52), map.getCameraPosition().target);
        search.setQuery("7999999", true);
        // An id that matches nothing raises a toast and leaves the camera where it is.
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legendRefreshAndDrawerButtonsAct() throws Exception {
        importEnabledPackage();
        openMain();

        assertTrue(shadowOf(main).clickMenuItem(R.id.map_info));
        AlertDialog legend = (AlertDialog) ShadowDialog.getLatestDialog();
        // The map_info item opens the legend dialog, which includes the pending revisit entry.
        assertTrue(legend.isShowing() && hasText(legend.getWindow().getDecorView(), main.getString(R.string.legend_pending_revisit)));

        // Added after the map has loaded, so only the refresh below can bring it onto the map.
        data.getDb().persist(PendingMapping.newInstance(account).setLatitude(35.61).setLongitude(-83.49));
        assertTrue(shadowOf(main).clickMenuItem(R.id.map_refresh));
        settle(() -> count(R.drawable.white) == 1);

        // The dbutton item opens the left navigation drawer, which slides open over time.
        assertTrue(shadowOf(main).clickMenuItem(R.id.dbutton));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        settle(() -> {
            drawer.computeScroll(); // a frame of the drawer's slide, as drawing would run it
            return drawer.isDrawerOpen(main.findViewById(R.id.left_nav_view));
        });
    }

    @Test
    public void walkingAPolygonRecordsGpsFixesIntoTheForm() throws Exception {
        account = TestSupport.signIn();
        openMain();
        // fab5 shows the walk controls; walk_polygon_start then begins recording GPS fixes.
        main.findViewById(R.id.fab5).performClick();
        main.findViewById(R.id.walk_polygon_start).performClick();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // About 90 m by 111 m: 2.47 acres.
        double[][] walk = {{35.600, -83.500}, {35.600, -83.499}, {35.601, -83.499}, {35.601, -83.500}};
        // Each fix is stamped 2 s after the previous one, in step with the looper advanced below.
        long time = System.currentTimeMillis();
        for (double[] point : walk) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(point[0]);
            fix.setLongitude(point[1]);
            fix.setAccuracy(5);
            fix.setTime(time += 2000);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); // fixes 2 s apart: above the 1 s interval
            shadowOf(locations).simulateLocation(fix);
            // The looper moves on 2 s per fix so each fix is delivered before the next one
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        Locale.setDefault(Locale.GERMANY);   // a decimal comma must not reach the WKT
        try {
            main.findViewById(R.id.walk_polygon_done).performClick();
        } finally {
            // The default locale is restored even if the click throws, so later tests still run
            // under US.
            Locale.setDefault(Locale.US);
        }

        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(MappingFormActivity.class.getName(), form.getComponent().getClassName());
        PendingMapping mapping = form.getParcelableExtra("mapping");
        // The WKT lists longitude before latitude with dots as decimal separators and repeats the
        // first corner to close the ring.
        assertEquals("POLYGON ((-83.5 35.6, -83.499 35.6, -83.499 35.601, -83.5 35.601, -83.5 35.6))", mapping.getWkt());
        // The area is a plain decimal string in acres, about 90 m × 111 m ≈ 10,000 m² / 4,046.86 ≈
        // 2.47, allowed to be off by 0.05.
        assertEquals(2.47, Double.parseDouble(mapping.getAmount()), 0.05);
    }

    // ---- helpers ----

    private void importEnabledPackage() throws Exception {
        // Signs in, imports package 101 and then enables it, creating the package row if the
        // import stored none.
        account = TestSupport.signIn();
        TestSupport.importDataPackage(101);
        DataPackage stored = data.getDb().fetchByCriterion(DataPackage.class, DataPackage.PACKAGE_ID.eq(101));
        data.getDb().persist((stored == null ? new DataPackage().setPackageId(101) : stored).setIsEnabled(true));
    }

    /** A KML file with one polygon, enabled as "Survey area". */
    private void addKml(File downloads) throws Exception {
        File kml = new File(downloads, "kml/survey.kml");
        kml.getParentFile().mkdirs();
        // The ring has three distinct corners and closes on its first one.
        Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Plot</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
                + "-83.53,35.58,0 -83.51,35.58,0 -83.51,35.60,0 -83.53,35.58,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
        // The row's latitude and longitude, not the polygon's corners, are where the search for
        // this KML moves the camera.
        data.getDb().persist(new KMLDb().setKmlId(401).setName("Survey area").setDownloadPath(kml.getPath())
                .setLatitude(35.59).setLongitude(-83.52).setIsEnabled(true));
    }

    private void openMain() {
        // setup runs create, start and resume, so the map fragment exists before mapOf looks it
        // up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        map = mapOf(main);
        // addClustering hides the progress when the map holds what populateMap loaded.
        settle(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /** Waits while the clock moves on, so the cluster renderer's animations end. */
    private static void settle(BooleanSupplier condition) {
        // Each poll moves the main looper on 100 ms before checking, so scheduled work and
        // animations progress between checks.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private int count(int drawable) {
        // A descriptor built from the same resource is compared with each marker's icon through
        // equals, so this counts markers drawn with that drawable.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(drawable);
        return (int) map.getMarkers().stream().filter(m -> icon.equals(m.getIcon())).count();
    }

    private Marker markerWith(int drawable) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(drawable);
        return map.getMarkers().stream().filter(m -> icon.equals(m.getIcon())).findFirst().orElse(null);
    }

    private Marker markerAt(LatLng position) {
        // Uses exact LatLng equality, so only a marker at the very same coordinates is found;
        // otherwise null.
        return map.getMarkers().stream().filter(m -> position.equals(m.getPosition())).findFirst().orElse(null);
    }

    private TileOverlay overlay(Class<?> provider) {
        // Returns the first tile overlay whose provider is an instance of the given class, or null
        // if there is none.
        return map.getTileOverlays().stream().filter(o -> provider.isInstance(o.getTileProvider())).findFirst().orElse(null);
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart, which makes a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // An info window button confirms its click 150 ms after the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A tap on the map's view just above the marker's position (the marker stands on it). */
    private void tapMarker(Marker marker) {
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        // Tapping 10 px above the point hits the marker image, which sits above its anchor.
        touch(main.findViewById(R.id.map_container), p.x, p.y - 10);
    }

    /** A tap on a button of the open info window, where MapWrapper places it over the marker. */
    private void press(Marker marker, int buttonId) {
        View window = map.getInfoWindowView();
        View button = window.findViewById(buttonId);
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        // Adds each view's offset up to the info window root to get the button centre inside the
        // window.
        for (View v = button; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        // The window is centred horizontally on the marker with its bottom edge 59 dp above the
        // marker's point, so the tap goes to the window's left plus x and its top plus y.
        touch(main.findViewById(R.id.map_container), p.x - window.getWidth() / 2f + x,
                p.y - window.getHeight() - MainActivity.getPixelsFromDp(main, 59) + y);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View view, String text) {
        // contentEquals also matches styled text, where the CharSequence is not a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Searches child views depth first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
