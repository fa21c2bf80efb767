/*
 * Lets the user attach up to five photos to a site monitoring report and shows each one as a
 * square thumbnail in the photos container. Tapping add checks the camera permission, offers
 * camera or gallery, and stores a new target file Uri in photoUri before launching the chosen
 * activity. The result comes back through onActivityResult, which starts a ProcessImageTask behind
 * a progress dialog. When the task's done event arrives on the main thread, the path of photoUri
 * is added to the report and shown. photoUri is shared across these steps, so it is kept in the
 * instance state bundle.
 */
package com.pelvotix.eddmapspro.oneform;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.MarginLayoutParamsCompat;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.util.PermissionUtils;
import com.pelvotix.eddmapspro.util.PhotoUtils;
import com.pelvotix.eddmapspro.util.ProcessImageTask;
import com.pelvotix.eddmapspro.util.UiUtils;
import com.bumptech.glide.Glide;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagesModule implements ReportViewModelDelegate {

    /**
     * These request codes must stay distinct, because onActivityResult and
     * onRequestPermissionsResult tell camera, gallery and permission replies apart only by them.
     */
    private final static int REQUEST_CAMERA = 2;
    private final static int REQUEST_GALLERY = 3;
    private final static int REQUEST_CAMERA_PERMISSION = 4;

    private Context context;
    /**
     * This is the same object as context, cast in bind, so bind fails with ClassCastException
     * unless it is given a SiteMonitoringActivity.
     */
    protected SiteMonitoringActivity activity;

    private SiteMonitoringReport report;
    LinearLayout photosContainerView;
    /**
     * Set before the camera or gallery is launched and read again when processing finishes, to get
     * the saved file's path.
     */
    private Uri photoUri;

    private ProcessImageTask processImageTask;
    private ProgressDialog progressDialog;

    @Override
    public void bind(Context context, View fragmentView, SiteMonitoringReport report) {
        // bind must run before any other method, since it sets the container, context, activity
        // and report that they all use.
        photosContainerView = fragmentView.findViewById(R.id.photos_container);
        fragmentView.findViewById(R.id.add_photo).setOnClickListener(this::onAddPhotoClicked);
        this.context = context;
        activity = (SiteMonitoringActivity) context;
        this.report = report;
        initUI();

    }


    /**
     * Rebuilds thumbnails from the file paths already stored in the report.
     */
    public void initUI() {
        String[] photos = report.getImages();
        if (photos.length != 0) {
            for (String photoFileName : photos) {
                addPhotoView(photosContainerView, photoFileName);
            }
        }
    }

    @Override
    public void onResume() {

        // This is paired with unregister in onPause, so done events are handled only while the
        // screen is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause(boolean finishing) {

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {

        // Dismisses a dialog still tied to this context and cancels any running task, so no done
        // event follows teardown.
        hideProgress();
        if (processImageTask != null) {
            processImageTask.cancel(true);
        }
    }

    private void addPhotoView(LinearLayout photosContainerView, String photoFileName) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each thumbnail is a size-by-size square, with a small end margin between neighbours.
        int size = context.getResources().getDimensionPixelSize(R.dimen.image_preview_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        MarginLayoutParamsCompat.setMarginEnd(layoutParams,
                context.getResources().getDimensionPixelSize(R.dimen.spacing_micro));
        imageView.setLayoutParams(layoutParams);
        photosContainerView.addView(imageView);

        Glide.with(context)
                .load(Uri.parse("file://" + photoFileName))
                .into(imageView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessImageTaskDone(ProcessImageTask.ProcessImageTaskDoneEvent event) {

        hideProgress();
        // The event's contents are not read; the result path comes from photoUri, in the same form
        // initUI later reads from the report.
        String fileName = photoUri.getPath();
        report.addImage(fileName);
        addPhotoView(photosContainerView, fileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and a cancelled pick or capture starts no task.
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    showProgress();
                    // Gallery results are passed as mode 2 and camera results as mode 1, together
                    // with the target Uri and the returned intent.
                    processImageTask = new ProcessImageTask(context, photoUri, data, 2);
                    processImageTask.execute();
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    showProgress();
                    processImageTask = new ProcessImageTask(context, photoUri, data, 1);
                    processImageTask.execute();
                }
                break;
        }
    }

    /**
     * Keeps the photo target across recreation while the camera or gallery is open.
     */
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onRestoreInstanceState.
        outState.putParcelable("photoUri", photoUri);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        photoUri = savedInstanceState.getParcelable("photoUri");
    }

    public void onAddPhotoClicked(View v) {
        // The camera permission gates both choices; if it is missing, the request is made and
        // onRequestPermissionsResult restarts this flow once it is granted.
        if (!PermissionUtils.checkPermissions(context, new String[]{Manifest.permission.CAMERA})) {
            PermissionUtils.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            return;
        }

        // The limit is five: with 4 images the chooser opens, and with 5 a toast is shown instead.
        if (report.getImages().length < 5) {
            new AlertDialog.Builder(context)
                    .setItems(new String[]{"Take a picture", "Choose from gallery"},
                            (dialog, which) -> {

                                // Each choice gets a fresh file, and photoUri is set before
                                // launching so the result handler knows where the image belongs.
                                File imageFile = PhotoUtils.generateUriProvider(context);
                                photoUri = Uri.fromFile(imageFile);

                                if (which == 0) { // camera
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    Log.e("URI", photoUri + "");
                                    // The camera receives a FileProvider content Uri for the same
                                    // file, while photoUri keeps the file form so its path can be
                                    // read.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            FileProvider.getUriForFile(context,
                                                    "com.pelvotix.eddmapspro.provider",
                                                    imageFile));
                                    activity.startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                                } else if (which == 1) { // gallery
                                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    activity.startActivityForResult(pickPhoto, REQUEST_GALLERY);
                                }
                            })
                    .show();
        } else {
            UiUtils.showLongToast(context, R.string.photo_limit_error_msg);
        }
    }

    private void showProgress() {
        // Replaces the stored reference with a new indeterminate, cancelable dialog.
        progressDialog = ProgressDialog.show(context, null, "Processing...", true);
    }

    private void hideProgress() {
        // The null check lets this run when no dialog is showing, as it does from onDestroy.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // On denial, choosing OK or cancelling the dialog closes the whole activity.
            if (!PermissionUtils.isGranted(grantResults)) {
                new AlertDialog.Builder(context)
                        .setTitle("Required Permissions")
                        .setMessage("The app requires the camera and write storage permissions for " +
                                "you to fill out the form.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            activity.finish();
                        })
                        .setOnCancelListener(dialog -> {
                            activity.finish();
                        })
                        .show();

            } else {
                // On grant, the add flow runs again; the null view is fine because
                // onAddPhotoClicked never reads it.
                onAddPhotoClicked(null);
            }
        }
    }
}
