/*
 * Shows one help image in a view that can be zoomed and panned, chosen by a page number from the
 * launching intent. Callers build the intent with newIntent, and onCreate reads the page and hands
 * it to showPage, which maps it to a drawable and loads it with Glide. Once the drawable is set,
 * the PhotoViewAttacher on the same view is updated so its zoom fits the loaded image. The close
 * button finishes the activity.
 */
package com.pelvotix.eddmapspro.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import uk.co.senab.photoview.PhotoViewAttacher;

public class HelpActivity extends BaseActivity {

    /**
     * Page numbers for newIntent; showPage switches on the literal values 1 to 9, so changing a
     * number here needs the matching case changed too.
     */
    public static final int PAGE_PHOTO_PROJECT = 1;
    public static final int PAGE_COUNTY_DATA = 2;
    public static final int PAGE_CUSTOM_DATA = 3;
    public static final int PAGE_MONITORING_ZONE = 4;
    public static final int PAGE_PROJECT_AREA = 5;
    public static final int PAGE_AERIAL_MAP = 6;
    public static final int PAGE_ROAD_MAP = 7;
    public static final int PAGE_QUEUE = 8;
    public static final int PAGE_APP_SETTING = 9;

    private static final String EXTRA_PAGE = "page";

    private ImageView imageView;

    public static Intent newIntent(Context context, int page) {
        return new Intent(context, HelpActivity.class).putExtra(EXTRA_PAGE, page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        imageView = (ImageView) findViewById(R.id.image);
        ((ImageButton) findViewById(R.id.close)).setOnClickListener(v -> finish());

        // A missing extra falls back to page 1, the photo project image.
        int page = getIntent().getIntExtra(EXTRA_PAGE, PAGE_PHOTO_PROJECT);
        showPage(page);
    }

    private void showPage(int page) {
        // Stays zero for any page outside 1 to 9, and then nothing is loaded, leaving the image
        // view empty.
        int resource = 0;

        switch (page) {
            case 1:
                resource = R.drawable.help_photo_project;
                break;
            case 2:
                resource = R.drawable.help_county_dataset;
                break;
            case 3:
                resource = R.drawable.help_custom_dataset;
                break;
            case 4:
                resource = R.drawable.help_monitoring_zone;
                break;
            case 5:
                resource = R.drawable.help_project_area;
                break;
            case 6:
                resource = R.drawable.help_aerial_map;
                break;
            case 7:
                resource = R.drawable.help_road_map;
                break;
            case 8:
                resource = R.drawable.help_upload_queue;
                break;
            case 9:
                resource = R.drawable.help_app_settings;
                break;
        }

        if (resource != 0) {
            // Attached before loading so the view already has zoom handling when the drawable
            // arrives.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);

            // With DiskCacheStrategy.ALL, Glide keeps both the source and the transformed image in
            // its disk cache.
            Glide.with(this).load(resource)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new DrawableImageViewTarget(imageView){
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            // Must follow super, which sets the drawable; update then recomputes
                            // the zoom matrix for the new image size.
                            attacher.update();
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }
    }
}
