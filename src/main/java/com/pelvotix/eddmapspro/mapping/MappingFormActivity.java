/*
 * Drives the form for creating or editing one PendingMapping record, which is the only store of
 * the form's values. The mapping comes from the launching intent or, after recreation, from
 * Icepick state. Each text watcher, spinner listener and segmented-group handler writes its change
 * straight into the mapping, and populateViews pushes the whole mapping back into the views on
 * every resume. The species picker, location editor, camera and gallery return through
 * onActivityResult and update the mapping before that resume. Photo processing runs in
 * ProcessImageTask and reports back over EventBus. Saving validates, persists through the injected
 * Data and finishes the screen.
 */
package com.pelvotix.eddmapspro.mapping;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.MarginLayoutParamsCompat;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.adapter.HostPhenologySpinnerAdapter;
import com.pelvotix.eddmapspro.adapter.HostSpinnerAdapter;
import com.pelvotix.eddmapspro.adapter.ProjectAdapter;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.data.smodel.Host;
import com.pelvotix.eddmapspro.data.smodel.HostPhenology;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;
import com.pelvotix.eddmapspro.util.PermissionUtils;
import com.pelvotix.eddmapspro.util.PhotoUtils;
import com.pelvotix.eddmapspro.util.ProcessImageTask;
import com.pelvotix.eddmapspro.util.UiUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;

import icepick.State;
import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.LocalDate;

/**
 * Implements OnMapReadyCallback so the same onMapReady draws the stored location once at start and
 * again after each location edit.
 */
public class MappingFormActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = "MappingFormActivity";

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult switch on; they only need
     * to differ from one another within this activity.
     */
    private static final int REQUEST_SUBJECT_PICKER = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_GALLERY = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    private static final int REQUEST_LOCATION = 5;

    /**
     * Read in onCreate only when there is no saved state; after recreation the Icepick-restored
     * mapping is used instead.
     */
    private static final String EXTRA_MAPPING = "mapping";
    private static final String STATE_PROJECT_NEED_REFRESH = "project_need_refresh";

    /**
     * Filled by inject() from the activity component; supplies the project list for a subject and
     * the database that onSaveClicked persists to.
     */
    @Inject
    Data data;

    /**
     * The record being edited; the generated Icepick class saves and restores it, so unsaved edits
     * survive recreation.
     */
    @State
    PendingMapping mapping;
    /**
     * Also restored by Icepick, so a recreated activity with no species chosen yet does not open
     * the species picker a second time.
     */
    @State
    boolean subjectPickerShown;

    TextView observationDateView;
    TextView locationView;
    public SegmentedGroup timeSpentView;
    EditText notesView;
    EditText tCommentsView;

    /**
     * Parsed from the mapping's host JSON in populateFieldGroup, with a placeholder at index 0;
     * spinner positions index straight into this list.
     */
    private ArrayList<Host> hosts;
    /**
     * Held so onDestroy can cancel the task when the activity is finishing.
     */
    private ProcessImageTask processImageTask;
    private ProgressDialog progressDialog;
    /**
     * When true, populateViews replaces the mapping's project with the first project listed for
     * the subject. Picking a new subject sets it true; a manual project pick, editing a saved
     * mapping, or leaving for the location, camera or gallery screens sets it false.
     */
    private boolean projectNeedRefresh = true;
    // plantFields
    public EditText amountView;
    public SegmentedGroup amountUnitsView;
    public SegmentedGroup densityView;
    public Spinner habitatView;

    // animal fields
    public SegmentedGroup amountQtyView;
    public SegmentedGroup lifeStatusView;

    // host fields
    public LinearLayout hostSpeciesLinearView;
    public Spinner hostSpeciesView;
    public LinearLayout hostPhenologyLinearView;
    public Spinner hostPhenologyView;
    public Spinner hostHabitatView;

    // pathogen fields
    public Spinner damageTypeView;
    public Spinner damageSeverityView;
    public Spinner damageSeverityInAreaView;
    public Spinner damagePatternView;
    public SegmentedGroup eradicationStatus;
    public ViewGroup plantFieldsContainerView;
    public ViewGroup animalFieldsContainerView;
    public ViewGroup pathogenFieldsContainerView;

    boolean checked = false;
    CheckBox privateChk;
    @State
    Uri photoUri;
    TextView commonNameView;
    TextView scientificNameView;
    ViewGroup subjectView;
    LinearLayout photosContainerView;
    private SharedPrefs prefs;
    public LinearLayout projectLinearView;
    public TextView projectView;

    /**
     * onCreate calls methods on the mapping without a null check, so callers must pass a non-null
     * one.
     */
    public static Intent newIntent(Context context, PendingMapping mapping) {
        Intent intent = new Intent(context, MappingFormActivity.class);
        intent.putExtra(EXTRA_MAPPING, mapping);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping_form);

        subjectView = findViewById(R.id.subject);
        commonNameView = findViewById(R.id.common_name);
        scientificNameView = findViewById(R.id.scientific_name);
        photosContainerView = findViewById(R.id.photos_container);
        observationDateView = findViewById(R.id.observation_date);
        locationView = findViewById(R.id.location);
        timeSpentView = findViewById(R.id.time_spent);
        notesView = findViewById(R.id.mapping_notes);
        tCommentsView = findViewById(R.id.mapping_treatment_comments);
        plantFieldsContainerView = findViewById(R.id.plant_fields_container);
        animalFieldsContainerView = findViewById(R.id.animal_fields_container);
        pathogenFieldsContainerView = findViewById(R.id.pathogen_fields_container);
        habitatView = findViewById(R.id.habitat);
        amountView = findViewById(R.id.mapping_amount);
        amountUnitsView = findViewById(R.id.amount_units);
        densityView = findViewById(R.id.density);
        amountQtyView = findViewById(R.id.amount_qty);
        lifeStatusView = findViewById(R.id.life_status);
        hostSpeciesLinearView = findViewById(R.id.host_species_view);
        hostSpeciesView = findViewById(R.id.host_species);
        hostPhenologyLinearView = findViewById(R.id.host_phenology_view);
        hostPhenologyView = findViewById(R.id.host_phenology);
        hostHabitatView = findViewById(R.id.host_habitat);
        damageTypeView = findViewById(R.id.damage_type);
        damageSeverityView = findViewById(R.id.damage_severity);
        damageSeverityInAreaView = findViewById(R.id.damage_severity_in_area);
        damagePatternView = findViewById(R.id.damage_pattern);
        privateChk = findViewById(R.id.privateChk);
        eradicationStatus = findViewById(R.id.eradication_status);

        projectLinearView = findViewById(R.id.project_layout);
        projectView = findViewById(R.id.project);

        // Every watcher and listener writes into mapping as soon as the user changes a value; the
        // views hold no state of their own that is read at save time.
        amountView.addTextChangedListener(amountWatcher);
        notesView.addTextChangedListener(notesWatcher);
        tCommentsView.addTextChangedListener(treatCommentWatcher);
        habitatView.setOnItemSelectedListener(onHabitatChanged);
        hostSpeciesView.setOnItemSelectedListener(onHostSpeciesChanged);
        hostPhenologyView.setOnItemSelectedListener(onHostPhenologyChanged);
        hostHabitatView.setOnItemSelectedListener(onHostHabitatChanged);
        damageTypeView.setOnItemSelectedListener(onDamageTypeChanged);
        damageSeverityView.setOnItemSelectedListener(onDamageSeverityChanged);
        damageSeverityInAreaView.setOnItemSelectedListener(onDamageSeverityInAreaChanged);
        damagePatternView.setOnItemSelectedListener(onDamagePatternChanged);


        subjectView.setOnClickListener(this::onSubjectClicked);
        observationDateView.setOnClickListener(this::onObservationDateClicked);
        findViewById(R.id.location_edit).setOnClickListener(this::onLocationClicked);
        findViewById(R.id.add_photo).setOnClickListener(this::onAddPhotoClicked);
        findViewById(R.id.save_button).setOnClickListener(this::onSaveClicked);

        prefs = SharedPrefs.getInstance(this);
        // The map fragment comes from the layout; getMapAsync calls onMapReady once the map can be
        // drawn.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1);
        mapFragment.getMapAsync(this);

        // restore state, or get mapping from intent
        if (savedInstanceState == null) {
            // On first start the mapping can only come from the intent; with saved state Icepick
            // has already filled it.
            mapping = getIntent().getParcelableExtra(EXTRA_MAPPING);
        } else {
            // Falls back to the field's current value when the key is absent.
            projectNeedRefresh = savedInstanceState.getBoolean(STATE_PROJECT_NEED_REFRESH, projectNeedRefresh);
        }

        // A saved mapping is being edited, so its existing project must not be replaced by the
        // default on resume.
        if (!mapping.isSaved()) {
            setTitle("Add a mapping");
        } else {
            setTitle("Edit mapping");
            projectNeedRefresh = false;
        }

        // if no species is picked yet, start the species picker once
        if (mapping.getSubId() == null && !subjectPickerShown) {
            onSubjectClicked(null);
            // Set after launching, and kept in saved state, so a recreated activity does not
            // launch a second picker.
            subjectPickerShown = true;
        }

        // Set before the first populateViews; its setChecked call fires this listener, which only
        // writes back the value just read.
        privateChk.setOnCheckedChangeListener((buttonView, isChecked) -> mapping.setIsPrivate(isChecked));

        // Only builds the segmented choices; their values are filled in by populateViews, which
        // onResume runs after onCreate.
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        populateViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept across recreation so a manual project choice is not replaced by the default after
        // rotation.
        outState.putBoolean(STATE_PROJECT_NEED_REFRESH, projectNeedRefresh);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Clearing first removes the previous marker when the map is redrawn after a location
        // edit.
        googleMap.clear();
        // With either coordinate missing, the camera stays where it is and no marker is added.
        if (mapping.getLatitude() != null && mapping.getLongitude() != null) {
            final LatLng eddLatLngs = new LatLng(mapping.getLatitude(), mapping.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eddLatLngs, 17));
            googleMap.addMarker(new MarkerOptions().position(eddLatLngs).title("selected location"));
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera permission request is handled here.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (!PermissionUtils.isGranted(grantResults)) {
                // Both OK and cancel close the form; nothing is persisted, since only
                // onSaveClicked writes the mapping.
                new AlertDialog.Builder(this)
                        .setTitle("Required Permissions")
                        .setMessage("The app requires the camera and write storage permissions for you to fill out the form.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                        .setOnCancelListener((dialog) -> finish())
                        .show();
            } else {
                // Re-enters the photo flow, which checks the permission again and then opens the
                // camera or gallery chooser.
                onAddPhotoClicked(null);
            }
        }
    }

    private void initViews() {

        // The button labels are the stored values: each change handler copies the checked button's
        // text into the mapping, and populateViews hands the stored string to FormUtils.setValue.
        FormUtils.initSegmentedGroup(this, timeSpentView, new String[]{"5", "10", "15", "30", "45", "60"}, this::onTimeSpentChanged);
        // The unit labels follow the metric preference; onActivityResult reads the same preference
        // to store Hectares or Acres, so the stored unit matches one of these buttons.
        if (prefs.get("metric_unit", false)) {
            FormUtils.initSegmentedGroup(this, amountUnitsView, new String[]{"Hectares", "Sq Meters"}, this::onAmountUnitsChanged);
        } else {
            FormUtils.initSegmentedGroup(this, amountUnitsView, new String[]{"Acres", "Sq Feet"}, this::onAmountUnitsChanged);
        }

        FormUtils.initSegmentedGroup(this, densityView, new String[]{"<5%", "5-25%", "25-50%", "50-75%", ">75%"}, this::onDensityChanged);

        FormUtils.initSegmentedGroup(this, amountQtyView, new String[]{"One", "Multiple"}, this::onAmountQtyChanged);
        FormUtils.initSegmentedGroup(this, lifeStatusView, new String[]{"Alive", "Dead"}, this::onLifeStatusChanged);
        FormUtils.initSegmentedGroup(this, eradicationStatus, new String[]{"Positive", "Treated", "Negative"}, this::onEradicationStatusChanged);
    }

    /**
     * Only afterTextChanged is used; populateViews' setText also triggers it, which copies the
     * same text back into mapping.
     */
    public TextWatcher notesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            mapping.setNotes(s.toString());
        }
    };
    /**
     * Same pattern as notesWatcher, writing to the treatment comments field.
     */
    public TextWatcher treatCommentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mapping.setTreatmentComments(s.toString());
        }
    };

    /**
     * This runs on every resume, including returns from the camera, gallery, location and subject
     * screens. It shows the mapping as it is: the defaults of a new mapping are set when it is made,
     * and its amount units when its species is chosen.
     */
    private void populateViews() {
        // Type-specific fields are shown and filled only once a species is chosen; with none, all
        // three groups are hidden.
        if (mapping.getSubId() != null) {
            commonNameView.setText(mapping.getSubjectCommonName());
            scientificNameView.setText(mapping.getSubjectScientificName());
            privateChk.setChecked(mapping.isPrivate());
            showFieldGroup(mapping.getSubjectType());
            populateFieldGroup(mapping.getSubjectType());
        } else {
            commonNameView.setText(null);
            scientificNameView.setText(null);
            showFieldGroup(null);
        }

        // update views
        observationDateView.setText(mapping.getObservationDate());

        // Example: latitude 34.5, longitude -83.25 and accuracy 4.0 in an English locale give
        // 34.500000, -83.250000 followed by an italic ± 4.0m, rendered by Html.fromHtml below.
        String locationString = String.format(Locale.getDefault(), "%.6f, %.6f",
                mapping.getLatitude(), mapping.getLongitude());
        // An accuracy of 0 is treated as unknown and left out of the text.
        if (mapping.getAccuracy() != 0) {
            locationString += String.format(Locale.getDefault(), " <i>± %.1fm</i>", mapping.getAccuracy());
        }
        // A WKT string containing POLYGON marks an area mapping, and the prefix labels the shown
        // point as that polygon's center.
        if (!TextUtils.isEmpty(mapping.getWkt()) && mapping.getWkt().contains("POLYGON")) {
            locationString = "Polygon centered at " + locationString;
        }
        locationView.setText(Html.fromHtml(locationString));

        FormUtils.setValue(timeSpentView, mapping.getTimeSpent());

        String ErStatus = "";
        // Stored codes map to the segmented labels as 1 Positive, 2 Treated and 4 Negative; any
        // other value, including 0, gives an empty label and selects no button.
        ErStatus = mapping.getEradicationStatus() == 1 ? "Positive" : mapping.getEradicationStatus() == 2 ? "Treated" : mapping.getEradicationStatus() == 4 ? "Negative" : "";
        FormUtils.setValue(eradicationStatus, ErStatus);

        notesView.setText(mapping.getNotes());
        tCommentsView.setText(mapping.getTreatmentComments());
        // Thumbnails are rebuilt from the mapping's image paths on every resume, so they match the
        // stored list.
        updatePhotosView(photosContainerView, mapping.getImages());

        // The stored project name is shown first; the default below may replace it.
        projectView.setText(mapping.getProjectName());
        List<Project> projects = data.getProjects(mapping.getSubId());
        if (projects.size() > 0) {
            // The default is the first project in the order returned, taken before sorting, so it
            // does not depend on the alphabetical order shown in the dialog.
            if (projectNeedRefresh) {
                mapping.setProjectName(projects.get(0).getProjectName());
                mapping.setProjectId(projects.get(0).getProjectId());
                projectView.setText(mapping.getProjectName());
            }
        }
        // List.sort is called only above API level N; on N and below the dialog shows the list in
        // its original order.
        if (projects.size() > 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            projects.sort((projectL, projectR) -> projectL.getProjectName().compareToIgnoreCase(projectR.getProjectName()));
        }
        // The adapter is built after sorting, and the click handler reads projects.get(which), so
        // the row tapped and the project stored come from the same order.
        final ProjectAdapter adapter = new ProjectAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, projects);

        // The listener is replaced on every resume, so it always uses the latest project list and
        // adapter.
        projectView.setOnClickListener(v -> {
            if (adapter.getCount() > 0) {
                new AlertDialog.Builder(this)
                        .setTitle("Select Project")
                        .setAdapter(adapter, (dialog, which) -> {
                            Project project = projects.get(which);
                            projectView.setText(project.getProjectName());
                            mapping.setProjectId(project.getProjectId());
                            mapping.setProjectName(project.getProjectName());
                            // A manual pick stops later resumes from overwriting the project with
                            // the default.
                            projectNeedRefresh = false;
                            dialog.dismiss();
                        })
                        .show();
            } else {
                Toast.makeText(MappingFormActivity.this, "No projects found, please refresh projects from settings", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows at most one of the three type containers; any other type, including null, hides all
     * three. Example: ANIMAL gives GONE, VISIBLE, GONE.
     */
    private void showFieldGroup(String subjectType) {
        int[] v = {View.GONE, View.GONE, View.GONE};

        if ("PLANT".equals(subjectType)) {
            v[0] = View.VISIBLE;
        } else if ("ANIMAL".equals(subjectType)) {
            v[1] = View.VISIBLE;
        } else if ("PATHOGEN".equals(subjectType)) {
            v[2] = View.VISIBLE;
        }

        plantFieldsContainerView.setVisibility(v[0]);
        animalFieldsContainerView.setVisibility(v[1]);
        pathogenFieldsContainerView.setVisibility(v[2]);
    }

    /**
     * Pathogen spinners reuse mapping fields: damage type goes to hostDamage, severity to density,
     * severity in area to txAbundance, pattern to patchType, and host habitat to habitat.
     */
    private void populateFieldGroup(String subjectType) {
        Resources r = getResources();
        if ("PLANT".equals(subjectType)) {
            // Spinners are selected by matching the stored string against the values array; the
            // change listeners index that same array by position, so its order must match the
            // spinner entries.
            FormUtils.setValue(habitatView, r.getStringArray(R.array.habitat_values), mapping.getHabitat());
            amountView.setText(mapping.getAmount());
            FormUtils.setValue(amountUnitsView, mapping.getAmountUnits());
            FormUtils.setValue(densityView, mapping.getDensity());
        } else if ("ANIMAL".equals(subjectType)) {
            FormUtils.setValue(amountQtyView, mapping.getAmountQty());
            FormUtils.setValue(lifeStatusView, mapping.getLifeStatus());
        } else if ("PATHOGEN".equals(subjectType)) {
            FormUtils.setValue(hostHabitatView, r.getStringArray(R.array.habitat_values), mapping.getHabitat());
            FormUtils.setValue(damageTypeView, r.getStringArray(R.array.damage_type_values), mapping.getHostDamage());
            FormUtils.setValue(damageSeverityView, r.getStringArray(R.array.damage_severity_values), mapping.getDensity());
            FormUtils.setValue(damageSeverityInAreaView, r.getStringArray(R.array.damage_severity_in_area_values), mapping.getTxAbundance());
            FormUtils.setValue(damagePatternView, r.getStringArray(R.array.damage_pattern_values), mapping.getPatchType());


            // Host rows start hidden and appear only when the mapping carries a non-empty host
            // list.
            hostSpeciesLinearView.setVisibility(View.GONE);
            hostPhenologyLinearView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mapping.getHosts())) {
                // Parses the host JSON into a fresh list on each resume, replacing any earlier
                // list.
                hosts = JsonUtil.fromJson(mapping.getHosts(), new TypeToken<ArrayList<Host>>() {
                }.getType());
                if (hosts.size() > 0) {
                    hostSpeciesLinearView.setVisibility(View.VISIBLE);
                    Host host = new Host();
                    // The placeholder at position 0 stands for no host; onHostSpeciesChanged
                    // ignores ids of 0 or below, and its empty phenology array yields an empty
                    // list.
                    host.name = "Select host";
                    host.id = 0;
                    host.phenologies = new HostPhenology[]{};
                    hosts.add(0, host);
                    HostSpinnerAdapter adapter = new HostSpinnerAdapter(this, R.layout.spinner_item, R.id.txt, hosts);
                    hostSpeciesView.setAdapter(adapter);
                }

                // For a saved mapping the phenology spinner is built from the stored host here,
                // because reselecting that same host name in the spinner does not rebuild it.
                if (mapping.isSaved()) {
                    HostPhenology[] hostPhenologies = getPhenologyFromHost(hosts, mapping.getHostName());
                    if (hostPhenologies.length > 0) {
                        hostPhenologyLinearView.setVisibility(View.VISIBLE);
                        HostPhenologySpinnerAdapter adapter = new HostPhenologySpinnerAdapter(this, R.layout.spinner_item, R.id.txt, new ArrayList<HostPhenology>(Arrays.asList(hostPhenologies)));
                        hostPhenologyView.setAdapter(adapter);
                    } else {
                        hostPhenologyLinearView.setVisibility(View.GONE);
                    }
                }
            }
            if (hosts != null) {
                // Selects the stored host and its phenology; a host name with no match gives an
                // empty phenology list.
                FormUtils.setValue(hostSpeciesView, hosts, mapping.getHostName());
                FormUtils.setValuePhenology(hostPhenologyView, new ArrayList<>(Arrays.asList(getPhenologyFromHost(hosts, mapping.getHostName()))), mapping.getHostPhenology());
            }
        }
    }

    /**
     * Thumbnails are added in the mapping's image order, which imageClickListener relies on when
     * it maps a child index back to getImages()[index].
     */
    private void updatePhotosView(LinearLayout container, String[] images) {
        container.removeAllViews();
        if (images.length != 0) {
            for (String image : images) {
                addPhotoView(container, image);
            }
        }
    }

    /**
     * Images are stored as plain file paths, so a file URI is built for Glide; each thumbnail is a
     * square of image_preview_size with a spacing_micro end margin.
     */
    private void addPhotoView(LinearLayout container, String image) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(imageClickListener);

        int size = getResources().getDimensionPixelSize(R.dimen.image_preview_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        MarginLayoutParamsCompat.setMarginEnd(
                layoutParams,
                getResources().getDimensionPixelSize(R.dimen.spacing_micro));
        imageView.setLayoutParams(layoutParams);

        container.addView(imageView);
        Glide.with(this)
                .load(Uri.parse("file://" + image))
                .into(imageView);
    }

    /**
     * Callers must also remove the matching path from the mapping so child indexes and image
     * indexes stay equal.
     */
    private void removePhotoView(int index) {
        photosContainerView.removeViewAt(index);
    }

    private final View.OnClickListener imageClickListener = v -> {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"View", "Delete"}, (dialog, which) -> {
                    // The index is read when an item is chosen, not when the thumbnail was made,
                    // so it stays right after earlier deletes. Example: with three photos,
                    // deleting the first makes the old second thumbnail child 0 and image 0.
                    int index = photosContainerView.indexOfChild(v);
                    String image = mapping.getImages()[index];
                    if (which == 0) {
                        PhotoUtils.viewPhoto(this, image);
                    } else {
                        // Removes the path from the mapping and the view at the same position, so
                        // both lists shrink together.
                        mapping.removeImage(image);
                        removePhotoView(index);
                    }
                })
                .show();
    };

    /**
     * A new subject re-enables the default project, because the project list depends on the
     * subject; onCreate also calls this with a null view.
     */
    public void onSubjectClicked(View v) {
        projectNeedRefresh = true;
        Intent intent = new Intent(this, SubjectPickerActivity.class);
        startActivityForResult(intent, REQUEST_SUBJECT_PICKER);
    }

    public void onObservationDateClicked(View v) {
        // The stored date must already be in PendingItem.DATE_FORMATTER's format, or parsing
        // throws before the dialog opens.
        LocalDate date = LocalDate.from(PendingItem.DATE_FORMATTER.parse(mapping.getObservationDate()));

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // DatePicker months count from 0 and LocalDate's from 1, hence the +1 here and the -1
            // when opening. Example: picking March gives month 2, stored as month 3.
            LocalDate selectedDate = LocalDate.of(year, month + 1, dayOfMonth);
            String formatted = selectedDate.format(PendingItem.DATE_FORMATTER);
            // Besides the picker's max date, a future date is rejected here and the stored date
            // stays unchanged.
            if (selectedDate.isAfter(LocalDate.now())) {
                Toast.makeText(this, "Date can not be in future.", Toast.LENGTH_LONG).show();
            } else {
                mapping.setObservationDate(formatted);
                observationDateView.setText(formatted);
            }
        }, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());

        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onLocationClicked(View v) {
        // Keeps the current project on return; the editor gets null as its start point when either
        // coordinate is missing, plus the stored WKT.
        projectNeedRefresh = false;
        startActivityForResult(
                LocationEditActivity.newIntent(this,
                        mapping.getLatitude() == null || mapping.getLongitude() == null ? null
                                : new LatLng(mapping.getLatitude(), mapping.getLongitude()),
                        mapping.getWkt()),
                REQUEST_LOCATION);
    }

    /**
     * A checkedId of -1 means the group was cleared and stores null; otherwise the button's label,
     * such as 15, is stored as text.
     */
    public void onTimeSpentChanged(RadioGroup group, int checkedId) {
        String value = null;
        if (checkedId != -1) {
            RadioButton radioButton = group.findViewById(checkedId);
            value = radioButton.getText().toString();
        }

        mapping.setTimeSpent(value);
    }

    /**
     * Stores the unit label as shown, for example Hectares or Sq Feet.
     */
    public void onAmountUnitsChanged(RadioGroup group, int checkedId) {
        String value = null;
        if (checkedId != -1) {
            RadioButton radioButton = group.findViewById(checkedId);
            value = radioButton.getText().toString();
        }

        mapping.setAmountUnits(value);
    }

    /**
     * Stores the density label as shown, for example 5-25%.
     */
    public void onDensityChanged(RadioGroup group, int checkedId) {
        String value = null;
        if (checkedId != -1) {
            RadioButton radioButton = group.findViewById(checkedId);
            value = radioButton.getText().toString();
        }

        mapping.setDensity(value);
    }

    private void onAmountQtyChanged(RadioGroup group, int checkedId) {
        String value = null;
        if (checkedId != -1) {
            RadioButton radioButton = group.findViewById(checkedId);
            value = radioButton.getText().toString();
        }

        mapping.setAmountQty(value);
    }

    private void onLifeStatusChanged(RadioGroup group, int checkedId) {
        String value = null;
        if (checkedId != -1) {
            RadioButton radioButton = group.findViewById(checkedId);
            value = radioButton.getText().toString();
        }

        mapping.setLifeStatus(value);
    }

    /**
     * Converts the label back to the code populateViews reads: Positive 1, Treated 2, Negative 4,
     * and 0 when nothing is checked.
     */
    private void onEradicationStatusChanged(RadioGroup group, int checkedId) {
        String value = null;
        if (checkedId != -1) {
            RadioButton radioButton = group.findViewById(checkedId);
            value = radioButton.getText().toString();
        }
        int status = 0;
        if (value != null) {
            status = value.equals("Positive") ? 1 : value.equals("Treated") ? 2 : value.equals("Negative") ? 4 : 0;

            // Negative hides the type-specific fields and any other label shows them again; with
            // no subject type the visibility is left alone.
            if (mapping.getSubjectType() != null) {
                if (value.equals("Negative")) {
                    String subjectType = mapping.getSubjectType();
                    if (subjectType.equalsIgnoreCase("Plant")) {
                        plantFieldsContainerView.setVisibility(View.GONE);
                    } else if (subjectType.equalsIgnoreCase("Animal")) {
                        animalFieldsContainerView.setVisibility(View.GONE);
                    } else if (subjectType.equalsIgnoreCase("pathogen")) {
                        pathogenFieldsContainerView.setVisibility(View.GONE);
                    }
                } else {
                    String subjectType = mapping.getSubjectType();
                    if (subjectType.equalsIgnoreCase("Plant")) {
                        plantFieldsContainerView.setVisibility(View.VISIBLE);
                    } else if (subjectType.equalsIgnoreCase("Animal")) {
                        animalFieldsContainerView.setVisibility(View.VISIBLE);
                    } else if (subjectType.equalsIgnoreCase("pathogen")) {
                        pathogenFieldsContainerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // onSaveClicked skips the plant density and area checks when this code is 4.
        mapping.setEradicationStatus(status);
    }

    public void onAddPhotoClicked(View v) {
        // check camera permission
        if (!PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            PermissionUtils.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            return;
        }

        // The chooser opens only while fewer than five photos are stored.
        if (mapping.getImages().length < 5) {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{"Take a picture", "Choose from gallery"}, (dialog, which) -> {
                        // A target file is made for either choice and its URI kept in photoUri
                        // before leaving, because the result arrives in a later callback.
                        File file = PhotoUtils.generateUriProvider(MappingFormActivity.this);
                        photoUri = Uri.fromFile(file);
                        if (which == 0) {
                            projectNeedRefresh = false;
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Log.e("URI", "" + photoUri);
                            // The camera app gets a content URI from the FileProvider authority,
                            // while photoUri keeps the file URI whose path later goes into the
                            // mapping.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(
                                            MappingFormActivity.this,
                                            "com.pelvotix.eddmapspro.provider",
                                            file));

                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else if (which == 1) {
                            projectNeedRefresh = false;
                            // The gallery intent is not given the file; ProcessImageTask later
                            // receives the returned intent together with photoUri.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_GALLERY);
                        }
                    })
                    .show();
        } else {
            UiUtils.showLongToast(this, R.string.photo_limit_error_msg);
        }
    }

    /**
     * Collects every error before showing them in one dialog, one per line. A subId of null or 0
     * counts as no species; plants need density and area unless the status code is 4.
     */
    public void onSaveClicked(View v) {
        List<String> errors = new ArrayList<>();
        if (mapping.getSubId() == null || mapping.getSubId() == 0) {
            errors.add("Please choose a subject species.");
        }
        if ("PLANT".equals(mapping.getSubjectType()) && mapping.getEradicationStatus() != 4) {
            if (TextUtils.isEmpty(mapping.getDensity())) {
                errors.add("Please choose density.");
            }
            if (TextUtils.isEmpty(mapping.getAmount())) {
                errors.add("Please enter area.");
            }
        }
        if (errors.size() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(TextUtils.join("\n", errors))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // Read before persisting, so the message reflects whether the record existed before
            // this save.
            boolean isNew = !mapping.isSaved();
            data.getDb().persist(mapping);
            UiUtils.showLongToast(this, isNew ? R.string.report_added_msg : R.string.report_updated_msg);

            // Raises the flag on the shared QueueObservable after the record is persisted and
            // before the screen closes.
            QueueObservable.getInstance().setFlag();
            finish();
        }

    }

    /**
     * Stores the raw text; an emptied field stores an empty string, which onSaveClicked treats as
     * missing area.
     */
    public TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mapping.setAmount(s.toString());
        }
    };

    /**
     * The position indexes habitat_values directly; an empty entry stores null instead of an empty
     * string.
     */
    public AdapterView.OnItemSelectedListener onHabitatChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String[] habitats = getResources().getStringArray(R.array.habitat_values);
            String value = habitats[position];
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            mapping.setHabitat(value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Positions include the placeholder at 0, which is ignored. Only a host name different from
     * the stored one replaces the host and rebuilds the phenology spinner; with no phenologies the
     * stored phenology becomes an empty string.
     */
    public AdapterView.OnItemSelectedListener onHostSpeciesChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Host host = hosts.get(position);
            if (host == null || host.id <= 0) {
                return;
            }
            if (!host.name.equalsIgnoreCase(mapping.getHostName())) {
                mapping.setHostName(host.name);
                mapping.setHostId(host.id);
                if (host.phenologies.length > 0) {
                    hostPhenologyLinearView.setVisibility(View.VISIBLE);
                    HostPhenologySpinnerAdapter adapter = new HostPhenologySpinnerAdapter(MappingFormActivity.this, R.layout.spinner_item, R.id.txt, new ArrayList<HostPhenology>(Arrays.asList(host.phenologies)));
                    hostPhenologyView.setAdapter(adapter);
                } else {
                    hostPhenologyLinearView.setVisibility(View.GONE);
                    mapping.setHostPhenology("");
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Looks up phenologies by the stored host name at selection time, so the spinner must have
     * been built from that host's array. A phenology named Budding with id 3 is stored as Budding
     * (3).
     */
    public AdapterView.OnItemSelectedListener onHostPhenologyChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (getPhenologyFromHost(hosts, mapping.getHostName()).length > 0) {
                HostPhenology phenology = getPhenologyFromHost(hosts, mapping.getHostName())[position];
                if (phenology != null) {
                    mapping.setHostPhenology(phenology.name + " (" + phenology.id + ")");
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Writes the same habitat field as the plant habitat spinner; only one of the two containers
     * is shown for a given subject type.
     */
    public AdapterView.OnItemSelectedListener onHostHabitatChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String[] habitats = getResources().getStringArray(R.array.habitat_values);
            String value = habitats[position];
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            mapping.setHabitat(value);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Stores the damage type in the hostDamage field, with an empty entry stored as null.
     */
    public AdapterView.OnItemSelectedListener onDamageTypeChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String[] values = getResources().getStringArray(R.array.damage_type_values);
            String value = values[position];
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            mapping.setHostDamage(value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Damage severity is kept in the density field, the same field the plant density buttons
     * write.
     */
    public AdapterView.OnItemSelectedListener onDamageSeverityChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String[] values = getResources().getStringArray(R.array.damage_severity_values);
            String value = values[position];
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            mapping.setDensity(value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Severity within the area is kept in the txAbundance field.
     */
    public AdapterView.OnItemSelectedListener onDamageSeverityInAreaChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String[] values = getResources().getStringArray(R.array.damage_severity_in_area_values);
            String value = values[position];
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            mapping.setTxAbundance(value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * The damage pattern is kept in the patchType field.
     */
    public AdapterView.OnItemSelectedListener onDamagePatternChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String[] values = getResources().getStringArray(R.array.damage_pattern_values);
            String value = values[position];
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            mapping.setPatchType(value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Returns the phenologies of the first host whose name matches without regard to case, or an
     * empty array when none matches, so callers test length rather than null.
     */
    private HostPhenology[] getPhenologyFromHost(List<Host> hosts, String hostName) {
        for (int i = 0; i < hosts.size(); i++) {
            if (hosts.get(i).name.equalsIgnoreCase(hostName)) {
                return hosts.get(i).phenologies;

            }
        }
        return new HostPhenology[]{};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs before the following onResume, so populateViews then shows whatever each branch
        // wrote into the mapping.
        switch (requestCode) {
            case REQUEST_SUBJECT_PICKER:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen Subject under the key result.
                    Subject subject = data.getParcelableExtra("result");
                    mapping.setSubject(subject);
                    // Default units are set only for a new plant mapping, so an edited record
                    // keeps its units; the label matches a button built in initViews.
                    if (!mapping.isSaved() && mapping.getSubjectType().equals("PLANT")) {
                        if (prefs.get("metric_unit", false)) {
                            mapping.setAmountUnits("Hectares");
                        } else {
                            mapping.setAmountUnits("Acres");
                        }
                    }
                    // Updated here at once; the next populateViews also applies the default
                    // project, since onSubjectClicked set projectNeedRefresh.
                    commonNameView.setText(subject.getCommonName());
                    scientificNameView.setText(subject.getScientificName());
                    showFieldGroup(subject.getSubjectType());
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The dialog stays up until onProcessImageTaskDone arrives; the task is given
                    // 1 for camera results.
                    showProgress();
                    processImageTask = new ProcessImageTask(getApplicationContext(), photoUri, data, 1);
                    processImageTask.execute();
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    showProgress();
                    // Same as the camera case, but the task is given 2 and the gallery's returned
                    // intent.
                    processImageTask = new ProcessImageTask(getApplicationContext(), photoUri, data, 2);
                    processImageTask.execute();
                }
                break;
            case REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    LatLng point = data.getParcelableExtra("lat_lng");
                    String wkt = data.getStringExtra("wkt");
                    // When the location screen reports an area, it replaces the mapping's amount
                    // and units, overwriting whatever was typed.
                    if (data.hasExtra("area")) {
                        if (prefs.get("metric_unit", false)) {
                            try {
                                // acres to hectares
                                double k = 2.471;
                                // The area arrives in acres; dividing by 2.471 acres per hectare
                                // converts it, so 10 gives about 4.047. A value that does not
                                // parse leaves the amount as it was, but the units still become
                                // Hectares.
                                double ha = Double.parseDouble(data.getStringExtra("area"));
                                mapping.setAmount(String.valueOf(ha / k));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mapping.setAmountUnits("Hectares");
                        } else {
                            // Without the metric preference the text is stored as given and
                            // labelled Acres.
                            mapping.setAmount(data.getStringExtra("area"));
                            mapping.setAmountUnits("Acres");
                        }
                    }
                    // Stores the new point and WKT, then asks for the map again so onMapReady
                    // redraws the marker.
                    mapping.setLatitude(point.latitude);
                    mapping.setLongitude(point.longitude);
                    mapping.setWkt(wkt);
                    mapFragment.getMapAsync(this);

                }
                break;
        }
    }

    /**
     * Set in onCreate and reused after a location edit to redraw the map.
     */
    SupportMapFragment mapFragment;

    private void showProgress() {
        // Kept in a field so hideProgress can dismiss it when processing ends or the activity is
        // destroyed.
        progressDialog = ProgressDialog.show(this, null, "Processing...", true);
    }

    private void hideProgress() {
        // The null check makes a second call do nothing, and clearing the field afterwards keeps
        // it that way.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so ProcessImageTask completion events posted
        // while the screen is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        // Cancelled only when finishing, so across a configuration change the task keeps running.
        if (processImageTask != null && isFinishing()) {
            processImageTask.cancel(true);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so views can be changed here. The event's
     * contents are not read; the path comes from photoUri, which after recreation is the
     * Icepick-restored value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessImageTaskDone(ProcessImageTask.ProcessImageTaskDoneEvent event) {
        hideProgress();
        String photoPath = photoUri.getPath();
        mapping.addImage(photoPath);
        addPhotoView(photosContainerView, photoPath);
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }
}
