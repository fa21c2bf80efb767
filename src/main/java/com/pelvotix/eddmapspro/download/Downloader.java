/*
 * Wraps the system DownloadManager to queue downloads, read their progress and cancel them, and
 * keeps per-download metadata in SharedPrefs keyed by download id. Both start methods build the
 * same request and differ only in the subfolder of the app's external files directory. After
 * enqueueing they store the extras so the completion receiver can look them up later by the same
 * id. The static extras helpers need only a Context, so code without a Downloader instance can
 * read or clear them.
 */
package com.pelvotix.eddmapspro.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;

public class Downloader {
    private static final String TAG = "Downloader";
    /**
     * Extras keys are this prefix followed by the decimal download id, so id 42 gives
     * DOWNLOAD_EXTRAS_42; putExtras, getExtras and removeExtras must all build the key this way.
     */
    private static final String PREFIX_DOWNLOAD_EXTRAS = "DOWNLOAD_EXTRAS_";
    DownloadManager downloadManager;

    private final Context context;

    public Downloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The null type argument saves the file at the root of the app's external files directory,
     * whereas startDownload uses its Downloads subfolder.
     */
    public long startImageDownload(String title, String description, String url, String fileName, DownloaderExtras extras) {
        Log.d(TAG, "startDownload: " + url + " -> " + fileName);
        Uri uri = Uri.parse(url);

        // Mobile data is allowed as well as Wi-Fi, so a download does not wait for a Wi-Fi
        // connection.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(title)
                .setDescription(description)
                .addRequestHeader("Referer", "https://www.eddmaps.org/")
                .addRequestHeader("User-Agent", AppUtils.userAgent(context))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setDestinationInExternalFilesDir(context, null, fileName);

        // The returned id is what getProgress, cancelDownload and the extras store use, and it is
        // the id the completion broadcast carries.
        long downloadId = downloadManager.enqueue(request);
        putExtras(context, downloadId, extras);

        return downloadId;
    }

    public long startDownload(String title, String description, String url, String fileName, DownloaderExtras extras) {
        Log.d(TAG, "startDownload: " + url + " -> " + fileName);

        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(title)
                .setDescription(description)
                .addRequestHeader("Referer", "https://www.eddmaps.org/")
                .addRequestHeader("User-Agent", AppUtils.userAgent(context))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);

        long downloadId = downloadManager.enqueue(request);
        putExtras(context, downloadId, extras);

        return downloadId;
    }
    /**
     * Returns a whole percent, so 750 of 3,000 bytes gives 75000 / 3000 = 25. An id with no row
     * returns 0, and a total of zero bytes throws ArithmeticException, which the catch also turns
     * into 0.
     */
    public int getProgress(long downloadId) {
        int progress = 0;
        try {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor.moveToFirst()) {
                    long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // The bytes are longs before multiplying. For example, 30,000,000 bytes × 100
                    // is 3,000,000,000, which is larger than Integer.MAX_VALUE.
                    progress = (int) (downloadedBytes * 100 / totalBytes);
                }
            } finally {
                // The cursor is closed even when reading a column throws.
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return progress;
    }

    /**
     * DownloadManager.remove cancels the download and deletes its file; the extras entry stays
     * until removeExtras is called.
     */
    public void cancelDownload(long downloadId) {
        downloadManager.remove(downloadId);
    }
    public static void putExtras(Context context, long downloadId, DownloaderExtras extras) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);

        Log.d(TAG, "putExtras: " + JsonUtil.toJson(extras));
        // Null extras write nothing, so no entry exists for that id.
        if (extras != null) {
            sharedPrefs.put(PREFIX_DOWNLOAD_EXTRAS + String.valueOf(downloadId), JsonUtil.toJson(extras));
        }
    }

    public static DownloaderExtras getExtras(Context context, long downloadId) {
        // A missing entry reads as the null default, and that null is what JsonUtil.fromJson
        // receives.
        return JsonUtil.fromJson(SharedPrefs.getInstance(context)
            .get(PREFIX_DOWNLOAD_EXTRAS + String.valueOf(downloadId), (String) null), DownloaderExtras.class);
    }

    public static void removeExtras(Context context, long downloadId) {
        SharedPrefs.getInstance(context).remove(PREFIX_DOWNLOAD_EXTRAS + String.valueOf(downloadId));
    }

    /**
     * Stored as JSON in SharedPrefs. The package ids are boxed so an unset id is null, and
     * DownloadsReceiver treats null and 0 alike.
     */
    public static class DownloaderExtras {
        public String destination;
        public Integer dataPackageId;
        public Integer mapPackageId;
        public Integer kmlId;
        public Integer customPackageId;
    }
}
