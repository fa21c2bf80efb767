package com.pelvotix.eddmapspro.mapmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.MapPackage;
import com.pelvotix.eddmapspro.download.Downloader;
import com.google.gson.JsonParseException;
import com.yahoo.squidb.sql.Update;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * A service for extracting map files in the background.
 */
public class MapManagerService extends IntentService {
    /**
     * Shared path prefix: archives extract under MAPS_DIR + "1", and each package's file list is
     * MAPS_DIR + id + ".txt".
     */
    public static final String MAPS_DIR = "map/";
    private static final String TAG = "MapManagerService";

    public static final String EXTRA_DOWNLOAD_ID = "com.pelvotix.eddmapspro.mapmanager.extra.DOWNLOAD_ID";
    /**
     * Read chunk and output buffer size, in bytes.
     */
    static final int BUFFER = 2048;
    /**
     * Event types posted in ExtractFileEvent.eventType.
     */
    static final int EXTRACT_FILE_STARTED = 0;
    static final int EXTRACT_FILE_COMPLETED = 1;
    static final int EXTRACT_FILE_ERRORED = -1;

    @Inject
    Data data;

    /**
     * Created along with the service on the main thread, so delayed tasks run on the main looper,
     * not on the worker thread that handles intents.
     */
    private final Handler handler = new Handler();
    private EventBus bus;

    public static void start(Context context, long downloadId) {
        Intent intent = new Intent(context, MapManagerService.class);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        context.startService(intent);
    }

    public static class ExtractFileEvent {
        public final long downloadId;
        public final int eventType;

        public ExtractFileEvent(long downloadId, int eventType) {
            this.downloadId = downloadId;
            this.eventType = eventType;
        }
    }

    public static class ExtractProgressEvent {
        public final long downloadId;
        public final int progress;

        public ExtractProgressEvent(long downloadId, int progress) {
            this.downloadId = downloadId;
            this.progress = progress;
        }
    }

    public MapManagerService() {
        super("MapManagerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.appComponent(this).inject(this);

        bus = EventBus.getDefault();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Get the download id
        long downloadId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
        // downloadId is -1 when the extra is absent.
        int mapPackageId = Downloader.getExtras(this, downloadId).mapPackageId;

        // Update the map package that is associated with this download (status 3)
        updateMapPackage(mapPackageId, 3, downloadId);

        // Post a start extraction event
        bus.post(new ExtractFileEvent(downloadId, EXTRACT_FILE_STARTED));

        // extract the file
        try {
            // Failures inside extractFile's stream loop are rethrown as runtime exceptions and,
            // like a JsonParseException, reach this catch.
            extractFile(downloadId);
        } catch (RuntimeException e) {
            // Update the map package that is associated with this download (status 2)
            updateMapPackage(mapPackageId, 2, downloadId);

            // Execution stops after ERRORED: the status stays at 2 and COMPLETED is not posted.
            bus.post(new ExtractFileEvent(downloadId, EXTRACT_FILE_ERRORED));
            return;
        }

        // Update the map package that is associated with this download (status 99)
        updateMapPackage(mapPackageId, 99, null);

        // The downloader extras are cleared on the main thread one second after COMPLETED is
        // posted.
        bus.post(new ExtractFileEvent(downloadId, EXTRACT_FILE_COMPLETED));

        // remove the download extras
        handler.postDelayed(() -> Downloader.removeExtras(this, downloadId), 1000);
    }

    /**
     * Sets status and download id on every row with this package id; a null downloadId clears that
     * column, which is why it is a boxed Long.
     */
    private void updateMapPackage(int mapPackageId, int status, Long downloadId) {
        data.getDb().update(Update.table(MapPackage.TABLE)
                .set(MapPackage.STATUS, status)
                .set(MapPackage.DOWNLOAD_ID, downloadId)
                .where(MapPackage.PACKAGE_ID.eq(mapPackageId)));
    }

    private void extractFile(long downloadId) {
        // create a string version of the zipped file path and get the extras
        Downloader.DownloaderExtras extras = Downloader.getExtras(this, downloadId);
        String downloadedFilePathToZip = extras.destination;
        File downloadedFileToZip = new File(downloadedFilePathToZip);

        int mapPackageId = extras.mapPackageId;

        long startTime = System.currentTimeMillis();

        // Extracts all the files in the zip archive into the map/1 subdirectory of the
        // external downloads directory.
        File extractDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MAPS_DIR + "1");
        // Every package extracts into the same map/1 directory; only the file list is per package,
        // e.g. package 42 writes map/42.txt.
        extractDir.mkdirs();
        Log.d(TAG, "extractFile: extractDir = " + extractDir.getAbsolutePath());

        // Create a file that lists the files that were extracted from the zip archive.
        String localFilename = MAPS_DIR + mapPackageId + ".txt";
        File localFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), localFilename);

        try (FileWriter writer = new FileWriter(localFile);
             FileInputStream fis = new FileInputStream(downloadedFileToZip);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            // Entries must resolve to a path inside the extraction directory
            String extractDirPrefix = extractDir.getCanonicalPath() + File.separator;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                File newFileToZip = new File(extractDir.getAbsolutePath() + "/" + ze.getName());
                // The canonical form resolves ".." and symlinks before the prefix check.
                String canonicalPath = newFileToZip.getCanonicalPath();
                // The trailing separator matters: with extractDir /d/map/1, an entry resolving to
                // /d/map/10/x would pass a bare startsWith on /d/map/1. The exception ends
                // extraction through the catch below, and entries already written stay in place.
                if (!canonicalPath.startsWith(extractDirPrefix)) {
                    throw new SecurityException();
                }

                // Existing files are left untouched and are not added to the package's file list.
                if (newFileToZip.exists()) {
                    Log.d(TAG, "extractFile: " + newFileToZip.getAbsolutePath() + " exists");
                    continue;
                }

                if (ze.isDirectory()) {
                    if (!newFileToZip.exists()) {
                        newFileToZip.mkdirs();
                    }
                    Log.d(TAG, "extractFile: Create directory: " + newFileToZip.getAbsolutePath());
                } else {
                    Log.d(TAG, "extractFile: Extracting: " + ze + " to " + newFileToZip.getAbsolutePath());

                    if (!newFileToZip.isDirectory()) {
                        // Only add files, not directories
                        writer.write(newFileToZip.getAbsolutePath() + "\n");
                    }

                    int count;
                    byte data[] = new byte[BUFFER];
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(newFileToZip);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    try {
                        // read and write until last byte is encountered
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any I/O or path failure stops extraction at that entry, is printed, and is passed
            // on to the caller.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        long endTime = System.currentTimeMillis();
        // Whole seconds through integer division: 2500 ms logs 2.
        Log.d(TAG, "extractFile: " + (endTime - startTime) / 1000);
    }
}
