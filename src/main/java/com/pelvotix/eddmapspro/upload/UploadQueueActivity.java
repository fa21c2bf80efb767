package com.pelvotix.eddmapspro.upload;

import android.os.Bundle;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;

/**
 * Holds the upload queue; started from the drawer and from the daily reminder notification.
 */
public class UploadQueueActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // Only on a first start: the fragment is retained and restored by the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new UploadQueueFragment())
                    .commit();
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_upload_queue;
    }
}
