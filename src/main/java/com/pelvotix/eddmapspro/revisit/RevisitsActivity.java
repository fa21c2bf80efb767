/*
 * Hosts a RevisitsFragment that lists the revisits of one mapping supplied by the launching
 * intent. newIntent stores the mapping as a parcelable extra, and onCreate reads it back under the
 * same key.
 */
package com.pelvotix.eddmapspro.revisit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.model.Mapping;

import icepick.State;

public class RevisitsActivity extends BaseActivity {
    private static final String EXTRA_MAPPING = "mapping";

    public static Intent newIntent(Context context, Mapping mapping) {
        Intent intent = new Intent(context, RevisitsActivity.class);
        intent.putExtra(EXTRA_MAPPING, mapping);
        return intent;
    }

    @State
    Mapping mapping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisits);

        // The fragment is only added on a fresh start, because after recreation the fragment
        // manager already restores the existing one.
        if (savedInstanceState == null) {
            mapping = getIntent().getParcelableExtra(EXTRA_MAPPING);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, RevisitsFragment.newInstance(mapping))
                    .commit();
        }
    }
}
