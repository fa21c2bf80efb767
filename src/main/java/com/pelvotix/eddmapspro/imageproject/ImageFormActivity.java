/*
 * Shows a form for one Image record passed in through the intent, where the user names it and
 * takes a photo through CameraActivity before saving. An unsaved Image is editable: typing updates
 * its label live through imageLabelWatcher, and the photo button opens the camera, optionally with
 * an earlier photo of the same site as an overlay. The Save menu item then validates and persists
 * it. A saved Image is read-only: its label is filled in and disabled, its photo is loaded, the
 * photo button does nothing and no Save item is offered. mImage is kept across recreation through
 * the saved-instance state.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ImageFormActivity extends BaseActivity {

    public static final String EXTRA_IMAGE = "image";
    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    private static final int REQUEST_CAMERA = 2001;

    @Inject
    Data data;

    // Instance variables
    Image mImage;

    // UI variables
    EditText imageName;
    TextView dateLabel;
    ImageButton photoView;

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }

    public static Intent newIntent(Context packageContext, Image image) {
        Intent intent = new Intent(packageContext, ImageFormActivity.class);
        intent.putExtra(EXTRA_IMAGE, image);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_form);
        imageName = findViewById(R.id.img_name);
        dateLabel = findViewById(R.id.dateLabel);

        photoView = findViewById(R.id.photo_button);
        photoView.setOnClickListener(this::onPhotoButtonClicked);

        imageName.addTextChangedListener(imageLabelWatcher);

        // mImage is read from the intent on first creation and from the saved state on
        // recreation.
        if (savedInstanceState == null) {
            mImage = getIntent().getParcelableExtra(EXTRA_IMAGE);
        } else {
            mImage = savedInstanceState.getParcelable(EXTRA_IMAGE);
        }

        // Without an Image nothing on this screen can work, so the activity closes. The return
        // keeps the rest of onCreate from dereferencing null.
        if (mImage == null) {
            finish();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }

        dateLabel.setText(mImage.getEstablishedDate());

        // Only saved records are filled in and locked; a new record starts with an empty label and
        // no photo.
        if (mImage.isSaved()) {
            populateData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_IMAGE, mImage);
    }

    public void populateData() {
        imageName.setText(mImage.getImageLabel());
        // Disabled so a saved record's label cannot change, since the watcher would otherwise
        // write edits back into mImage.
        imageName.setEnabled(false);

        Glide.with(this).load(mImage.getFilename()).into(photoView);
    }

    /**
     * Checks the label and file name held on mImage, not the widgets. Every failure is gathered so
     * all show together in one dialog, joined by newlines: with neither set, both messages appear
     * on two lines. Only with no errors is the record persisted, the queue flag raised and the
     * screen closed.
     */
    public void onSave() {
        List<String> errors = new ArrayList<>();

        if (TextUtils.isEmpty(mImage.getImageLabel())) {
            errors.add("Please enter image name");
        }

        if (TextUtils.isEmpty(mImage.getFilename())) {
            errors.add("Please add picture");
        }

        if (errors.size() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(TextUtils.join("\n", errors))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            data.getDb().persist(mImage);
            Toast.makeText(this, "Image report is saved!", Toast.LENGTH_SHORT).show();
            QueueObservable.getInstance().setFlag();
            finish();
        }
    }

    public TextWatcher imageLabelWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Copies each edit straight into mImage, so onSave and onSaveInstanceState see the current
        // text without reading the EditText.
        public void afterTextChanged(Editable s) {
            mImage.setImageLabel(s.toString());
        }
    };

    /**
     * Works only for unsaved records. The number of existing images for the same site decides how
     * the camera starts: none opens it with an empty overlay, one uses that image's file as the
     * overlay, and more shows a chooser of their labels. For an overlay, mImage stores only the
     * file's name while the camera gets the full path.
     */
    public void onPhotoButtonClicked(View view) {
        if (!mImage.isSaved()) {
            List<Image> images = data.getProjectImagesBySite(mImage.getSiteUuid());
            if (images.size() == 0) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("overlay", "");
                startActivityForResult(intent, REQUEST_CAMERA);
            } else if (images.size() == 1) {
                Intent intent = new Intent(this, CameraActivity.class);
                mImage.setImageOverlay(new File(images.get(0).getFilename()).getName());
                intent.putExtra("overlay", images.get(0).getFilename());
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                List<String> imageLabel = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    imageLabel.add(images.get(i).getImageLabel());
                }

                new AlertDialog.Builder(this)
                        .setTitle("Select Comparative Overlay")
                        .setItems(imageLabel.toArray(new String[imageLabel.size()]), (dialog, which) -> {
                            Intent intent = new Intent(this, CameraActivity.class);
                            // which is the tapped row's index, and the rows were built in the same
                            // order as images. Picking the second label gives which = 1 and so
                            // images.get(1).
                            mImage.setImageOverlay(new File(images.get(which).getFilename()).getName());
                            intent.putExtra("overlay", images.get(which).getFilename());
                            startActivityForResult(intent, REQUEST_CAMERA);
                        })
                        .show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves mImage unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Here data is the result Intent parameter, which shadows the injected Data field. The
            // picture path is read from the "filename" extra.
            mImage.setFilename(data.getExtras().getString("filename"));

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);

            // The spinner shows while Glide loads the new file, and disk caching is turned off for
            // this load.
            Glide.with(this).load(mImage.getFilename())
                    .placeholder(circularProgressDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(photoView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The null check covers an onCreate that finished early without an Image. Saved records
        // get no Save item.
        if (mImage != null && !mImage.isSaved()) {
            inflater.inflate(R.menu.save, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {

            // The event still passes to the superclass afterwards.
            onSave();
        }
        return super.onOptionsItemSelected(item);
    }
}
