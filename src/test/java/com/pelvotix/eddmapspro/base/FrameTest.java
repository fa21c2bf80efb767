/*
 * Robolectric tests of the app frame: the map screen's navigation drawer, and how RevisitsActivity
 * keeps its state through recreation. Before any screen is built, each test resets the server data
 * and the process singletons, signs the test user in and grants location permissions. The drawer
 * test taps each item and reads back the one intent that the tap recorded on MainActivity.
 */
package com.pelvotix.eddmapspro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.customdatamanager.CustomPackagesActivity;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.datamanager.DataManagerActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteGroupActivity;
import com.pelvotix.eddmapspro.kml.KMLActivity;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.mapmanager.MapManagerActivity;
import com.pelvotix.eddmapspro.mbtiles.MBTilesActivity;
import com.pelvotix.eddmapspro.monitoring.MonitoringZonesActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.MultipleSpeciesPickerActivity;
import com.pelvotix.eddmapspro.revisit.RevisitsActivity;
import com.pelvotix.eddmapspro.settings.SettingsActivity;
import com.pelvotix.eddmapspro.upload.UploadQueueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

/** The app frame: the drawer of the map screen and the screens' saved state. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Before
    public void setUp() throws Exception {
        // Order matters: server() clears the singletons and the server's data first, and signIn()
        // then posts to that server and stores the new account.
        TestSupport.server();
        TestSupport.signIn();
        shadowOf((Application) TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void eachDrawerItemStartsItsScreen() {
        // LinkedHashMap keeps insertion order, so the items are tapped in the order listed here.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_upload_queue, UploadQueueActivity.class);
        screens.put(R.id.nav_data_manager, DataManagerActivity.class);
        screens.put(R.id.nav_custom_data_manager, CustomPackagesActivity.class);
        screens.put(R.id.nav_map_manager, MapManagerActivity.class);
        screens.put(R.id.nav_kml, KMLActivity.class);
        screens.put(R.id.nav_mbtiles, MBTilesActivity.class);
        screens.put(R.id.nav_monitoring, MonitoringZonesActivity.class);
        screens.put(R.id.nav_image, ProjectSiteGroupActivity.class);
        screens.put(R.id.nav_species_filter, MultipleSpeciesPickerActivity.class);
        screens.put(R.id.nav_settings, SettingsActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.left_nav_view);

        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            // getNextStartedActivity() removes the oldest recorded intent, so each check reads the
            // intent of the tap just made; a tap that started nothing would leave a null intent or
            // read a later one.
            drawer.getMenu().performIdentifierAction(screen.getKey(), 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), started.getComponent().getClassName());
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_map, 0);
        // The map item keeps the user on MainActivity, so no intent is recorded.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The species filter opens on the saved selection.
        main.getSharedPreferences("SPECIES", 0).edit().putStringSet("filter_species", java.util.Set.of("3003")).apply();
        drawer.getMenu().performIdentifierAction(R.id.nav_species_filter, 0);
        // The saved set travels as a JSON array of ids, so the set {"3003"} arrives as ["3003"].
        assertEquals("[\"3003\"]", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void stateFieldsSurviveRecreation() throws Exception {
        Mapping mapping = new Mapping();
        mapping.setObjectId(7000101);
        ActivityController<RevisitsActivity> controller = Robolectric.buildActivity(RevisitsActivity.class,
                RevisitsActivity.newIntent(TestSupport.app(), mapping)).setup();

        // recreate() destroys the activity and builds a new one from its saved state, and
        // controller.get() then returns the new instance, so the private mapping field must have
        // been restored rather than kept.
        controller.recreate();

        java.lang.reflect.Field field = RevisitsActivity.class.getDeclaredField("mapping");
        field.setAccessible(true);
        assertEquals(7000101, (int) ((Mapping) field.get(controller.get())).getObjectId());
    }
}
