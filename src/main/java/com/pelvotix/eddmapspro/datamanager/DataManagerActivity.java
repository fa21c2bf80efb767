/*
 * Screen for managing data packages, shown under the app's navigation drawer. On first creation it
 * places a DataPackagesFragment in the container and marks the data manager drawer item as its
 * own.
 */
package com.pelvotix.eddmapspro.datamanager;

import android.os.Bundle;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;

public class DataManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // A restored activity already has the fragment back from saved state, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DataPackagesFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_data_manager;
    }

}
