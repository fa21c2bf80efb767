package com.pelvotix.eddmapspro.imageproject;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.location.GpsLocationProvider;
import com.pelvotix.eddmapspro.location.LocationProvider;
import com.pelvotix.eddmapspro.util.PermissionUtils;

import java.util.Locale;

/**
 * Form for a site group (a Site flagged as group): name, notes, date and a GPS location. A new or
 * queued group is saved to the upload queue; an uploaded one is shown read-only. Only the prefs
 * are injected, the data comes from a Data of its own. SiteFormActivity builds on this form.
 */
public class SiteGroupFormActivity extends BaseActivity {

    public static final String EXTRA_SITE = "site";
    private static final int REQUEST_LOCATION_PERMISSION = 5;

    Data data;
    Site mSite;

    EditText nameView;
    EditText notesView;
    TextView dateView;
    TextView locationView;

    private final LocationProvider locationProvider = new GpsLocationProvider();

    public static Intent newIntent(Context context, Site site) {
        Intent intent = new Intent(context, SiteGroupFormActivity.class);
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
        setContentView(getLayoutId());
        nameView = findViewById(R.id.site_name);
        notesView = findViewById(R.id.site_notes);
        dateView = findViewById(R.id.site_date);
        locationView = findViewById(R.id.site_location);
        // SiteFormActivity's Data is injected.
        if (data == null) {
            data = new Data(this);
        }

        mSite = savedInstanceState == null ? getIntent().getParcelableExtra(EXTRA_SITE)
                : savedInstanceState.getParcelable(EXTRA_SITE);
        if (mSite == null) {
            finish();
            Toast.makeText(this, R.string.toast_unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        setTitle(mSite.isSaved() ? mSite.getSiteName() : getNewTitle());

        nameView.setText(mSite.getSiteName());
        notesView.setText(mSite.getNotes());
        nameView.addTextChangedListener(siteNameWatcher);
        notesView.addTextChangedListener(siteNotesWatcher);

        dateView.setText(mSite.getEstablishedDate());
        findViewById(R.id.my_location).setOnClickListener(this::onMyLocationClicked);
        showLocation();

        if (mSite.isUploaded()) {
            for (View view : new View[]{nameView, notesView, findViewById(R.id.my_location)}) {
                view.setEnabled(false);
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_site_group_form;
    }

    protected String getNewTitle() {
        return "New site group";
    }

    protected String getNameMissingMessage() {
        return "Please enter site group name";
    }

    protected String getSavedMessage() {
        return "Site group is saved!";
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
            setLocation(location);
            showLocation();
        });
        locationProvider.startLocationUpdates(1000);
    }

    protected void setLocation(Location location) {
        mSite.setLatitude(location.getLatitude());
        mSite.setLongitude(location.getLongitude());
        mSite.setAccuracy((double) location.getAccuracy());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION && PermissionUtils.isGranted(grantResults)) {
            onMyLocationClicked(null);
        }
    }

    protected void showLocation() {
        if (mSite.getLatitude() == null || mSite.getLongitude() == null) {
            locationView.setText(R.string.site_no_location);
        } else {
            locationView.setText(String.format(Locale.US, "%.6f, %.6f (±%.0f m)",
                    mSite.getLatitude(), mSite.getLongitude(), mSite.getAccuracy() == null ? 0 : mSite.getAccuracy()));
        }
    }

    public void onSave() {
        if (TextUtils.isEmpty(mSite.getSiteName())) {
            new AlertDialog.Builder(this)
                    .setMessage(getNameMissingMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        data.getDb().persist(mSite);
        Toast.makeText(this, getSavedMessage(), Toast.LENGTH_SHORT).show();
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

    public TextWatcher siteNameWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            mSite.setSiteName(s.toString());
        }
    };

    public TextWatcher siteNotesWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            mSite.setNotes(s.toString());
        }
    };
}
