/*
 * Edits one pending revisit record in a form: the PendingRevisit from the launching intent, or
 * from saved state, is the single model, and every widget listener writes its value straight back
 * into it. onCreate wires listeners and builds the choice lists, onResume copies the model into
 * the widgets, and onMapReady draws its point and any polygon. Location, camera and gallery
 * screens are launched for results. Photos are processed by a background task whose completion
 * event, received over EventBus while the activity is started, appends the image. Save checks the
 * visit type, persists the revisit through Data's database and closes the screen.
 */
package com.pelvotix.eddmapspro.revisit;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.mapping.LocationEditActivity;
import com.pelvotix.eddmapspro.mapping.MappingViewActivity;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.pelvotix.eddmapspro.util.MapUtils;
import com.pelvotix.eddmapspro.util.PermissionUtils;
import com.pelvotix.eddmapspro.util.PhotoUtils;
import com.pelvotix.eddmapspro.util.ProcessImageTask;
import com.pelvotix.eddmapspro.util.UiUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.LocalDate;

public class RevisitFormActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = "RevisitFormActivity";

    /**
     * Intent extra keys: EXTRA_REVISIT carries the revisit in, and the two package-level keys name
     * the point and WKT shape read back from the location editor's result.
     */
    private static final String EXTRA_REVISIT = "revisit";
    static final String EXTRA_LAT_LNG = "lat_lng";
    static final String EXTRA_WKT = "wkt";

    /**
     * Request codes tell apart the results arriving in onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    private static final int REQUEST_LOCATION = 5;


    @Inject Data data;

    private SharedPrefs prefs;

    private ProcessImageTask processImageTask;
    private ProgressDialog progressDialog;
    TextView objectIdView;
    Spinner visitTypeView;
    TextView revisitDateView;
    public EditText amountView;
    public SegmentedGroup densityView;
    public SegmentedGroup amountUnitsView;
    public SegmentedGroup eradicationStatus;
    EditText notesView;
    EditText tCommentsView;
    LinearLayout photosContainerView;
    SupportMapFragment mapFragment;

    /**
     * File URI of the photo being captured or picked. It is set before the camera or gallery
     * starts and read when the processing task reports done, and it is part of the saved state so
     * it survives recreation.
     */
    Uri photoUri;

    /**
     * The record every listener writes into; it also lives in the saved state.
     */
    PendingRevisit revisit;

    public static Intent newIntent(Context context, PendingRevisit revisit) {
        Intent intent = new Intent(context, RevisitFormActivity.class);
        intent.putExtra(EXTRA_REVISIT, revisit);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisit_form);

        objectIdView = findViewById(R.id.object_id);
        visitTypeView = findViewById(R.id.visit_type);
        revisitDateView = findViewById(R.id.revisit_date);
        notesView = findViewById(R.id.revisit_notes);
        tCommentsView = findViewById(R.id.revisit_treatment_comments);
        photosContainerView = findViewById(R.id.photos_container);
        eradicationStatus = findViewById(R.id.eradication_status);
        amountView = findViewById(R.id.revisit_amount);
        amountUnitsView = findViewById(R.id.amount_units);
        densityView = findViewById(R.id.density);

        // Listeners are attached before any text is set, so when populateViews fills the fields
        // each watcher copies the text back into revisit; a null notes, comment or amount
        // therefore comes back as an empty string.
        amountView.addTextChangedListener(amountWatcher);
        notesView.addTextChangedListener(notesWatcher);
        tCommentsView.addTextChangedListener(treatCommentWatcher);
        visitTypeView.setOnItemSelectedListener(onVisitTypeSelected);

        objectIdView.setOnClickListener(this::onObjectIdClicked);
        findViewById(R.id.location).setOnClickListener(this::onLocationClicked);
        findViewById(R.id.revisit_date).setOnClickListener(this::onObservationDateClicked);
        findViewById(R.id.add_photo).setOnClickListener(this::onAddPhotoClicked);
        findViewById(R.id.save_button).setOnClickListener(this::onSaveClicked);

        // On recreation the intent is not reread: revisit must already hold the restored
        // saved-state value, since the setTitle call below dereferences it.
        if (savedInstanceState == null) {
            revisit = getIntent().getParcelableExtra(EXTRA_REVISIT);
        }

        setTitle(revisit.isSaved() ? "Edit Revisit" : "Add Revisit");

        prefs = SharedPrefs.getInstance(this);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1);
        // onMapReady runs once the map is ready; it is requested again after a location edit to
        // redraw.
        mapFragment.getMapAsync(this);

        // initViews runs once here to build the choice lists; values are filled later by
        // populateViews in onResume.
        initViews();

    }

    void onObjectIdClicked(View v) {
        // Opens the mapping this revisit belongs to, looked up by its object id, in the mapping
        // view.
        this.startActivity(MappingViewActivity.newIntent(this, data.getMappingByObjectId(revisit.getObjectId()), true));
    }


    @Override protected void onResume() {
        super.onResume();
        // Runs on every resume, after any onActivityResult, so a new area and unit from the
        // location editor show up here; photos are rebuilt from revisit each time.
        populateViews();
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        // Clearing first lets this run again after a location edit without leaving the old marker
        // and polygons.
        googleMap.clear();
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Without both coordinates nothing is drawn and the camera stays put.
        if (revisit.getLatitude() == null || revisit.getLongitude() == null) {
            return;
        }

        final LatLng center = new LatLng(revisit.getLatitude(), revisit.getLongitude());
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, 17);
        googleMap.moveCamera(cameraUpdate);
        googleMap.addMarker(new MarkerOptions().position(center));

        // Only non-point WKT is drawn as shapes: each ring becomes a red outlined polygon with a
        // fill at alpha 100 of 255, and the camera moves to the rings' center at the same zoom 17,
        // replacing the point-centered view.
        if (!TextUtils.isEmpty(revisit.getWkt()) && !revisit.getWkt().contains("POINT")) {
            final List<List<LatLng>> rings = MapUtils.fromWktToRings(revisit.getWkt());

            for (List<LatLng> ring : rings) {
                googleMap.addPolygon(new PolygonOptions()
                        .strokeWidth(5)
                        .strokeColor(Color.RED)
                        .fillColor(Color.argb(100, 255, 0, 0))
                        .addAll(ring));
            }

            final LatLng newCenter = MapUtils.getCenter(rings);
            final CameraUpdate newCameraUpdate = CameraUpdateFactory.newLatLngZoom(newCenter, 17);
            googleMap.moveCamera(newCameraUpdate);

        }
    }

    public void onLocationClicked(View view) {
        // Passes a null point when either coordinate is missing, plus the current WKT; the result
        // comes back under REQUEST_LOCATION.
        startActivityForResult(LocationEditActivity.newIntent(this,
                revisit.getLatitude() == null || revisit.getLongitude() == null ? null
                        : new LatLng(revisit.getLatitude(), revisit.getLongitude()),
                revisit.getWkt()), REQUEST_LOCATION);
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Denial shows a dialog that closes the whole form on OK or cancel; a grant retries
            // the photo flow, which ignores its view argument.
            if (!PermissionUtils.isGranted(grantResults)) {
                new AlertDialog.Builder(this)
                        .setTitle("Required Permissions")
                        .setMessage("The app requires the camera and write storage permissions for you to fill out the form.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                        .setOnCancelListener(dialog -> finish())
                        .show();
            } else {
                onAddPhotoClicked(null);
            }
        }
    }


    private void initViews() {
        final String[] visitTypes = getResources().getStringArray(R.array.revisit_types);
        final ArrayAdapter<String> visitTypeAdapter = new ArrayAdapter<>(this, R.layout.revisit_type_item, visitTypes);
        visitTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visitTypeView.setAdapter(visitTypeAdapter);


        final String[] eradicationStatusOptions = getResources().getStringArray(R.array.revisit_status_options);

        // Each segmented group is built from its labels and given a callback that stores the
        // chosen label, or status code, in revisit.
        FormUtils.initSegmentedGroup(this, eradicationStatus, eradicationStatusOptions, this::onEradicationStatusChanged);

        // The metric_unit preference picks metric or imperial unit labels; the stored amountUnits
        // is the label text itself.
        if (prefs.get("metric_unit", false)) {
            FormUtils.initSegmentedGroup(this, amountUnitsView, new String[]{"Hectares", "Sq Meters"}, this::onAmountUnitsChanged);
        } else {
            FormUtils.initSegmentedGroup(this, amountUnitsView, new String[]{"Acres", "Sq Feet"}, this::onAmountUnitsChanged);
        }

        FormUtils.initSegmentedGroup(this, densityView, new String[]{"0%", "1-5%", "5-25%", "25-50%", "50-75%", ">75%"}, this::onDensityChanged);

        // A new revisit starts with status code "1", which populateViews shows as Positive.
        if (!revisit.isSaved()) {
            revisit.setRevisitStatus("1");
        }

    }

    private void onEradicationStatusChanged(RadioGroup group, int checkedId) {
        // checkedId is -1 when nothing is checked; in that case, or for any label not listed, the
        // stored code is "0". Example: picking Treated stores "2".
        String status = checkedId != -1 ? ((RadioButton) group.findViewById(checkedId)).getText().toString() : null;

        int value = 0;
        if (status != null) {
            switch (status) {
                case "Positive":
                    value = 1;
                    break;
                case "Treated":
                    value = 2;
                    break;
                case "Eradicated":
                    value = 3;
                    break;
                case "Negative":
                    value = 4;
                    break;
            }
        }

        revisit.setRevisitStatus(String.valueOf(value));
    }


    private void populateViews() {

        // Copies revisit into every widget, the reverse of the listeners, so labels and codes must
        // match both ways.
        objectIdView.setText(String.format("#%s", revisit.getObjectId()));
        final String[] visitTypes = getResources().getStringArray(R.array.revisit_types);
        FormUtils.setValue(visitTypeView, visitTypes, revisit.getVisitType());
        revisitDateView.setText(revisit.getRevisitDate());

        String status;
        // Maps the stored code back to its label, e.g. "3" to Eradicated; any other code gives an
        // empty label.
        switch (revisit.getRevisitStatus()) {
            case "1":
                status = "Positive";
                break;
            case "2":
                status = "Treated";
                break;
            case "3":
                status = "Eradicated";
                break;
            case "4":
                status = "Negative";
                break;
            default:
                status = "";
        }

        amountView.setText(revisit.getAmount());
        FormUtils.setValue(amountUnitsView, revisit.getAmountUnits());
        FormUtils.setValue(densityView, revisit.getDensity());
        FormUtils.setValue(eradicationStatus, status);
        notesView.setText(revisit.getNotes());
        tCommentsView.setText(revisit.getTreatmentComments());
        updatePhotosView(photosContainerView, revisit.getImages());
    }

    private void updatePhotosView(@NonNull LinearLayout container, @NonNull String[] images) {
        // Views are rebuilt from the images array, so the child at index i stands for images[i],
        // which the photo click handler relies on.
        container.removeAllViews();

        if (images.length == 0) {
            return;
        }

        for (String path : images) {
            addPhotoView(container, path);
        }
    }

    private void addPhotoView(@NonNull LinearLayout container, @NonNull String path) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(imageClickListener);
        final int imageSize = getResources().getDimensionPixelSize(R.dimen.image_preview_size);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
        MarginLayoutParamsCompat.setMarginEnd(lp, getResources().getDimensionPixelSize(R.dimen.spacing_micro));
        iv.setLayoutParams(lp);
        container.addView(iv);

        Glide.with(this).load(Uri.parse("file://" + path)).into(iv);
    }

    private final View.OnClickListener imageClickListener = v -> {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"View", "Delete"}, (dialog, which) -> {
                    // The tapped view's position among the container's children is its index into
                    // the images array; delete removes both the path and the view at that index to
                    // keep them aligned.
                    int i = photosContainerView.indexOfChild(v);
                    final String path = revisit.getImages()[i];
                    if (which == 0) {
                        PhotoUtils.viewPhoto(RevisitFormActivity.this, path);
                    } else {
                        revisit.removeImage(path);
                        removePhotoView(i);
                    }
                })
                .show();
    };

    private void removePhotoView(int index) {
        photosContainerView.removeViewAt(index);
    }

    public void onObservationDateClicked(View view) {
        // The stored date string is parsed with the same formatter used to write it back, so the
        // two must stay in step.
        final LocalDate localDate = LocalDate.from(PendingItem.DATE_FORMATTER.parse(revisit.getRevisitDate()));

        final DatePickerDialog dialog = new DatePickerDialog(this,
                (view1, year, month, dayOfMonth) -> {
                    // DatePickerDialog months run 0 to 11, hence the -1 when opening and +1 here:
                    // a stored March 5 opens as month 2 and comes back as month 3.
                    final LocalDate selected = LocalDate.of(year, month + 1, dayOfMonth);
                    final String selectedDate = selected.format(PendingItem.DATE_FORMATTER);
                    // A future date is rejected with a toast and the stored date is left as it
                    // was.
                    if (selected.isAfter(LocalDate.now())) {
                        Toast.makeText(this, "Date can not be in future.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    revisit.setRevisitDate(selectedDate);
                    revisitDateView.setText(selectedDate);
                }, localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth());

        dialog.show();
    }

    public void onAmountUnitsChanged(RadioGroup group, int checkedId) {
        // Stores the checked label text, or null when the check is cleared; onDensityChanged below
        // works the same way.
        String str = checkedId != -1 ? ((RadioButton) group.findViewById(checkedId)).getText().toString() : null;
        revisit.setAmountUnits(str);
    }

    public void onDensityChanged(RadioGroup group, int checkedId) {
        String str = checkedId != -1 ? ((RadioButton) group.findViewById(checkedId)).getText().toString() : null;
        revisit.setDensity(str);
    }

    public void onAddPhotoClicked(View view) {
        // Without camera permission the request is made, and the flow resumes from
        // onRequestPermissionsResult.
        if (!PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        // At most five photos per revisit
        if (revisit.getImages().length < 5) {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{"Take a picture", "Choose from gallery"}, (dialog, which) -> {

                        File localFile;
                        Uri localUri;

                        // A target file is made, and photoUri set, for both choices; that file URI
                        // is what ProcessImageTask and the done handler later use.
                        localFile = PhotoUtils.generateUriProvider(this);

                        photoUri = Uri.fromFile(localFile);

                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera app gets a content URI for the file through the app's
                            // FileProvider authority rather than the raw file URI.
                            localUri = FileProvider.getUriForFile(this, "com.pelvotix.eddmapspro.provider", localFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
                            startActivityForResult(intent, REQUEST_CAMERA);

                        } else if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_GALLERY);
                        }

                    })

                    .show();
        } else {
            UiUtils.showLongToast(this, R.string.photo_limit_error_msg);
        }
    }

    public void onSaveClicked(View v) {
        // Visit type is the only check; errors are collected into a list and shown one per line in
        // a dialog.
        final List<String> errors = new ArrayList<>();

        if (TextUtils.isEmpty(revisit.getVisitType())) {
            errors.add("Please choose a visit type.");
        }

        if (errors.size() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(TextUtils.join("\n", errors))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // isNew is read before persist so the toast reflects whether the revisit was saved
            // when Save was pressed.
            final boolean isNew = !revisit.isSaved();
            data.getDb().persist(revisit);
            UiUtils.showLongToast(this, isNew ? R.string.report_added_msg : R.string.report_updated_msg);
            QueueObservable.getInstance().setFlag();
            finish();
        }
    }

    /**
     * Here data is the result Intent, which hides the injected Data field of the same name.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Photo results show a progress dialog and hand photoUri and the result intent
                    // to ProcessImageTask; the dialog is hidden and the image added when its done
                    // event arrives.
                    showProgress();
                    processImageTask = new ProcessImageTask(getApplicationContext(), photoUri, data, REQUEST_CAMERA);
                    processImageTask.execute();
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    showProgress();
                    processImageTask = new ProcessImageTask(getApplicationContext(), photoUri, data, REQUEST_GALLERY);
                    processImageTask.execute();
                }
                break;
            case REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    final LatLng latLng = data.getParcelableExtra(EXTRA_LAT_LNG);
                    final String wkt = data.getStringExtra(EXTRA_WKT);

                    if (data.hasExtra("area")) {
                        // In metric mode the value is divided by 2.471, so "10" stores about 4.047
                        // with units Hectares; if parsing fails the amount is left as it was,
                        // though units still switch to Hectares. Otherwise the text is stored
                        // as-is in Acres.
                        if (prefs.get("metric_unit", false)) {
                            try {
                                // Acres to hectares
                                final double area = Double.parseDouble(data.getStringExtra("area"));
                                this.revisit.setAmount(String.valueOf(area / 2.471));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            this.revisit.setAmountUnits("Hectares");
                        } else {
                            this.revisit.setAmount(data.getStringExtra("area"));
                            this.revisit.setAmountUnits("Acres");
                        }
                    }

                    // A RESULT_OK from the editor must carry EXTRA_LAT_LNG, since its coordinates
                    // are read directly; the map is then redrawn from the new point and WKT.
                    this.revisit.setLatitude(latLng.latitude);
                    this.revisit.setLongitude(latLng.longitude);
                    this.revisit.setWkt(wkt);

                    mapFragment.getMapAsync(this);
                }
                break;
        }
    }

    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "Processing...", true);
    }

    private void hideProgress() {
        // Does nothing when no dialog is showing, so it can be called from both onDestroy and the
        // done event.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the done event below is received only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override protected void onDestroy() {
        super.onDestroy();
        hideProgress();

        // The task is cancelled only when the activity is truly finishing; on a configuration
        // change it keeps running.
        if (processImageTask != null && isFinishing()) {
            processImageTask.cancel(true);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessImageTaskDone(ProcessImageTask.ProcessImageTaskDoneEvent event) {
        hideProgress();

        // The new image path is the file behind photoUri, not anything carried by the event; it is
        // appended to revisit and as the last view, keeping both in the same order.
        final String path = photoUri.getPath();
        revisit.addImage(path);
        addPhotoView(photosContainerView, path);
    }

    public Spinner.OnItemSelectedListener onVisitTypeSelected = new Spinner.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Stores the selected label text as the visit type; populateViews selects it again by
            // looking it up in the same revisit_types array.
            String str = (String) visitTypeView.getSelectedItem();
            revisit.setVisitType(str);
        }

        @Override public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    public TextWatcher notesWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each watcher copies the field's whole text into revisit after every edit, so the
            // model always mirrors the field.
            revisit.setNotes(editable.toString());

        }
    };

    public TextWatcher treatCommentWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            revisit.setTreatmentComments(editable.toString());

        }
    };

    public TextWatcher amountWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            revisit.setAmount(editable.toString());

        }
    };

    @Override protected void inject(ActivityComponent component) {
        // Fills the @Inject data field from the given component.
        component.inject(this);
    }
}
