/*
 * Imports a downloaded JSON data package into the database on IntentService's worker thread.
 * onHandleIntent looks up the download's stored extras and marks the package row, then parseFile
 * streams the file in one transaction: top-level counts feed progress, each mapping and revisit
 * object is filled by matching keys to table properties and inserted with the package id and one
 * shared import timestamp, and older rows of the package are deleted. Status and progress go out
 * on the default EventBus. isRunning is shared with onDestroy, so stopping the service makes the
 * parse loops return early.
 */
package com.pelvotix.eddmapspro.customdatamanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.CustomPackage;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.Revisit;
import com.pelvotix.eddmapspro.download.Downloader;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;
import org.threeten.bp.Instant;

public class CustomDataManagerService extends IntentService {

    private static final String TAG = "CustomManagerService";

    /**
     * Intent extra carrying the download id; onHandleIntent reads it with -1 as the default.
     */
    private static final String EXTRA_DOWNLOAD_ID = "com.pelvotix.eddmapspro.customdatamanager.extra.DOWNLOAD_ID";

    static final int PARSE_FILE_STARTED = 0;
    static final int PARSE_FILE_COMPLETED = 1;
    static final int PARSE_FILE_CANCELED = 2;
    static final int PARSE_FILE_ERRORED = -1;

    /**
     * Set true before parsing on the worker thread and false by onDestroy on the main thread;
     * volatile lets the parse loops see the change.
     */
    volatile boolean isRunning = false;
    /**
     * Created with the service on the main thread, so the delayed extras removal runs there, not
     * on the worker thread.
     */
    private final Handler handler = new Handler();
    private EventBus bus;
    private Data data;
    /**
     * Hold the counts the file declares, not the rows inserted; they are reset per intent and sent
     * with every ParseFileEvent.
     */
    int mappingCount = 0;
    int revisitCount = 0;

    public static void start(Context context, long downloadId) {
        Intent intent = new Intent(context, CustomDataManagerService.class);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        context.startService(intent);
    }

    /**
     * stopService matches the service by component, so the extra picks no download; stopping
     * destroys the service, and onDestroy clears isRunning, which stops a parse in progress.
     */
    public static void stop(Context context, long downloadId) {
        Intent intent = new Intent(context, CustomDataManagerService.class);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        context.stopService(intent);
    }

    public CustomDataManagerService() {
        super("CustomDataManagerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bus = EventBus.getDefault();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        data = new Data(this);

        final long downloadId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);

        final Downloader.DownloaderExtras extras = Downloader.getExtras(this, downloadId);
        // Without stored extras there is no package id or file path, so the intent ends without
        // any event.
        if (extras == null) {
            return;
        }
        final int packageId = extras.customPackageId;

        mappingCount = 0;
        revisitCount = 0;
        updateDataPackage(packageId, 3, downloadId);
        bus.post(new ParseFileEvent(downloadId, PARSE_FILE_STARTED, mappingCount, revisitCount));
        isRunning = true;
        String result;
        try {
            // parseFile returns done or cancel; IOExceptions come back as JsonParseException, and
            // JsonReader's type and number mismatches surface as IllegalStateException or
            // NumberFormatException, so all of them land in this catch.
            result = parseFile(downloadId);
        }
        catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            updateDataPackage(packageId, 2, downloadId);
            bus.post(new ParseFileEvent(downloadId, PARSE_FILE_ERRORED, mappingCount, revisitCount));
            result = "";
        }

        if (result.equals("done")) {
            // 99 == done
            updateDataPackage(packageId, 99, null, mappingCount, revisitCount);
            bus.post(new ParseFileEvent(downloadId, PARSE_FILE_COMPLETED, mappingCount, revisitCount));
            // The extras are removed a second later, after the COMPLETED event has been posted.
            handler.postDelayed(() -> Downloader.removeExtras(CustomDataManagerService.this, downloadId), 1000);
        }
        else {
            // Any result other than done, such as cancel from a stopped parse, posts CANCELED
            // without changing the package row again.
            bus.post(new ParseFileEvent(downloadId, PARSE_FILE_CANCELED, mappingCount, revisitCount));
        }
    }

    private void updateDataPackage(int packageId, int status, Long downloadId) {
        data.getDb().update(Update.table(CustomPackage.TABLE)
                .set(CustomPackage.STATUS, status)
                .set(CustomPackage.DOWNLOAD_ID, downloadId)
                .where(CustomPackage.PACKAGE_ID.eq(packageId)));
    }

    /**
     * Reads the current-year counts from Data while writing, so it is called only after
     * parseFile's transaction has ended.
     */
    private void updateDataPackage(int packageId, int status, Long downloadId, int mappingCount, int revisitCount) {
        data.getDb().update(Update.table(CustomPackage.TABLE)
                .set(CustomPackage.STATUS, status)
                .set(CustomPackage.DOWNLOAD_ID, downloadId)
                .set(CustomPackage.MAPPING_COUNT, mappingCount)
                .set(CustomPackage.REVISIT_COUNT, revisitCount)
                .set(CustomPackage.MAPPING_COUNT_YEAR, data.getMappingCountCurrentYear(packageId))
                .set(CustomPackage.REVISIT_COUNT_YEAR, data.getRevisitCountCurrentYear(packageId))
                .where(CustomPackage.PACKAGE_ID.eq(packageId)));
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    private String parseFile(long downloadId) throws JsonParseException {
        File file;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        JsonReader reader = null;
        final Downloader.DownloaderExtras extras = Downloader.getExtras(this, downloadId);
        final String destination = extras.destination;

        file = new File(destination);
        int packageId = extras.customPackageId;
        // One timestamp for every row of this import; the deletes after the loop use it to tell
        // this import's rows from older ones.
        long timestamp = Instant.now().toEpochMilli();

        long start = System.currentTimeMillis();
        int totalCount = 0;
        int positionCount = 0;

        Db db = data.getDb();
        // Inserts and deletes share one transaction that is marked successful only once the whole
        // file is read; a cancel return or an exception reaches endTransaction in finally without
        // that mark.
        db.beginTransaction();
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            reader = new JsonReader(isr);

            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "mappingCount":
                        // The declared counts overwrite the fields and add up to totalCount; they
                        // must come before the arrays in the file, since progress is posted only
                        // while totalCount is nonzero.
                        totalCount += mappingCount = reader.nextInt();
                        break;
                    case "revisitCount":
                        totalCount += revisitCount = reader.nextInt();
                        break;
                    case "mappings":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // Checked before each object, so a stop leaves the loop between
                            // inserts with the rest of the file unread.
                            if (isRunning) {
                                Mapping mapping = parseMapping(reader)
                                        .setPackageId(packageId)
                                        .setTimestamp(timestamp);
                                db.createNew(mapping);
                                postProgress(downloadId, ++positionCount, totalCount);
                            }
                            else {
                                return "cancel";
                            }
                        }
                        reader.endArray();
                        break;
                    case "revisits":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            if (isRunning) {
                                Revisit revisit = parseRevisit(reader)
                                        .setPackageId(packageId)
                                        .setTimestamp(timestamp);
                                db.createNew(revisit);
                                postProgress(downloadId, ++positionCount, totalCount);
                            }
                            else {
                                return "cancel";
                            }
                        }
                        reader.endArray();
                        break;
                    default:
                        // Unknown top-level keys are skipped together with their whole value.
                        reader.skipValue();
                        break;
                }
            }
            // Drop mappings of this package left over from earlier imports
            db.deleteWhere(Mapping.class, Mapping.PACKAGE_ID.eq(packageId)
                    .and(Mapping.TIMESTAMP.lt(timestamp)));
            // Same for revisits: rows of this package older than this import's timestamp are
            // removed.
            db.deleteWhere(Revisit.class, Revisit.PACKAGE_ID.eq(packageId)
                    .and(Revisit.TIMESTAMP.lt(timestamp)));
            db.setTransactionSuccessful();
        }
        catch (IOException e) {
            e.printStackTrace();
            // Rethrown so onHandleIntent treats file and read errors as parse errors.
            throw new JsonParseException(e);
        }
        finally {
            // The JSON reader, stream reader and file stream are closed in that order, ignoring
            // close errors, before the transaction ends.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    // Do nothing.
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                }
                catch (IOException e) {
                    // Do nothing.
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    // Do nothing.
                }
            }
            db.endTransaction();
        }


        Log.d(TAG, "parseFile: " + (System.currentTimeMillis() - start) / 1000);

        return "done";
    }

    /**
     * Posts only when the integer percent changes; e.g. with totalCount 200, item 2 moves from 0
     * to 1 percent and posts 1, while item 3 stays at 1 and posts nothing. The 100L keeps the
     * product in long, and a zero total posts nothing.
     */
    private void postProgress(long downloadId, int positionCount, int totalCount) {
        if (totalCount != 0) {
            int progressBefore = (int) ((positionCount - 1) * 100L / totalCount);
            int progressAfter = (int) (positionCount * 100L / totalCount);
            if (progressAfter != progressBefore) {
                bus.post(new ParseProgressEvent(downloadId, progressAfter));
            }
        }
    }

    /**
     * Reads one JSON object into a Mapping, setting each field whose key matches one of Mapping's
     * properties and skipping the other values.
     */
    private static Mapping parseMapping(JsonReader reader) throws IOException {
        Mapping mapping = new Mapping();

        reader.beginObject();
        while (reader.hasNext()) {
            if (! setProperty(reader, mapping, reader.nextName(), Mapping.PROPERTIES)) {
                reader.skipValue();
            }
        }
        reader.endObject();
        return mapping;
    }

    private static Revisit parseRevisit(JsonReader reader) throws IOException {
        Revisit revisit = new Revisit();

        reader.beginObject();
        while (reader.hasNext()) {
            if (! setProperty(reader, revisit, reader.nextName(), Revisit.PROPERTIES)) {
                reader.skipValue();
            }
        }
        reader.endObject();
        return revisit;
    }

    /**
     * Finds the property named like the JSON key and reads the next value with the JsonReader
     * method for that property's type, so a value that method cannot read throws; returns false
     * when no property has the name so the caller can skip the value.
     */
    private static boolean setProperty(JsonReader reader, TableModel model, String name,
            Property<?>[] properties) throws IOException {
        boolean found = false;
        for (Property<?> property : properties) {
            if (name.equals(property.getName())) {
                if (property instanceof Property.StringProperty) {
                    model.set((Property.StringProperty) property, reader.nextString());
                }
                else if (property instanceof Property.BooleanProperty) {
                    model.set((Property.BooleanProperty) property, reader.nextBoolean());
                }
                else if (property instanceof Property.DoubleProperty) {
                    model.set((Property.DoubleProperty) property, reader.nextDouble());
                }
                else if (property instanceof Property.IntegerProperty) {
                    model.set((Property.IntegerProperty) property, reader.nextInt());
                }
                else if (property instanceof Property.LongProperty) {
                    model.set((Property.LongProperty) property, reader.nextLong());
                }
                found = true;
            }
        }
        return found;
    }

    /**
     * Lifecycle event for one download; eventType is one of the PARSE_FILE constants and the
     * counts are those the file declared so far.
     */
    public static class ParseFileEvent {
        public final long downloadId;
        public final int eventType;
        public final int mappingCount;
        public final int revisitCount;

        public ParseFileEvent(long downloadId, int eventType, int mappingCount, int revisitCount) {
            this.downloadId = downloadId;
            this.eventType = eventType;
            this.mappingCount = mappingCount;
            this.revisitCount = revisitCount;
        }
    }

    /**
     * progress is the integer percent of the declared total, as computed in postProgress.
     */
    public static class ParseProgressEvent {
        public final long downloadId;
        public final int progress;

        public ParseProgressEvent(long downloadId, int progress) {
            this.downloadId = downloadId;
            this.progress = progress;
        }
    }
}
