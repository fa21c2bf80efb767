package com.pelvotix.eddmapspro.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.customdatamanager.CustomPackagesActivity;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.datamanager.DataManagerActivity;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.di.DaggerActivityComponent;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteGroupActivity;
import com.pelvotix.eddmapspro.kml.KMLActivity;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.mapmanager.MapManagerActivity;
import com.pelvotix.eddmapspro.mbtiles.MBTilesActivity;
import com.pelvotix.eddmapspro.monitoring.MonitoringZonesActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.MultipleSpeciesPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesListPickerActivity;
import com.pelvotix.eddmapspro.settings.SettingsActivity;
import com.pelvotix.eddmapspro.upload.UploadQueueActivity;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import icepick.Icepick;

/**
 * Base of every screen: injects the screen through the per-screen component, keeps its @State
 * fields across recreation, and runs the navigation drawer of the screens that have one.
 */
public class BaseActivity extends RxAppCompatActivity {

    @Inject
    SharedPrefs prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityComponent component = DaggerActivityComponent.builder()
                .appComponent(App.appComponent(this))
                .build();
        prefs = component.sharedPrefs();
        inject(component);
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        NavigationView navigationView = findViewById(R.id.left_nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
            if (getSelfNavDrawerItem() != 0) {
                navigationView.setCheckedItem(getSelfNavDrawerItem());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /** Screens that inject more than prefs override this with their own component.inject. */
    protected void inject(ActivityComponent component) {
    }

    /** The drawer item of this screen, or 0 for a screen that is not in the drawer. */
    protected int getSelfNavDrawerItem() {
        return 0;
    }

    protected void showTitle(boolean show) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(show);
        }
    }

    /** Starts the screen of a drawer item and closes the drawer. */
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        int id = item.getItemId();
        if (id == getSelfNavDrawerItem()) {
            return true;
        }
        if (id == R.id.nav_state_species_filter) {
            pickStateThenFilter();
            return true;
        }
        if (id == R.id.nav_species_filter) {
            // The picker edits the current selection, which it reads from the extra.
            startActivity(MultipleSpeciesPickerActivity.newIntent(this, getSharedPreferences("SPECIES", Context.MODE_PRIVATE)
                    .getStringSet("filter_species", new HashSet<>())));
            return true;
        }
        Class<?> screen = screenOf(id);
        if (screen == null) {
            return false;
        }
        Intent intent = new Intent(this, screen);
        if (screen == MainActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        return true;
    }

    @Nullable
    private static Class<?> screenOf(int id) {
        if (id == R.id.nav_map) return MainActivity.class;
        if (id == R.id.nav_data_manager) return DataManagerActivity.class;
        if (id == R.id.nav_custom_data_manager) return CustomPackagesActivity.class;
        if (id == R.id.nav_map_manager) return MapManagerActivity.class;
        if (id == R.id.nav_kml) return KMLActivity.class;
        if (id == R.id.nav_mbtiles) return MBTilesActivity.class;
        if (id == R.id.nav_monitoring) return MonitoringZonesActivity.class;
        if (id == R.id.nav_image) return ProjectSiteGroupActivity.class;
        if (id == R.id.nav_upload_queue) return UploadQueueActivity.class;
        if (id == R.id.nav_settings) return SettingsActivity.class;
        return null;
    }

    /**
     * The state species filter lists the species of one state: the state is chosen first among
     * those of the downloaded state lists and kept under "STATE"/"state".
     */
    private void pickStateThenFilter() {
        final List<String> states = App.appComponent(this).dao().getStates();
        final String current = getSharedPreferences("STATE", Context.MODE_PRIVATE).getString("state", "");
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_state)
                .setSingleChoiceItems(states.toArray(new String[0]), states.indexOf(current), (dialog, which) -> {
                    getSharedPreferences("STATE", Context.MODE_PRIVATE).edit()
                            .putString("state", states.get(which)).apply();
                    dialog.dismiss();
                    // The picker edits the current selection, which it reads from the extra.
                    startActivity(StateSpeciesListPickerActivity.newIntent(this, getSharedPreferences("SPECIES_STATE", Context.MODE_PRIVATE)
                            .getStringSet("state_filter_species", new HashSet<>())));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
