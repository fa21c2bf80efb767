/*
 * Tests the two species filters from the navigation drawer through to the map. One picker sorts,
 * searches, selects and saves species ids; the other first asks for a state and then selects
 * species by rank group. Setup helpers upload extra records, download and enable both data
 * packages, and fetch the state list through the real screens. At the end of each test,
 * assertMapShows maps every local record's position to its species id, so the markers on the map
 * can be read back as species.
 */
package com.pelvotix.eddmapspro.filters;

import static com.pelvotix.eddmapspro.TestSupport.find;
import static com.pelvotix.eddmapspro.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.datamanager.DataManagerActivity;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.MultipleSpeciesPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesListPickerActivity;
import com.pelvotix.eddmapspro.settings.SettingsActivity;
import com.pelvotix.eddmapspro.upload.UploadService;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The species filter and the state species filter, from the drawer to the map's markers. */
@RunWith(RobolectricTestRunner.class)
public class SpeciesFiltersTest {
    private Data data;
    private Account account;

    @Before
    public void setUp() throws Exception {
        // The server is started for the app to talk to; this class never reads it.
        TestSupport.server();
        account = TestSupport.signIn();
        data = App.appComponent(TestSupport.app()).dao();
    }

    @Test
    public void speciesFilterListsSearchesSortsSelectsAndFiltersTheMap() throws Exception {
        // two more Kudzu records and one more Tree-of-heaven record on the server give distinct counts
        uploadMappings(3003, 3003, 3005);
        downloadDataPackages();
        Activity picker = startFromDrawer(R.id.nav_species_filter);
        RecyclerView list = picker.findViewById(R.id.list);
        // The adapter fills in the background, so the test waits for all six species.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);

        // The default order is alphabetical by common name.
        assertEquals(Arrays.asList("Chestnut blight", "Emerald ash borer", "Hemlock woolly adelgid", "Japanese honeysuckle",
                "Kudzu", "Tree-of-heaven"), names(list, R.id.text1));
        shadowOf(picker).clickMenuItem(R.id.menu_sort_sn);
        TestSupport.waitFor(() -> "Adelges tsugae".equals(names(list, R.id.text2).get(0)));
        // Sorting by record count puts Kudzu first with 3 and Tree-of-heaven second with 2.
        shadowOf(picker).clickMenuItem(R.id.menu_sort_record);
        TestSupport.waitFor(() -> "Kudzu".equals(names(list, R.id.text1).get(0)));
        assertEquals(Arrays.asList("Records: 3", "Records: 2", "Records: 1"), names(list, R.id.text3).subList(0, 3));
        assertEquals("Tree-of-heaven", names(list, R.id.text1).get(1));
        shadowOf(picker).clickMenuItem(R.id.menu_sort_cn);
        TestSupport.waitFor(() -> "Chestnut blight".equals(names(list, R.id.text1).get(0)));

        // The search narrows the list to matching names, and an empty query brings back all six.
        find(picker.getWindow().getDecorView(), SearchView.class).setQuery("honey", false);
        TestSupport.waitFor(() -> names(list, R.id.text1).equals(List.of("Japanese honeysuckle")));
        find(picker.getWindow().getDecorView(), SearchView.class).setQuery("", false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);

        CheckedTextView selectAll = picker.findViewById(R.id.select_all);
        // Select all works as a toggle: the first click picks all six and the second clears the
        // selection.
        selectAll.performClick();
        assertEquals(6, ((MultipleSpeciesPickerActivity) picker).getSelection().size());
        selectAll.performClick();
        assertTrue(((MultipleSpeciesPickerActivity) picker).getSelection().isEmpty());
        // The common-name order was restored above, so row 0 is Chestnut blight and row 5 is
        // Tree-of-heaven.
        rows(list).get(0).performClick();   // Chestnut blight
        rows(list).get(5).performClick();   // Tree-of-heaven
        shadowOf(picker).clickMenuItem(R.id.action_done);

        assertTrue(picker.isFinishing());
        // The saved ids are 5101 for Chestnut blight and 3005 for Tree-of-heaven, kept as a string
        // set in which order does not matter.
        assertEquals(Set.of("5101", "3005"), picker.getSharedPreferences("SPECIES", Context.MODE_PRIVATE)
                .getStringSet("filter_species", null));
        assertMapShows(3005, 5101);
    }

    @Test
    public void stateSpeciesFilterAsksTheStateThenSelectsByRankAndFiltersTheMap() throws Exception {
        downloadDataPackages();
        // The state dialog lists the states fetched from settings, so they must be refreshed
        // before the drawer item is chosen.
        refreshStateLists();
        BaseActivity drawerHost = Robolectric.buildActivity(DataManagerActivity.class).setup().get();
        drawerHost.onNavigationItemSelected(new RoboMenuItem(R.id.nav_state_species_filter));
        AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, states.getListView().getCount());   // North Carolina, Tennessee
        // Position 1 is Tennessee, which the picker later saves as the state.
        states.getListView().performItemClick(null, 1, 1);
        Intent started = shadowOf(drawerHost).getNextStartedActivity();
        assertEquals(StateSpeciesListPickerActivity.class.getName(), started.getComponent().getClassName());
        StateSpeciesListPickerActivity picker = Robolectric.buildActivity(StateSpeciesListPickerActivity.class, started).setup().get();

        ExpandableListView list = picker.findViewById(R.id.expandableListView);
        // With all groups collapsed, only the rank group titles are rows.
        assertEquals(List.of("Category 1", "Category 2", "Watch List"), names(list, R.id.listTitle));
        list.expandGroup(0);
        // Once expanded, the child species appear under their title; names reads the title view
        // first and the species view otherwise.
        assertEquals(List.of("Category 1", "Kudzu", "Tree-of-heaven", "Category 2", "Watch List"), names(list, R.id.listTitle, R.id.text1));
        ((CheckBox) rows(list).get(0).findViewById(R.id.checkBox)).performClick();
        // Checking a group's box selects every species under it: Kudzu 3003 and Tree-of-heaven
        // 3005.
        assertEquals(Set.of("3003", "3005"), picker.getSelection());
        ((CheckBox) rows(list).get(1).findViewById(R.id.checkbox)).performClick();   // Kudzu off again
        // Unchecking one child drops it from the selection and also clears the group's rank, since
        // the group is no longer fully selected.
        assertEquals(Set.of("3005"), picker.getSelection());
        assertTrue(picker.getRank().isEmpty());
        ((CheckBox) rows(list).get(1).findViewById(R.id.checkbox)).performClick();
        // Checking the child again completes the group, and its rank comes back.
        assertEquals(Set.of("Category 1"), picker.getRank());
        shadowOf(picker).clickMenuItem(R.id.action_done);

        assertTrue(picker.isFinishing());
        assertEquals("Tennessee", picker.getSharedPreferences("STATE", Context.MODE_PRIVATE).getString("state", null));
        assertEquals(Set.of("3003", "3005"), picker.getSharedPreferences("SPECIES_STATE", Context.MODE_PRIVATE)
                .getStringSet("state_filter_species", null));
        assertMapShows(3003, 3005);
    }

    // ---- helpers ----

    /** Records mappings of these species and sends them to the server with the app's upload. */
    private void uploadMappings(int... subIds) throws Exception {
        for (int i = 0; i < subIds.length; i++) {
            // Each record is moved by i/1000 of a degree, so positions are distinct and
            // assertMapShows can key species by position; for example i = 2 gives 35.602, -83.507.
            data.getDb().persist(PendingMapping.newInstance(account).setSubId(subIds[i]).setEradicationStatus(1)
                    .setLatitude(35.600 + i / 1000.0).setLongitude(-83.505 - i / 1000.0).setStatus(1));
        }
        UploadService.startUpload(TestSupport.app());
        TestSupport.runStartedServices();
        // An empty pending list means the service sent every record.
        assertTrue(data.getPendingItems().toBlocking().first().isEmpty());
    }

    /** Downloads and enables every data package through the data manager screen. */
    private void downloadDataPackages() throws Exception {
        ActivityController<DataManagerActivity> manager = Robolectric.buildActivity(DataManagerActivity.class).setup();
        RecyclerView list = manager.get().findViewById(R.id.recycler);
        // The adapter may not be set yet, so the test checks for null before waiting for the two
        // packages.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            rows(list).get(i).findViewById(R.id.download).performClick();
            // A final copy of the loop index for the lambda; the request count rises by one with
            // each package.
            int done = i + 1;
            TestSupport.waitFor(() -> shadowOf((android.app.DownloadManager) TestSupport.app()
                    .getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == done);
            TestSupport.completeDownloads();
            TestSupport.runStartedServices();
            // The checkbox enables a package once its download has been processed.
            rows(list).get(i).findViewById(R.id.checkbox).performClick();
        }
        TestSupport.waitFor(() -> data.getDownloadedDataPackages().size() == 2);
        // Destroys the screen so it does not stay alive into the later steps.
        manager.pause().stop().destroy();
    }

    /** Refreshes the state lists from the settings screen. */
    private void refreshStateLists() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // A click on the state row fetches the state list from the server.
        settings.get().findViewById(R.id.state).performClick();
        TestSupport.waitFor(() -> data.getStates().size() == 2);
        settings.pause().stop().destroy();
    }

    private Activity startFromDrawer(int item) {
        // The data manager screen is used only as a host for the drawer that starts the picker.
        Activity host = Robolectric.buildActivity(DataManagerActivity.class).setup().get();
        ((BaseActivity) host).onNavigationItemSelected(new RoboMenuItem(item));
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MultipleSpeciesPickerActivity.class, started).setup().get();
    }

    /** Opens the map over the records and waits until its markers show exactly these species. */
    private void assertMapShows(Integer... subIds) {
        // Location permissions are granted before MainActivity opens, so its map can set up
        // without a permission request.
        shadowOf((Application) TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = TestSupport.mapOf(main);
        // Centres on the first uploaded record, zoomed in enough to cover the nearby records.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6, -83.505), 14));
        Map<LatLng, Integer> species = new HashMap<>();
        // Reads every local record into a table from position to species id, so each marker can be
        // turned back into a species.
        SquidCursor<Mapping> cursor = data.getDb().query(Mapping.class, Query.select());
        while (cursor.moveToNext()) {
            Mapping mapping = new Mapping(cursor);
            species.put(new LatLng(mapping.getLatitude(), mapping.getLongitude()), mapping.getSubId());
        }
        cursor.close();
        Set<Integer> expected = new TreeSet<>(Arrays.asList(subIds));
        TestSupport.waitFor(() -> {
            // Each poll moves the main thread on 100 ms, so delayed marker updates can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Set<Integer> shown = new TreeSet<>();
            // A marker at a position not in the table adds null, and the sets then cannot be
            // equal.
            for (Marker marker : map.getMarkers()) shown.add(species.get(marker.getPosition()));
            return shown.equals(expected);
        });
    }

    /** The text of the first of these views found in each row. */
    private static List<String> names(ViewGroup list, int... ids) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            for (int id : ids) {
                TextView text = row.findViewById(id);
                // Only the first of the ids found in a row counts; a row with none of them adds
                // nothing.
                if (text != null) {
                    names.add(text.getText().toString());
                    break;
                }
            }
        }
        return names;
    }
}
