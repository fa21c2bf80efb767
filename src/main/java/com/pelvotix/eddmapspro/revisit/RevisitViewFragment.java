/*
 * Shows the details of one revisit taken from the fragment arguments, with text fields plus a
 * strip of photo thumbnails. onCreateView binds the views, reads the revisit and calls
 * populateViews, which sets the text and rebuilds the photos through updatePhotosView and
 * addPhotoView. Glide loads each photo into its own ImageView. A tap maps the view's child index
 * back into the revisit's image array and opens that path with PhotoUtils, so the container's
 * children must stay in the same order as that array.
 */
package com.pelvotix.eddmapspro.revisit;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MarginLayoutParamsCompat;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseFragment;
import com.pelvotix.eddmapspro.data.model.Revisit;
import com.pelvotix.eddmapspro.util.PhotoUtils;
import com.bumptech.glide.Glide;

import icepick.State;

public class RevisitViewFragment extends BaseFragment {
    private static final String TAG = "RevisitViewFragment";
    private static final String ARG_REVISIT = "revisit";

    /**
     * The revisit goes into the arguments bundle, which onCreateView reads every time the view is
     * created.
     */
    public static RevisitViewFragment newInstance(Revisit revisit) {
        Log.d(TAG, "newInstance: ");
        RevisitViewFragment fragment = new RevisitViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_REVISIT, revisit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor and then reapplies
     * the saved arguments, which is how the revisit survives.
     */
    public RevisitViewFragment() {
        // Required empty public constructor
    }

    TextView objectIdView;
    TextView visitTypeView;
    TextView revisitDateView;
    TextView reporterView;
    TextView notesView;

    LinearLayout photosContainerView;

    @State
    Revisit revisit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(TAG, "onCreateView: " + (getArguments().getParcelable(ARG_REVISIT) != null));
        View view = inflater.inflate(R.layout.fragment_revisit_view, container, false);
        objectIdView = view.findViewById(R.id.object_id);
        visitTypeView = view.findViewById(R.id.visit_type);
        revisitDateView = view.findViewById(R.id.revisit_date);
        reporterView = view.findViewById(R.id.reporter);
        notesView = view.findViewById(R.id.notes);
        photosContainerView = view.findViewById(R.id.photos_container);
        // The revisit is always taken from the arguments here, whatever value the @State field
        // held before.
        revisit = getArguments().getParcelable(ARG_REVISIT);

        populateViews();

        return view;
    }

    private void populateViews() {
        // With no revisit, every view keeps its layout default and no photos are added.
        if (revisit != null) {
            notesView.setText(revisit.getNotes());
            // For example, a revisit id of 42 is shown as "#42".
            objectIdView.setText(String.format("#%s", revisit.getRevisitId()));
            reporterView.setText(revisit.getReporter());
            revisitDateView.setText(revisit.getRevisitDate());
            visitTypeView.setText(revisit.getVisitType());

            // updatePhotosView reads photos.length, so getImages must return a non-null array
            // here; an empty array simply leaves the strip empty.
            updatePhotosView(photosContainerView, revisit.getImages());
        }
    }

    private void updatePhotosView(LinearLayout container, String[] photos) {
        // Clearing first keeps each child's index equal to its image's index in the array, which
        // imageClickListener depends on, even if the strip is rebuilt in the same container.
        container.removeAllViews();

        Log.d(TAG, "updatePhotosView: " + photos.length);
        if (photos.length != 0) {
            for (String photo: photos) {
                addPhotoView(container, photo);
            }
        }
    }

    private void addPhotoView(LinearLayout container, String image) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_START);

        imageView.setOnClickListener(imageClickListener);
        // The micro spacing dimension is resolved to pixels and used as the end margin between
        // neighbouring thumbnails.
        int width = getResources().getDimensionPixelSize(R.dimen.spacing_micro);


        // The width wraps the loaded image and the height fills the container; FIT_START aligns
        // the image to the start edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        MarginLayoutParamsCompat.setMarginEnd(params, width);
        imageView.setLayoutParams(params);

        // Views are appended in the same order as the images array, which keeps the click index
        // aligned with that array.
        container.addView(imageView);

        String photoPath = image;

        // Local paths need a file scheme for Glide
        if (photoPath.startsWith("/")) {
            photoPath = "file://" + photoPath;
        }

        Glide.with(getContext()).load(Uri.parse(photoPath)).into(imageView);
    }

    /**
     * The tapped view's position in photosContainerView is used as an index into the current
     * revisit's images, which is only correct while the container holds just the photo views, in
     * array order.
     */
    private final View.OnClickListener imageClickListener = view -> {
        int index = photosContainerView.indexOfChild(view);
        String imagePath = revisit.getImages()[index];
        PhotoUtils.viewPhoto(getContext(), imagePath);
    };
}
