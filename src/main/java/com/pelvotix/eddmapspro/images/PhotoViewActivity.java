/*
 * Shows one image, passed as a Uri extra, in a zoomable view. newIntent packs the Uri, and
 * onCreate reads it back, attaches a PhotoViewAttacher to the ImageView and has Glide load the
 * image into that view. When the drawable arrives the attacher is updated to fit it, and a failed
 * load shows a long toast instead.
 */
package com.pelvotix.eddmapspro.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.util.UiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity {

    private static final String EXTRA_URI = "uri";

    /**
     * onCreate reads the Uri only from the EXTRA_URI key, so callers should start this activity
     * with the intent built here.
     */
    public static Intent newIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        return intent;
    }

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        imageView = (ImageView) findViewById(R.id.image);

        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        // The attacher is created before the load starts so the Glide target below can call update
        // on it.
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        Glide.with(this)
                .load(uri)
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        // This runs after super has set the drawable, so update recalculates the
                        // zoom for the new image's size.
                        attacher.update();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        UiUtils.showLongToast(PhotoViewActivity.this, R.string.image_load_error_msg);
                    }
                });
    }
}
