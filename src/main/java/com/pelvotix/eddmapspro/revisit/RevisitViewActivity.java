/*
 * Hosts a single RevisitViewFragment for a revisit passed in the launching intent. newIntent packs
 * the revisit as a parcelable extra, and onCreate reads it back and adds the fragment to the
 * container.
 */
package com.pelvotix.eddmapspro.revisit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.model.Revisit;

import icepick.State;

public class RevisitViewActivity extends BaseActivity {
    private static final String TAG = "RevisitViewActivity";

    /**
     * newIntent writes the extra under this key and onCreate reads it back under the same key, so
     * both must use this constant.
     */
    private static final String EXTRA_REVISIT = "revisit";

    public static Intent newIntent(Context context, Revisit revisit) {
        Intent intent = new Intent(context, RevisitViewActivity.class);
        intent.putExtra(EXTRA_REVISIT, revisit);
        return intent;
    }

    @State
    Revisit revisit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisit_view);
        showTitle(false);
        // The fragment is only added when there is no saved state; after recreation the fragment
        // manager restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            revisit = getIntent().getParcelableExtra(EXTRA_REVISIT);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, RevisitViewFragment.newInstance(revisit))
                    .commit();
        }
    }
}
