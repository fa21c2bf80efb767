/*
 * Shows one mapping record by hosting MappingViewFragment in its container. Buttons start a
 * revisit form, open the record on EDDMapS, or show its coordinates in Google Maps, and the
 * options menu opens the record's revisit list. The mapping is read from the intent only on first
 * creation. After recreation the @State field is expected to supply it. Preview mode, passed as an
 * intent extra, hides both the add button and the menu.
 */
package com.pelvotix.eddmapspro.mapping;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.revisit.RevisitsActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import icepick.State;

public class MappingViewActivity extends BaseActivity {

    private static final String TAG = MappingViewActivity.class.getSimpleName();

    private static final String EXTRA_MAPPING = "mapping";
    private static final String EXTRA_PREVIEW_MODE = "preview_mode";

    FloatingActionButton addButtonView;

    @State
    Mapping mapping;

    private boolean previewMode;

    /**
     * Opens the screen in normal mode, so the add button and the menu are available.
     */
    public static Intent newIntent(Context ctx, Mapping mapping) {
        return newIntent(ctx, mapping, false);
    }

    public static Intent newIntent(Context ctx, Mapping mapping, boolean previewMode) {
        Intent intent = new Intent(ctx, MappingViewActivity.class);
        intent.putExtra(EXTRA_MAPPING, mapping);
        intent.putExtra(EXTRA_PREVIEW_MODE, previewMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping_view);
        addButtonView = findViewById(R.id.add_button);
        addButtonView.setOnClickListener(this::onAddClicked);
        findViewById(R.id.eddmaps).setOnClickListener(this::onEddmapsClicked);
        findViewById(R.id.google_map).setOnClickListener(this::onGoogleButtonClicked);
        showTitle(false);
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment; adding another one would stack a duplicate in the container.
        if (savedInstanceState == null) {
            mapping = getIntent().getParcelableExtra(EXTRA_MAPPING);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MappingViewFragment.newInstance(mapping))
                    .commit();
        }
        // Read from the intent on every creation, because previewMode is not part of the saved
        // @State.
        previewMode = getIntent().getBooleanExtra(EXTRA_PREVIEW_MODE, false);
        // The add button is hidden in preview mode and also when the object id is -1, so no
        // revisit can be started from those records.
        if (previewMode || mapping.getObjectId() == -1) {
            addButtonView.setVisibility(View.GONE);
        }
    }

    public void onAddClicked(View view) {
        // The pending revisit is built from the signed-in user and this mapping, then handed to
        // the revisit form.
        startActivity(RevisitFormActivity.newIntent(this, PendingRevisit.newInstance(AccountUtils.getUser(this), mapping)));
    }


    public void onEddmapsClicked(View view) {
        if (mapping != null) {
            // The object id is appended as the id query parameter of the EDDMapS point page.
            String url = "https://www.eddmaps.org/distribution/point.cfm?id=" + mapping.getObjectId();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void onGoogleButtonClicked(View view) {
        if (mapping != null) {
            // Latitude and longitude are joined with a comma as the q parameter; for example 40.1
            // and -80.2 give q=40.1,-80.2.
            String url = "http://maps.google.com/maps?q=" + mapping.getLatitude() + "," + mapping.getLongitude();
            Uri gmmIntentUri = Uri.parse(url);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the Maps app. If that app is missing, startActivity throws
            // ActivityNotFoundException and the catch block sends the same URL to any app that can
            // view it.
            mapIntent.setPackage("com.google.android.apps.maps");
            try {
                startActivity(mapIntent);
            } catch (ActivityNotFoundException ex) {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(unrestrictedIntent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In preview mode nothing is inflated, so the menu stays empty even though true is
        // returned.
        if (!previewMode) {
            getMenuInflater().inflate(R.menu.mapping_view, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_revisits) {
            // Passes the whole mapping so the revisit list can be scoped to this record.
            startActivity(RevisitsActivity.newIntent(this, mapping));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
