/*
 * Robolectric tests for the offline content screens: data packages, custom packages, map packages,
 * KML files and MBTiles. They cover listing from the test server and falling back to stored rows,
 * downloading through the shadowed download manager, importing or extracting, showing the result
 * on the main map, refresh, cancel and delete, and refusals when there is no network or the server
 * fails. Downloads are driven by hand: a row click queues a download manager request, then the
 * tests call TestSupport.completeDownloads and runStartedServices in that order and wait for the
 * row's status text. Rows are reached by adapter position after forcing a fixed-size layout of the
 * list.
 */
package com.pelvotix.eddmapspro.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.customdatamanager.CustomPackagesActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.data.model.MBTiles;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.Revisit;
import com.pelvotix.eddmapspro.datamanager.DataManagerActivity;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.kml.KMLActivity;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.mapmanager.MapManagerActivity;
import com.pelvotix.eddmapspro.mapmanager.MapManagerService;
import com.pelvotix.eddmapspro.mbtiles.MBTilesActivity;
import com.pelvotix.eddmapspro.util.MapTileProvider;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Data, custom and map packages, KML files and MBTiles, from their screens to the map. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {
    /**
     * The app component's data object, used to read package records and count imported mappings
     * and revisits.
     */
    private Data data;
    /**
     * Kept so tests can fail endpoints, stop the server or read what it received.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn();
        data = App.appComponent(TestSupport.app()).dao();
        // The device's free space, read by the size checks before map, KML and MBTiles downloads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void tearDown() {
        // Closes the screens opened through TestSupport.open, so one test's screens do not carry
        // over into the next.
        TestSupport.closeScreens();
    }

    @Test
    public void everyListLoadsAndFallsBackToWhatIsStoredWhenTheServerFails() throws Exception {
        List<Class<? extends Activity>> types = List.of(DataManagerActivity.class, CustomPackagesActivity.class,
                MapManagerActivity.class, KMLActivity.class, MBTilesActivity.class);
        // Expected rows paired by index with the screen types: two data packages and one row on
        // each other screen.
        int[] expected = {2, 1, 1, 1, 1};
        List<Activity> online = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            Activity screen = open(types.get(i));
            int n = expected[i];
            TestSupport.waitFor(() -> count(screen) == n);
            online.add(screen);
        }
        // Names from the first pass are kept to compare with what the offline pass shows.
        assertEquals("Smoky Ridge invasive plants", text(online.get(0), 1, R.id.name));
        assertEquals("Survey area boundary", text(online.get(3), 0, R.id.name));

        // An error status for the KML and MBTiles lists keeps what is stored as well.
        server.fail("/phone/eddmapspro/eddmapspro.cfc", 500);
        server.fail("/phone/eddmapspro/maptiles.cfm", 500);
        for (int i = 3; i < types.size(); i++) {
            Activity screen = open(types.get(i));
            TestSupport.waitFor(() -> spinner(screen).getVisibility() != View.VISIBLE);
            assertEquals(1, count(screen));
        }

        // With the server down, every screen must show the same count and first name as it did
        // online.
        server.stop();

        for (int i = 0; i < types.size(); i++) {
            Activity screen = open(types.get(i));
            int n = expected[i];
            TestSupport.waitFor(() -> count(screen) == n && spinner(screen).getVisibility() != View.VISIBLE);
            assertEquals(text(online.get(i), 0, R.id.name), text(screen, 0, R.id.name));
        }
        // The menu's refresh reloads from what is stored as well.
        Activity dataScreen = online.get(0);
        shadowOf(dataScreen).clickMenuItem(R.id.refresh);
        // Refresh shows the spinner at once and hides it when reloading from storage is done.
        assertEquals(View.VISIBLE, spinner(dataScreen).getVisibility());
        TestSupport.waitFor(() -> spinner(dataScreen).getVisibility() == View.GONE);
        assertEquals(2, count(dataScreen));
    }

    @Test
    public void dataPackageIsPreparedDownloadedImportedEnabledAndShownOnTheMap() throws Exception {
        Activity screen = open(DataManagerActivity.class);
        TestSupport.waitFor(() -> count(screen) == 2);

        // Position 1 on the data screen is package 101; position 0 is package 102.
        importPackage(screen, 1);

        int mappings = rows(Mapping.class, Mapping.PACKAGE_ID.eq(101));
        int revisits = rows(Revisit.class, Revisit.PACKAGE_ID.eq(101));
        assertTrue(mappings > 0);
        // The row's count line uses the same totals as the database rows for the package.
        assertTrue(text(screen, 1, R.id.count).startsWith("Mappings: " + mappings + ", Revisits: " + revisits));
        // Importing asks the server to prepare the package exactly once.
        assertEquals(1, server.received("preparations").size());

        // Ticking the row's checkbox marks the stored package as enabled, which the main map
        // reads.
        click(screen, 1, R.id.checkbox);
        assertTrue(data.getDb().fetchByCriterion(DataPackage.class, DataPackage.PACKAGE_ID.eq(101)).isEnabled());

        GoogleMap map = mainMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6, -83.505), 14)); // the user looks there
        // settle, not a plain wait, because markers appear only after the cluster renderer's
        // delayed messages run.
        settle(() -> !map.getMarkers().isEmpty());
    }

    @Test
    public void dataPackageRefreshCancelAndDeleteAct() throws Exception {
        Activity screen = open(DataManagerActivity.class);
        TestSupport.waitFor(() -> count(screen) == 2);
        importPackage(screen, 1);
        // The path is read before refresh so the delete step can check that the file is gone.
        File file = new File(stored(101).getDownloadPath());

        // Refresh: the stored copy goes and the package is prepared and imported again.
        click(screen, 1, R.id.refresh);
        // Requests accumulate in the shadow, so a second request means refresh started a new
        // download; stored mappings are already gone at that point.
        TestSupport.waitFor(() -> requests() == 2);
        assertEquals(0, rows(Mapping.class, Mapping.PACKAGE_ID.eq(101)));
        TestSupport.completeDownloads();
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> "Available".equals(text(screen, 1, R.id.status)));
        assertTrue(rows(Mapping.class, Mapping.PACKAGE_ID.eq(101)) > 0);

        // Delete: file, records and counts go; the row can be downloaded again.
        click(screen, 1, R.id.delete);
        assertFalse(file.exists());
        assertEquals(0, rows(Mapping.class, Mapping.PACKAGE_ID.eq(101)));
        // Status 0 is the value the never-downloaded row, 102, also returns to after cancel, and
        // its download button shows again.
        assertEquals(0, (int) stored(101).getStatus());
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.download).getVisibility());

        // Cancel: a running download is removed from the download manager.
        click(screen, 0, R.id.download);
        TestSupport.waitFor(() -> "Downloading...".equals(text(screen, 0, R.id.status)));
        long id = stored(102).getDownloadId();
        click(screen, 0, R.id.cancel);
        // Cancel removes the request from the download manager, so its id no longer resolves.
        assertNull(shadowOf(downloadManager()).getRequest(id));
        assertEquals(0, (int) stored(102).getStatus());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.download).getVisibility());
    }

    @Test
    public void truncatedDataPackageFileIsNotImported() throws Exception {
        Activity screen = open(DataManagerActivity.class);
        TestSupport.waitFor(() -> count(screen) == 2);
        click(screen, 1, R.id.download);
        TestSupport.waitFor(() -> requests() == 1);
        TestSupport.completeDownloads();
        File file = new File(stored(101).getDownloadPath());
        // Only the first 40 bytes are kept before the import runs; the row stops at "Downloaded"
        // (status 2) and nothing is imported.
        Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 40));
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> "Downloaded".equals(text(screen, 1, R.id.status)));
        assertEquals(2, (int) stored(101).getStatus());
        assertEquals(0, rows(Mapping.class, Mapping.PACKAGE_ID.eq(101)));
    }

    @Test
    public void customPackageIsImportedShownOnTheMapAndDeleted() throws Exception {
        Activity screen = open(CustomPackagesActivity.class);
        TestSupport.waitFor(() -> count(screen) == 1);

        // The custom packages screen has one row, package 901.
        importPackage(screen, 0);
        int mappings = rows(Mapping.class, Mapping.PACKAGE_ID.eq(901));
        assertTrue(mappings > 0);
        assertTrue(text(screen, 0, R.id.count).startsWith("Mappings: " + mappings + ", "));
        click(screen, 0, R.id.checkbox);

        GoogleMap map = mainMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6, -83.505), 14)); // the user looks there
        settle(() -> !map.getMarkers().isEmpty());

        click(screen, 0, R.id.delete);
        assertEquals(0, rows(Mapping.class, Mapping.PACKAGE_ID.eq(901)));
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.download).getVisibility());
    }

    @Test
    public void mapPackageIsDownloadedExtractedShownAsTilesAndDeleted() throws Exception {
        FragmentActivity screen = open(MapManagerActivity.class);
        TestSupport.waitFor(() -> count(screen) == 1);

        click(screen, 0, R.id.download);
        TestSupport.waitFor(() -> requests() == 1);
        TestSupport.completeDownloads();
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> text(screen, 0, R.id.status).endsWith("Available"));
        // After extraction, map/201.txt lists the tile files, one path per line, each containing
        // "map/1/z/x/y.png".
        List<String> tiles = Files.readAllLines(new File(downloads(), "map/201.txt").toPath());
        assertFalse(tiles.isEmpty());

        row(screen, 0).findViewById(R.id.item).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 in the long-press options shows the package on the map, recorded as map_package
        // 201 in shared preferences.
        options.getListView().performItemClick(null, 0, 0); // Show on map
        TestSupport.waitFor(() -> SharedPrefs.getInstance(TestSupport.app()).get("map_package", 0) == 201);

        // The text after "map/1/" has ".png" removed and is split into zoom, x and y; e.g.
        // "12/1100/1600" gives zoom 12, x 1100, y 1600, passed to getTile as (x, y, zoom).
        String[] zxy = tiles.get(0).substring(tiles.get(0).indexOf("map/1/") + 6).replace(".png", "").split("/");
        GoogleMap map = mainMap();
        TestSupport.waitFor(() -> overlay(map, MapTileProvider.class) != null);
        TileProvider provider = overlay(map, MapTileProvider.class).getTileProvider();
        assertTile(provider.getTile(Integer.parseInt(zxy[1]), Integer.parseInt(zxy[2]), Integer.parseInt(zxy[0])));

        click(screen, 0, R.id.delete);
        // Delete removes the tile files and resets map_package to 0.
        assertFalse(new File(tiles.get(0)).exists());
        TestSupport.waitFor(() -> SharedPrefs.getInstance(TestSupport.app()).get("map_package", 0) == 0);
    }

    @Test
    public void kmlFileIsDownloadedEnabledDrawnAndGoToMovesTheMap() throws Exception {
        Activity screen = open(KMLActivity.class);
        TestSupport.waitFor(() -> count(screen) == 1);

        click(screen, 0, R.id.download);
        TestSupport.waitFor(() -> requests() == 1);
        TestSupport.completeDownloads();
        // The downloaded KML lands under the downloads folder's kml directory, and the go-to
        // button appears.
        assertTrue(new File(downloads(), "kml/survey_area.kml").exists());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.go_to).getVisibility());

        click(screen, 0, R.id.checkbox);
        // go_to closes the list; the main map then draws the file and centres on it.
        click(screen, 0, R.id.go_to);
        assertTrue(screen.isFinishing());

        GoogleMap map = mainMap();
        TestSupport.waitFor(() -> !map.getPolygons().isEmpty() || !map.getPolylines().isEmpty());
        assertEquals(35.6, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-83.505, map.getCameraPosition().target.longitude, 1e-6);
        // The stored go-to flag is false once the map has moved there.
        assertFalse(data.getDb().fetchByCriterion(KMLDb.class, KMLDb.KML_ID.eq(401)).isGoTo());
    }

    @Test
    public void mbtilesFileIsDownloadedEnabledAndShown() throws Exception {
        Activity screen = open(MBTilesActivity.class);
        TestSupport.waitFor(() -> count(screen) == 1);

        click(screen, 0, R.id.download);
        TestSupport.waitFor(() -> requests() == 1);
        TestSupport.completeDownloads();
        assertTrue(text(screen, 0, R.id.size).endsWith("Downloaded"));
        assertTrue(new File(downloads(), "mbtiles/smoky_ridge_trails.mbtiles").exists());

        click(screen, 0, R.id.checkbox);
        assertTrue(data.getDb().fetchByCriterion(MBTiles.class, MBTiles.PACKAGE_ID.eq(301)).isEnabled());

        GoogleMap map = mainMap();
        // The MBTiles overlay is the tile overlay with z-index -1.
        TestSupport.waitFor(() -> map.getTileOverlays().stream().anyMatch(o -> o.getZIndex() == -1));
        TileProvider provider = map.getTileOverlays().stream().filter(o -> o.getZIndex() == -1).findFirst().get().getTileProvider();
        // The tile over the overlay's centre (35.6, -83.505) at zoom 13.
        int x = (int) Math.floor((-83.505 + 180) / 360 * 8192);
        double lat = Math.toRadians(35.6);
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * 8192);
        assertTile(provider.getTile(x, y, 13));
    }

    @Test
    public void withoutNetworkADownloadIsRefusedWithTheMessage() throws Exception {
        Activity dataScreen = open(DataManagerActivity.class);
        Activity kmlScreen = open(KMLActivity.class);
        TestSupport.waitFor(() -> count(dataScreen) == 2 && count(kmlScreen) == 1);
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so both screens must refuse before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String message = TestSupport.app().getString(R.string.toast_network_message);

        click(dataScreen, 1, R.id.download);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // The refusal comes before any dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        // Reset so the KML check cannot pass on the data screen's toast.
        ShadowToast.reset();

        click(kmlScreen, 0, R.id.download);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Neither refusal queued a download.
        assertEquals(0, requests());
    }

    @Test
    public void packageTheServerCannotPrepareShowsAnError() throws Exception {
        Activity screen = open(DataManagerActivity.class);
        TestSupport.waitFor(() -> count(screen) == 2);
        // Stopped after the list has loaded, so the prepare call made by the download click fails.
        server.stop();

        click(screen, 1, R.id.download);
        TestSupport.waitFor(() -> "Error occurred. Try again later!".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog opened for the download is closed again after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, requests());
    }

    @Test
    public void failedDownloadPutsTheRowBackWithoutExtracting() throws Exception {
        Activity screen = open(MapManagerActivity.class);
        TestSupport.waitFor(() -> count(screen) == 1);
        click(screen, 0, R.id.download);
        TestSupport.waitFor(() -> requests() == 1);

        // The system reports the download as failed.
        shadowOf(shadowOf(downloadManager()).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        TestSupport.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        TestSupport.waitFor(() -> row(screen, 0).findViewById(R.id.download).getVisibility() == View.VISIBLE);

        assertEquals(TestSupport.app().getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        // No extras remain stored for the failed download id.
        assertNull(Downloader.getExtras(TestSupport.app(), 0));
        Intent started;
        // Drains every started service and checks that none is the map extraction service.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertNotEquals(MapManagerService.class.getName(), started.getComponent().getClassName());
        }
    }

    // ---- helpers ----

    private <T extends Activity> T open(Class<T> type) {
        // Opens the screen through TestSupport so tearDown can close it.
        return TestSupport.<T>open(new Intent(TestSupport.app(), type)).get();
    }

    /** Downloads the package of a row as the user and the system do, until it is imported. */
    private void importPackage(Activity screen, int position) throws Exception {
        // Counts requests first, so the wait works even when earlier downloads in the test already
        // added requests.
        int before = requests();
        click(screen, position, R.id.download);
        TestSupport.waitFor(() -> requests() > before);
        TestSupport.completeDownloads();
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> "Available".equals(text(screen, position, R.id.status)));
    }

    /** The main map as MainActivity shows it. */
    private GoogleMap mainMap() {
        // MainActivity is given location permissions before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return TestSupport.mapOf(open(MainActivity.class));
    }

    private static void assertTile(Tile tile) {
        // A usable tile has bytes; null and NO_TILE both fail.
        assertTrue(tile != null && tile != TileProvider.NO_TILE && tile.data.length > 0);
    }

    /** Waits while the map's clock runs on (the cluster renderer works on delayed messages). */
    private static void settle(BooleanSupplier condition) {
        // Each poll advances the main looper by 100 ms before checking, so delayed messages get to
        // run.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static TileOverlay overlay(GoogleMap map, Class<?> provider) {
        return map.getTileOverlays().stream().filter(o -> provider.isInstance(o.getTileProvider())).findFirst().orElse(null);
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // A fixed 1080×1920 measure and layout binds view holders for the visible positions; a
        // position outside that area has no holder and fails with a null pointer.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen's own progress spinner (rows have progress bars of the same id). */
    private static View spinner(Activity screen) {
        // Only direct children of the list's parent are searched, which skips progress bars inside
        // rows that share the id.
        ViewGroup frame = (ViewGroup) screen.findViewById(R.id.recycler).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getId() == R.id.progress) {
                return frame.getChildAt(i);
            }
        }
        throw new AssertionError("no spinner");
    }

    private static void click(Activity screen, int position, int id) {
        row(screen, position).findViewById(id).performClick();
    }

    private static String text(Activity screen, int position, int id) {
        return String.valueOf(((TextView) row(screen, position).findViewById(id)).getText());
    }

    private static int count(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    private DataPackage stored(int packageId) {
        return data.getDb().fetchByCriterion(DataPackage.class, DataPackage.PACKAGE_ID.eq(packageId));
    }

    private int rows(Class<? extends com.yahoo.squidb.data.TableModel> type, Criterion where) {
        // Counts rows matching the criterion; try-with-resources closes the cursor.
        try (com.yahoo.squidb.data.SquidCursor<?> cursor = data.getDb().query(type, Query.select().where(where))) {
            return cursor.getCount();
        }
    }

    private static DownloadManager downloadManager() {
        return (DownloadManager) TestSupport.app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static int requests() {
        // The shadow's count of all requests queued during the test.
        return shadowOf(downloadManager()).getRequestCount();
    }

    private static File downloads() {
        // App-specific external Downloads folder where the downloaded KML, MBTiles and map files
        // are checked for.
        return TestSupport.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }
}
