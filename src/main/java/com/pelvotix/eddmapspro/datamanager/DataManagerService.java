/*
 * Imports a downloaded data package file into the local database on a background thread. start
 * queues an intent carrying a download id. onHandleIntent looks up that download's extras, marks
 * the package as parsing and calls parseFile. parseFile streams the JSON file with a JsonReader,
 * inserts each mapping and revisit inside one transaction, then deletes the package's rows from
 * earlier imports. Progress and outcome are posted as ParseFileEvent and ParseProgressEvent on the
 * default EventBus. The counters and the isRunning flag are shared by onHandleIntent, parseFile
 * and onDestroy, and stop cancels a running parse by destroying the service.
 */
package com.pelvotix.eddmapspro.datamanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.DataPackage;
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

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.threeten.bp.Instant;

public class DataManagerService extends IntentService {
    private static final String TAG = "DataManagerService";

    private static final String EXTRA_DOWNLOAD_ID = "com.pelvotix.eddmapspro.datamanager.extra.DOWNLOAD_ID";

    /**
     * Values of ParseFileEvent.eventType; subscribers compare against these to tell the outcomes
     * of one download's parse apart.
     */
    static final int PARSE_FILE_ERRORED   = -1;
    static final int PARSE_FILE_STARTED   =  0;
    static final int PARSE_FILE_COMPLETED =  1;
    static final int PARSE_FILE_CANCELED  =  2;

    @Inject
    Data data;

    private EventBus bus;

    public DataManagerService() {
        super("DataManagerService");
    }

    public static void start(Context context, long downloadId) {
        Intent intent = new Intent(context, DataManagerService.class);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        context.startService(intent);
    }

    /**
     * stopService ends the whole service whatever the extra holds; onDestroy then clears
     * isRunning, and parseFile returns "cancel" at its next record.
     */
    public static void stop(Context context, long downloadId) {
        Intent intent = new Intent(context, DataManagerService.class);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The injected Data must be set before any intent is handled, because every database call
        // goes through it.
        App.appComponent(this).inject(this);
        bus = EventBus.getDefault();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Falls back to -1 when the extra is absent, and Downloader.getExtras is then expected to
        // find nothing.
        long downloadId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
        Downloader.DownloaderExtras extras = Downloader.getExtras(this, downloadId);
        // Without extras there is no package id or file path, so the intent is dropped silently
        // and no event is posted.
        if (extras == null) return;

        int packageId = extras.dataPackageId;

        // The counters are fields that persist across queued intents, so they are reset for each
        // new download.
        mappingCount = 0;
        revisitCount = 0;
        // Status 3 is shown as parsing in DataPackageAdapter; the download id is kept so the row
        // stays tied to this download.
        updateDataPackage(packageId, 3, downloadId);
        bus.post(new ParseFileEvent(downloadId, PARSE_FILE_STARTED, mappingCount, revisitCount));
        isRunning = true;

        // Stays empty unless parseFile finishes, so every outcome other than "done" falls to the
        // else branch.
        String result = "";

        try {
            result = parseFile(downloadId);
        } catch (JsonParseException e) {
            // Status 2 returns the package to the downloaded state, so it can be parsed again.
            updateDataPackage(packageId, 2, downloadId);
            bus.post(new ParseFileEvent(downloadId, PARSE_FILE_ERRORED, mappingCount, revisitCount));
        }

        if (result.equals("done")) {
            // Status 99 marks the package available and clears its download id. The counts stored
            // are the ones read from the file header.
            updateDataPackage(packageId, 99, null, mappingCount, revisitCount);
            bus.post(new ParseFileEvent(downloadId, PARSE_FILE_COMPLETED, mappingCount, revisitCount));
            // The handler was created with the service, so removal runs one second (1000 ms) later
            // on that thread's looper.
            handler.postDelayed(() -> Downloader.removeExtras(this, downloadId), 1000);
        } else {
            bus.post(new ParseFileEvent(downloadId, PARSE_FILE_CANCELED, mappingCount, revisitCount));
        }
    }

    /**
     * Sets only status and download id; the overload below also stores the totals and the
     * current-year counts queried from Data.
     */
    private void updateDataPackage(int packageId, int status, Long downloadId) {
        data.getDb().update(Update.table(DataPackage.TABLE)
                .set(DataPackage.STATUS, status)
                .set(DataPackage.DOWNLOAD_ID, downloadId)
                .where(DataPackage.PACKAGE_ID.eq(packageId)));
    }

    /**
     * Filled by parseFile from the file's "mappingCount" and "revisitCount" fields, and read back
     * by onHandleIntent for events and the final update.
     */
    int mappingCount = 0;
    int revisitCount = 0;

    private void updateDataPackage(int packageId, int status, Long downloadId, int mappingCount, int revisitCount) {
        data.getDb().update(Update.table(DataPackage.TABLE)
                .set(DataPackage.STATUS, status)
                .set(DataPackage.DOWNLOAD_ID, downloadId)
                .set(DataPackage.MAPPING_COUNT, mappingCount)
                .set(DataPackage.REVISIT_COUNT, revisitCount)
                .set(DataPackage.MAPPING_COUNT_YEAR, data.getMappingCountCurrentYear(packageId))
                .set(DataPackage.REVISIT_COUNT_YEAR, data.getRevisitCountCurrentYear(packageId))
                .where(DataPackage.PACKAGE_ID.eq(packageId)));
    }

    /**
     * Written by onDestroy on the main thread and read by the worker thread inside parseFile, so
     * it is volatile.
     */
    volatile boolean isRunning = false;
    private final Handler handler = new Handler();

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Returns "done" when the whole file is read and the transaction is marked successful. It
     * returns "cancel" before that point if isRunning is cleared. Every new row gets the same
     * timestamp, and rows of the package with an older timestamp are deleted afterwards.
     */
    private String parseFile(long downloadId) throws JsonParseException {
        Downloader.DownloaderExtras extras = Downloader.getExtras(this, downloadId);
        String destination = extras.destination;
        File file = new File(destination);
        int packageId = extras.dataPackageId;
        // Taken once before any insert, so all rows from this run compare equal and the delete
        // step keeps every one of them.
        long timestamp = Instant.now().toEpochMilli();
        long t1 = System.currentTimeMillis();

        Db db = data.getDb();
        db.beginTransaction();

        FileInputStream fis = null;
        InputStreamReader isr = null;
        JsonReader reader = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            reader = new JsonReader(isr);

            // The file's top level must be a JSON object; anything else throws
            // IllegalStateException, which is turned into JsonParseException below.
            reader.beginObject();
            // total is known only if the count fields come before the arrays. For example,
            // mappingCount 150 and revisitCount 50 give total 200, and counter then runs 1 to 200
            // across both arrays.
            int total = 0, counter = 0;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("mappingCount".equals(name)) {
                    // The chained assignment stores the field and adds it to total in one step.
                    total += mappingCount = reader.nextInt();
                } else if ("revisitCount".equals(name)) {
                    total += revisitCount = reader.nextInt();
                } else if ("mappings".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // The return happens inside the try, before setTransactionSuccessful; the
                        // finally block still closes the streams and ends the transaction.
                        if (!isRunning) return "cancel";
                        Mapping mapping = parseMapping(reader);
                        mapping.setPackageId(packageId).setTimestamp(timestamp);
                        db.createNew(mapping);
                        postProgress(downloadId, ++counter, total);
                    }
                    reader.endArray();
                } else if ("revisits".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        if (!isRunning) return "cancel";
                        Revisit revisit = parseRevisit(reader);
                        revisit.setPackageId(packageId).setTimestamp(timestamp);
                        db.createNew(revisit);
                        postProgress(downloadId, ++counter, total);
                    }
                    reader.endArray();
                } else {
                    // Any unrecognized top-level field is consumed whole, so the reader stays
                    // aligned on the next name.
                    reader.skipValue();
                }
            }

            // Drop the mappings left over from earlier imports of this package
            db.deleteWhere(Mapping.class, Mapping.PACKAGE_ID.eq(packageId).and(Mapping.TIMESTAMP.lt(timestamp)));
            // Revisits are deleted by the same package-and-older-timestamp rule as mappings.
            db.deleteWhere(Revisit.class, Revisit.PACKAGE_ID.eq(packageId).and(Revisit.TIMESTAMP.lt(timestamp)));

            db.setTransactionSuccessful();
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        } finally {
            try {
                if (reader != null) reader.close();
                if (isr != null) isr.close();
                if (fis != null) fis.close();
            } catch (IOException ignored) { }
            // Called on every path, whether the method returns normally, returns "cancel" or
            // throws.
            db.endTransaction();
        }

        long t2 = System.currentTimeMillis();
        // Logs whole seconds only, because of integer division: 2500 ms prints 2.
        Log.d(TAG, "parseFile: " + (t2 - t1) / 1000);

        return "done";
    }

    /**
     * Posts only when the integer percentage changes. With total 200, counter 1 gives 0 and 0, so
     * nothing is posted; counter 2 gives 0 then 1, so 1 is posted. This limits the events to about
     * one per percent.
     */
    private void postProgress(long downloadId, int counter, int total) {
        // With no counts in the file, total is 0 and the division below would fail, so progress is
        // not reported.
        if (total == 0) return;
        // The 100L makes the multiplication long, so counter * 100 cannot overflow int on very
        // large files.
        int prevProg = (int)((counter - 1) * 100L / total);
        int progress = (int)(counter * 100L / total);
        if (progress != prevProg) {
            bus.post(new ParseProgressEvent(downloadId, progress));
        }
    }

    /**
     * Posted at start, error, completion and cancel of a parse. The counts are the file header
     * values read so far.
     */
    public static class ParseFileEvent {

        public final long downloadId;
        public final int eventType, mappingCount, revisitCount;

        public ParseFileEvent(long downloadId, int eventType, int mappingCount, int revisitCount) {
            this.downloadId = downloadId;
            this.eventType = eventType;
            this.mappingCount = mappingCount;
            this.revisitCount = revisitCount;
        }

    }

    /**
     * progress is a whole percentage from 0 to 100 of records inserted.
     */
    public static class ParseProgressEvent {

        public final long downloadId;
        public final int progress;

        public ParseProgressEvent(long downloadId, int progress) {
            this.downloadId = downloadId;
            this.progress = progress;
        }

    }

    /**
     * Fields with no matching Mapping property are skipped, so extra JSON fields do not break
     * parsing.
     */
    private static Mapping parseMapping(JsonReader reader) throws IOException {
        final Mapping mapping = new Mapping();

        reader.beginObject();
        while (reader.hasNext()) {
            if (!setProperty(reader, mapping, reader.nextName(), Mapping.PROPERTIES))
                reader.skipValue();
        }
        reader.endObject();

        return mapping;
    }

    private static Revisit parseRevisit(JsonReader reader) throws IOException {
        final Revisit revisit = new Revisit();

        reader.beginObject();
        while (reader.hasNext()) {
            if (!setProperty(reader, revisit, reader.nextName(), Revisit.PROPERTIES))
                reader.skipValue();
        }
        reader.endObject();

        return revisit;
    }

    /**
     * Matches the JSON name against each property's column name and reads the value with the
     * reader method that fits the property's type. It returns true when a name matched, so the
     * caller skips the value only when nothing matched.
     */
    private static boolean setProperty(JsonReader reader, TableModel model, String nextName, Property<?>[] properties) throws IOException {
        boolean res = false;
        for (Property<?> property : properties) {
            if (nextName.equals(property.getName())) {
                if (property instanceof Property.StringProperty) {
                    model.set((Property.StringProperty) property, reader.nextString());
                } else if (property instanceof Property.BooleanProperty) {
                    model.set((Property.BooleanProperty) property, reader.nextBoolean());
                } else if (property instanceof Property.DoubleProperty) {
                    model.set((Property.DoubleProperty) property, reader.nextDouble());
                } else if (property instanceof Property.IntegerProperty) {
                    model.set((Property.IntegerProperty) property, reader.nextInt());
                } else if (property instanceof Property.LongProperty) {
                    model.set((Property.LongProperty) property, reader.nextLong());
                }
                res = true;
            }
        }
        return res;
    }
}
