/*
 * Shows one mapping record's details, photos, map and review actions. onCreateView binds the
 * views, reads the mapping from the fragment arguments and fills the text fields. It then adds a
 * SupportMapFragment whose async callback, onMapReady, draws either a marker or polygons. onResume
 * queries the local database through data for ContestReview and Review rows with the record's
 * object id, and uses them to set the review and contest buttons. Each photo is an ImageView
 * loaded by Glide, and a tap maps the view's child index back into the image array.
 */
package com.pelvotix.eddmapspro.mapping;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.widget.NestedScrollView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseFragment;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.map.MapWrapper;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.MapUtils;
import com.pelvotix.eddmapspro.util.PhotoUtils;
import com.pelvotix.eddmapspro.util.ReviewUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Locale;

import icepick.State;

public class MappingViewFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = MappingViewFragment.class.getSimpleName();

    private static final String ARG_MAPPING = "mapping";

    TextView objectIdView;

    TextView commonNameView;

    TextView scientificNameView;

    TextView observationDateView;

    TextView reporterView;

    TextView locationView;

    TextView notesView;

    LinearLayout photosContainerView;

    MapWrapper mapContainerView;

    View mappingViewContainer;

    @State
    Mapping mapping;

    TextView status;

    TextView density;

    TextView area;

    TextView coordinate;

    TextView lastRevisitDate;

    TextView lastRevisitDateLabel;

    TextView reporterLabel;
    Button reviewBtn;

    Button contestBtn;

    TextView reviewStatus;


    /**
     * The child index equals the array index only because updatePhotosView clears the container
     * and then adds exactly one view per path, in array order.
     */
    private final View.OnClickListener imageClickListener = view -> {
        int indexOfChild = photosContainerView.indexOfChild(view);
        String imagePath = mapping.getImages()[indexOfChild];
        PhotoUtils.viewPhoto(getContext(), imagePath);
    };

    /**
     * Created in onCreateView and used by onResume, so onResume depends on the view having been
     * built first.
     */
    private Data data;

    /**
     * The mapping travels in the arguments bundle, which is kept when the fragment is recreated;
     * onCreateView reads it back from there.
     */
    public static MappingViewFragment newInstance(Mapping mapping) {
        MappingViewFragment fragment = new MappingViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MAPPING, mapping);
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mapping_view, container, false);
        objectIdView = view.findViewById(R.id.object_id);
        commonNameView = view.findViewById(R.id.common_name);
        scientificNameView = view.findViewById(R.id.scientific_name);
        observationDateView = view.findViewById(R.id.observation_date);
        reporterView = view.findViewById(R.id.reporter);
        locationView = view.findViewById(R.id.location);
        notesView = view.findViewById(R.id.notes);
        photosContainerView = view.findViewById(R.id.photos_container);
        status = view.findViewById(R.id.stat);
        density = view.findViewById(R.id.density);
        area = view.findViewById(R.id.area);
        coordinate = view.findViewById(R.id.coordinate);
        lastRevisitDate = view.findViewById(R.id.revisit_date);
        lastRevisitDateLabel = view.findViewById(R.id.revisit_date_label);
        reporterLabel = view.findViewById(R.id.reporter_label);
        reviewBtn = view.findViewById(R.id.review_btn);
        contestBtn = view.findViewById(R.id.contest_btn);
        reviewStatus = view.findViewById(R.id.reviewstatus);
        mappingViewContainer = view.findViewById(R.id.mapping_view);
        reviewBtn.setOnClickListener(this::onReviewButtonClick);
        contestBtn.setOnClickListener(this::onContestButtonClick);
        // Read from the arguments every time the view is built, then used by populateViews and the
        // map.
        mapping = getArguments().getParcelable(ARG_MAPPING);
        data = new Data(getContext());
        // Must run after all the findViewById calls above, since it writes into those views.
        populateViews();
        mapContainerView = view.findViewById(R.id.map_container);
        mapContainerView.setListener(mapTouchListener);
        initMap();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapping != null) {

            // A ContestReview row for this object id means a contest is still queued. In that case
            // an indefinite snackbar is shown and the review button keeps its layout visibility.
            ContestReview contestReview = (ContestReview) data.getDb().fetchByCriterion(ContestReview.class, ContestReview.OBJECT_ID.eq(mapping.getObjectId()));
            if (contestReview != null) {
                Snackbar.make(mappingViewContainer, "Record is contested and still in upload queue.", Snackbar.LENGTH_INDEFINITE).show();
            } else {
                // The review button is shown only when the review status is not 13 and the
                // record's user id differs from the signed-in user's id.
                reviewBtn.setVisibility((mapping.getReviewstatus() != 13 && mapping.getUserId().intValue() != AccountUtils.getUser(getContext()).id) ? View.VISIBLE : View.GONE);
            }
            // The contest button is shown only for status 13 or 14 with no local Review row for
            // the object id. For example, status 14 with no Review gives VISIBLE, status 14 with a
            // Review gives GONE, and status 5 gives GONE.
            contestBtn.setVisibility((mapping.getReviewstatus().equals(13) || mapping.getReviewstatus().equals(14)) ?
                    (data.getDb().fetchByCriterion(Review.class, Review.OBJECT_ID.eq(mapping.getObjectId())) != null) ?
                            View.GONE : View.VISIBLE : View.GONE);
            reviewStatus.setText(ReviewUtils.get(mapping.getReviewstatus()));
        }
    }

    private void initMap() {
        // A new map fragment is created on each call; replace swaps out any map already in the
        // container. getMapAsync later calls onMapReady on this fragment.
        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
        supportMapFragment.getMapAsync(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_container, supportMapFragment)
                .commit();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        // The minimum zoom of 4 stops the user from zooming out beyond that level.
        map.setMinZoomPreference(4f);
        // Without both coordinates the camera stays at its default and nothing is drawn.
        if (mapping.getLatitude() != null && mapping.getLongitude() != null) {
            // A non-empty shape that does not contain "POINT" is parsed as WKT rings. Each ring
            // becomes a red polygon with a fill alpha of 100 out of 255, and the camera centres on
            // the rings at zoom 17. Any other shape gets a single marker at the stored
            // coordinates.
            if (!TextUtils.isEmpty(mapping.getShape()) && !mapping.getShape().contains("POINT")) {
                List<List<LatLng>> rings = MapUtils.fromWktToRings(mapping.getShape());
                for (List<LatLng> ring : rings) {
                    PolygonOptions options = new PolygonOptions()
                            .strokeWidth(5f)
                            .strokeColor(Color.RED)
                            .fillColor(Color.argb(100, 255, 0, 0))
                            .addAll(ring);
                    map.addPolygon(options);
                }
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapUtils.getCenter(rings), 17f));
            } else {
                LatLng latLng = new LatLng(mapping.getLatitude(), mapping.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
                map.addMarker(new MarkerOptions().position(latLng));
            }
        }
    }

    private void populateViews() {
        if (mapping != null) {
            // For example, object id 42 is shown as "#42".
            objectIdView.setText(String.format("#%s", mapping.getObjectId()));
            commonNameView.setText(mapping.getSubjectCommonName());
            scientificNameView.setText(mapping.getSubjectScientificName());
            observationDateView.setText(mapping.getObservationDate());
            // With no last revisit date, the date and its label are hidden and the reporter label
            // is re-anchored below the observation date.
            if (TextUtils.isEmpty(mapping.getLastRevisitDate())) {
                lastRevisitDate.setVisibility(View.GONE);
                lastRevisitDateLabel.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reporterLabel.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.observation_date);
                reporterLabel.setLayoutParams(params);

            } else {
                lastRevisitDate.setText(mapping.getLastRevisitDate());
            }
            reporterView.setText(mapping.getReporter());
            // Uses five decimals in the default locale, so 40.123456 shows as 40.12346, and the
            // decimal separator may be a comma in some locales.
            locationView.setText(String.format(Locale.getDefault(), "%.5f, %.5f", mapping.getLatitude(), mapping.getLongitude()));
            notesView.setText(mapping.getNotes());
            String statusText;
            // Eradication status codes 1 to 4 map to fixed labels, and any other value shows blank
            // text.
            if (mapping.getEradicationstatus() == 1) {
                statusText = "Positive";
            } else if (mapping.getEradicationstatus() == 2) {
                statusText = "Treated";
            } else if (mapping.getEradicationstatus() == 3) {
                statusText = "Eradicated";
            } else if (mapping.getEradicationstatus() == 4) {
                statusText = "Negative";
            } else {
                statusText = "";
            }
            status.setText(statusText);
            density.setText(mapping.getDensity());
            // The area is shown only when both the value and the units are non-empty; for example
            // "2" and "Acres" give "2 Acres".
            area.setText((!TextUtils.isEmpty(mapping.getInfestedarea()) && !TextUtils.isEmpty(mapping.getInfestedareaunits())) ? mapping.getInfestedarea() + " " + mapping.getInfestedareaunits() : "");
            // The uncertainty is blank when null or only whitespace; otherwise the untrimmed value
            // gets " m" appended, so "10" becomes "10 m".
            coordinate.setText((mapping.getCoordinateuncertaintyinmeters() == null || TextUtils.isEmpty(mapping.getCoordinateuncertaintyinmeters().trim())) ? "" : mapping.getCoordinateuncertaintyinmeters() + " m");

            updatePhotosView(photosContainerView, mapping.getImages());
        }
    }

    private void updatePhotosView(LinearLayout container, String[] photoPaths) {
        // Clearing first keeps the child indexes aligned with the image array that
        // imageClickListener reads.
        container.removeAllViews();
        Log.d(TAG, "updatePhotosView: " + photoPaths.length);
        if (photoPaths.length != 0) {
            for (String photoPath : photoPaths) {
                addPhotoView(container, photoPath);
            }
        }
    }

    private void addPhotoView(LinearLayout container, String path) {
        // Each photo is a wrap-width ImageView that fills the container's height, has an end
        // margin of spacing_micro, and shares one click listener.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setOnClickListener(imageClickListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        MarginLayoutParamsCompat.setMarginEnd(params, getResources().getDimensionPixelSize(R.dimen.spacing_micro));
        imageView.setLayoutParams(params);
        container.addView(imageView);

        // Local file paths need a file scheme to be loaded as a URI
        String imageUri;
        if (path.startsWith("/")) {
            imageUri = "file://" + path;
        } else {
            imageUri = path;
        }
        Glide.with(getContext())
                .load(Uri.parse(imageUri))
                .into(imageView);

    }

    // Keeps the scroll container from stealing gestures meant for the map
    private final View.OnTouchListener mapTouchListener = (view, event) -> {
        ((NestedScrollView) mappingViewContainer).requestDisallowInterceptTouchEvent(true);
        // Returns false, so the event is not reported as consumed by this listener.
        return false;
    };


    public void onReviewButtonClick(View view) {
        Account account = AccountUtils.getUser(getContext());
        // The review is built from the signed-in account and the full mapping, then handed to the
        // review form.
        startActivity(ReviewFormActivity.newIntent(getActivity(), Review.newInstance(account, mapping)));
    }

    public void onContestButtonClick(View view) {
        Account account = AccountUtils.getUser(getContext());
        // Only the object id is stored in the contest. This is the same key onResume uses to
        // detect a queued contest and show the snackbar.
        startActivity(ContestFormActivity.newIntent(getActivity(), ContestReview.newInstance(account, mapping.getObjectId())));
    }

}
