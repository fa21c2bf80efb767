package com.pelvotix.eddmapspro.imageproject;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.mapping.LocationEditActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Form for a photo site: name, notes, its site group (parent), date and location (a GPS fix, or a
 * point or polygon drawn in LocationEditActivity). A new or queued site is saved to the upload
 * queue; an uploaded one is shown read-only. The name, notes, date, GPS fix, saving and menu are
 * SiteGroupFormActivity's; its Data is injected.
 */
public class SiteFormActivity extends SiteGroupFormActivity {

    private static final int REQUEST_LOCATION = 2002;

    Spinner groupView;

    /** Uploaded groups only: a site's parent is its group's server id. */
    private final List<Site> groups = new ArrayList<>();

    public static Intent newIntent(Context context, Site site) {
        Intent intent = new Intent(context, SiteFormActivity.class);
        intent.putExtra(EXTRA_SITE, site);
        return intent;
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSite == null) {
            return;
        }
        groupView = findViewById(R.id.site_group);

        List<String> names = new ArrayList<>();
        for (Site group : data.getAllSitesGroups(mSite.getUserId())) {
            if (group.isUploaded()) {
                groups.add(group);
                names.add(group.getSiteName());
            }
        }
        groupView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getServerGeneratedId().equals(mSite.getParentId())) {
                groupView.setSelection(i);
            }
        }
        groupView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSite.setParentId(groups.get(position).getServerGeneratedId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.edit_location).setOnClickListener(this::onEditLocationClicked);

        // An uploaded site is on the server already; nothing here would send a change.
        if (mSite.isUploaded()) {
            for (View view : new View[]{groupView, findViewById(R.id.edit_location)}) {
                view.setEnabled(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_site_form;
    }

    @Override
    protected String getNewTitle() {
        return "New site";
    }

    @Override
    protected String getNameMissingMessage() {
        return "Please enter site name";
    }

    @Override
    protected String getSavedMessage() {
        return "Site is saved!";
    }

    /** A GPS fix replaces a drawn polygon. */
    @Override
    protected void setLocation(Location location) {
        super.setLocation(location);
        mSite.setPolygonData(null);
        mSite.setArea(null);
    }

    public void onEditLocationClicked(View v) {
        LatLng latLng = mSite.getLatitude() == null || mSite.getLongitude() == null ? null
                : new LatLng(mSite.getLatitude(), mSite.getLongitude());
        startActivityForResult(LocationEditActivity.newIntent(this, latLng, mSite.getPolygonData()), REQUEST_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && result != null) {
            // A point comes back with a POINT "wkt" and no "area"; only a polygon brings an "area",
            // and only then is the wkt kept as the site's polygon data.
            LatLng latLng = result.getParcelableExtra("lat_lng");
            String area = result.getStringExtra("area");
            mSite.setLatitude(latLng.latitude);
            mSite.setLongitude(latLng.longitude);
            mSite.setAccuracy(0.0);
            mSite.setPolygonData(area == null ? null : result.getStringExtra("wkt"));
            mSite.setArea(area == null ? null : Double.parseDouble(area));
            showLocation();
        }
    }

    @Override
    protected void showLocation() {
        if (mSite.getLatitude() == null || mSite.getLongitude() == null) {
            locationView.setText(R.string.site_no_location);
            return;
        }
        String text = String.format(Locale.US, "%.6f, %.6f", mSite.getLatitude(), mSite.getLongitude());
        if (mSite.getAccuracy() != null && mSite.getAccuracy() > 0) {
            text += String.format(Locale.US, " (±%.0f m)", mSite.getAccuracy());
        }
        if (!TextUtils.isEmpty(mSite.getPolygonData())) {
            text += ", polygon";
        }
        locationView.setText(text);
    }
}
