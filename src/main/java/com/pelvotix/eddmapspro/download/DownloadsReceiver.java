/*
 * Reacts to the system's download-complete broadcast. It looks up the finished download's status
 * and posts it on the default EventBus. For a successful download, it reads the extras saved by
 * Downloader and hands the download id to the matching processing service. Those extras, written
 * at enqueue time, are what tie a download id to the kind of package it holds.
 */
package com.pelvotix.eddmapspro.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.pelvotix.eddmapspro.customdatamanager.CustomDataManagerService;
import com.pelvotix.eddmapspro.datamanager.DataManagerService;
import com.pelvotix.eddmapspro.mapmanager.MapManagerService;
import com.pelvotix.eddmapspro.util.JsonUtil;

import org.greenrobot.eventbus.EventBus;

public class DownloadsReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // -1 is the fallback when the intent carries no id, and it is treated as nothing to do.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            if (downloadId == -1) {
                return;
            }
            int status = getStatus(context, downloadId);
            // The event is posted for every status, failures included, before any processing
            // starts.
            EventBus.getDefault().post(new DownloadCompleteEvent(downloadId,status));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Downloader.DownloaderExtras extras = Downloader.getExtras(context, downloadId);

                Log.d(TAG, "extras: " + JsonUtil.toJson(extras));
                // The checks run in order, so extras with both a data and a map package id go only
                // to DataManagerService. An id of 0 counts as unset, and extras with none of these
                // three ids, such as only a kmlId, start nothing.
                if (extras != null && extras.dataPackageId != null && extras.dataPackageId != 0) {
                    DataManagerService.start(context.getApplicationContext(), downloadId);
                } else if (extras != null && extras.mapPackageId != null && extras.mapPackageId != 0) {
                    MapManagerService.start(context.getApplicationContext(), downloadId);
                } else if (extras != null && extras.customPackageId != null && extras.customPackageId != 0) {
                    CustomDataManagerService.start(context.getApplicationContext(), downloadId);
                }
            }
        }
    }

    private int getStatus(Context context, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
        // Returns 0 when the download has no row; 0 matches no DownloadManager status constant, so
        // the caller skips processing.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            cursor.close();
            return status;
        }
        cursor.close();
        return 0;
    }

    public static class DownloadCompleteEvent {
        public final long downloadId;
        public final int status;

        public DownloadCompleteEvent(long downloadId, int status) {
            this.downloadId = downloadId;
            this.status = status;
        }
    }
}
