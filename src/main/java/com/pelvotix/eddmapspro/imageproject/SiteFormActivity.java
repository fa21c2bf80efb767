package com.pelvotix.eddmapspro.imageproject;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.location.GpsLocationProvider;
import com.pelvotix.eddmapspro.location.LocationProvider;
import com.pelvotix.eddmapspro.mapping.LocationEditActivity;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Form for a photo site: name, notes, its site group (parent), date and location (a GPS fix, or a
 * point or polygon drawn in LocationEditActivity). A new or queued site is saved to the upload
 * queue; an uploaded one is shown read-only.
 */
public class SiteFormActivity extends BaseActivity {

    public static final String EXTRA_SITE = "site";
    private static final int REQUEST_LOCATION = 2002;
    private static final int REQUEST_LOCATION_PERMISSION = 5;

    @Inject
    Data data;

    Site mSite;

    EditText nameView;
    EditText notesView;
    Spinner groupView;
    TextView dateView;
    TextView locationView;

    /** Uploaded groups only: a site's parent is its group's server id. */
    private final List<Site> groups = new ArrayList<>();
    private final LocationProvider locationProvider = new GpsLocationProvider();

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
        setContentView(R.layout.activity_site_form);
        nameView = findViewById(R.id.site_name);
        notesView = findViewById(R.id.site_notes);
        groupView = findViewById(R.id.site_group);
        dateView = findViewById(R.id.site_date);
        locationView = findViewById(R.id.site_location);

        mSite = savedInstanceState == null ? getIntent().getParcelableExtra(EXTRA_SITE)
                : savedInstanceState.getParcelable(EXTRA_SITE);
        if (mSite == null) {
            finish();
            Toast.makeText(this, R.string.toast_unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        setTitle(mSite.isSaved() ? mSite.getSiteName() : "New site");

        nameView.setText(mSite.getSiteName());
        notesView.setText(mSite.getNotes());
        nameView.addTextChangedListener(new Watcher(text -> mSite.setSiteName(text)));
        notesView.addTextChangedListener(new Watcher(text -> mSite.setNotes(text)));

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

        dateView.setText(mSite.getEstablishedDate());
        dateView.setOnClickListener(this::onDateClicked);
        findViewById(R.id.my_location).setOnClickListener(this::onMyLocationClicked);
        findViewById(R.id.edit_location).setOnClickListener(this::onEditLocationClicked);
        showLocation();

        // An uploaded site is on the server already; nothing here would send a change.
        if (mSite.isUploaded()) {
            for (View view : new View[]{nameView, notesView, groupView, dateView,
                    findViewById(R.id.my_location), findViewById(R.id.edit_location)}) {
                view.setEnabled(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SITE, mSite);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationProvider.stopLocationUpdates();
    }

    public void onDateClicked(View v) {
        ZonedDateTime created = Instant.ofEpochMilli(mSite.getCreatedDate()).atZone(ZoneId.systemDefault());
        new DatePickerDialog(this, (picker, year, month, day) -> {
            // The time of day is kept; only the day changes.
            ZonedDateTime chosen = created.with(LocalDate.of(year, month + 1, day));
            mSite.setCreatedDate(chosen.toInstant().toEpochMilli());
            mSite.setEstablishedDate(chosen.format(PendingItem.DATE_FORMATTER));
            dateView.setText(mSite.getEstablishedDate());
        }, created.getYear(), created.getMonthValue() - 1, created.getDayOfMonth()).show();
    }

    /** Takes the next GPS fix as the site's point and accuracy. */
    public void onMyLocationClicked(View v) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            PermissionUtils.requestPermissions(this, permissions, REQUEST_LOCATION_PERMISSION);
            return;
        }
        locationView.setText(R.string.site_locating);
        locationProvider.init(this, location -> {
            locationProvider.stopLocationUpdates();
            mSite.setLatitude(location.getLatitude());
            mSite.setLongitude(location.getLongitude());
            mSite.setAccuracy((double) location.getAccuracy());
            mSite.setPolygonData(null);
            mSite.setArea(null);
            showLocation();
        });
        locationProvider.startLocationUpdates(1000);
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
            // A point comes back without "wkt" and with a null "area"; a polygon brings both.
            LatLng latLng = result.getParcelableExtra("lat_lng");
            String area = result.getStringExtra("area");
            mSite.setLatitude(latLng.latitude);
            mSite.setLongitude(latLng.longitude);
            mSite.setAccuracy(0.0);
            mSite.setPolygonData(result.getStringExtra("wkt"));
            mSite.setArea(area == null ? null : Double.parseDouble(area));
            showLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION && PermissionUtils.isGranted(grantResults)) {
            onMyLocationClicked(null);
        }
    }

    private void showLocation() {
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

    public void onSave() {
        if (TextUtils.isEmpty(mSite.getSiteName())) {
            new AlertDialog.Builder(this)
                    .setMessage("Please enter site name")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        data.getDb().persist(mSite);
        Toast.makeText(this, "Site is saved!", Toast.LENGTH_SHORT).show();
        QueueObservable.getInstance().setFlag();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mSite != null && !mSite.isUploaded()) {
            getMenuInflater().inflate(R.menu.save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            onSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Copies each edit of a text field into the site. */
    static class Watcher implements TextWatcher {
        interface Setter {
            void set(String text);
        }

        private final Setter setter;

        Watcher(Setter setter) {
            this.setter = setter;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            setter.set(s.toString());
        }
    }
}
