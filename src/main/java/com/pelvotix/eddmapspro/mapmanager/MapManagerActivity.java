/*
 * Hosts MapPackagesFragment in a fragment container and marks the map manager entry in the
 * navigation drawer.
 */
package com.pelvotix.eddmapspro.mapmanager;

import android.os.Bundle;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;

/**
 * An activity displaying the map manager.
 */
public class MapManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // After recreation, the fragment manager restores the existing fragment, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MapPackagesFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Tells the base activity which drawer item to highlight.
        return R.id.nav_map_manager;
    }
}
