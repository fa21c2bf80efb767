/*
 * Creates destination files for new photos and opens stored photos in a viewer. Each generator
 * builds a timestamped JPEG name inside a directory it first tries to create. Only
 * generateUriProvider(Context) uses app-specific external storage. The other two use a subfolder
 * of the shared Pictures directory and differ only in returning a File or a file Uri.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelvotix.eddmapspro.images.PhotoViewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtils {

    private static final String TAG = "PhotoUtils";

    public static File generateUriProvider(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "photos");
        // A failed mkdirs is only logged, and the File is still returned.
        if (!dir.mkdirs()) {
            Log.e(TAG, "Unable to create image directory");
        }
        // Names resolve to the second, so two calls within the same second return the same path.
        String filename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date()) + ".jpg";
        return new File(dir, filename);
    }

    public static Uri generateUri() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "EDDMapS-Pro");
        if (!dir.mkdirs()) {
            Log.e(TAG, "Unable to create image directory");
        }
        String filename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date()) + ".jpg";
        return Uri.fromFile(new File(dir, filename));
    }

    public static File generateUriProvider() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "EDDMapS-Pro");
        if (!dir.mkdirs()) {
            Log.e(TAG, "Unable to create image directory");
        }
        String filename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date()) + ".jpg";
        return new File(dir, filename);

    }

    public static void viewPhoto(Context context, String uri) {
        Intent intent = PhotoViewActivity.newIntent(context, Uri.parse(
                uri.startsWith("/") ? "file://" + uri : uri));
        context.startActivity(intent);
    }
}
