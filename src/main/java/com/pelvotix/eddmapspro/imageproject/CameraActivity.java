package com.pelvotix.eddmapspro.imageproject;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.util.PhotoUtils;

import java.io.File;

/**
 * Takes one photo through the system camera. The earlier photo named by the "overlay" extra (an
 * absolute path, or empty) is shown first, so the new photo can be framed like it. On success the
 * result carries "filename", the absolute path of the JPEG saved under photos/.
 */
public class CameraActivity extends BaseActivity {

    public static final String EXTRA_OVERLAY = "overlay";
    public static final String EXTRA_FILENAME = "filename";
    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_PHOTO = "photo";

    /** Where the camera app was told to write the photo being taken. */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(STATE_PHOTO);
        }

        String overlay = getIntent().getStringExtra(EXTRA_OVERLAY);
        ImageView overlayView = findViewById(R.id.overlay);
        if (TextUtils.isEmpty(overlay)) {
            overlayView.setVisibility(View.GONE);
            findViewById(R.id.overlay_label).setVisibility(View.GONE);
        } else {
            Glide.with(this).load(new File(overlay)).into(overlayView);
        }
        findViewById(R.id.take_picture).setOnClickListener(this::onTakePictureClicked);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO, photoPath);
    }

    public void onTakePictureClicked(View v) {
        File file = PhotoUtils.generateUriProvider(this);
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.pelvotix.eddmapspro.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || photoPath == null) {
            return;
        }
        File file = new File(photoPath);
        if (resultCode == RESULT_OK && file.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILENAME, file.getAbsolutePath()));
            finish();
        } else {
            // Cancelled: the empty file is dropped and the screen stays for another try.
            file.delete();
            photoPath = null;
        }
    }
}
