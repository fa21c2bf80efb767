/*
 * Downloads the locations of one monitoring zone in the background, stores them in the local
 * database, and reports the outcome on the default EventBus. A caller uses start to queue an
 * intent with the zone's site id, project id and list position. onHandleIntent reads those extras,
 * builds the HTTP client and the database handle, and then runs saveLocations. saveLocations
 * fetches a JSON object with "formschema" and "sites" arrays and replaces the matching rows inside
 * one transaction. Its return code picks a completed or an errored SaveLocationsEvent, and that
 * event carries the site id and position back to the listener.
 */
package com.pelvotix.eddmapspro.monitoring;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.FormSchema;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.http.HttpInterceptor;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * As an IntentService, it handles queued intents one after another on a single worker thread, so
 * two zone downloads never write at the same time.
 */
public class CacheLocationsService extends IntentService {
    public static final String EXTRA_SITE = "site";
    public static final String EXTRA_PROJECT = "project";
    public static final String EXTRA_POSITION = "download_position";
    /**
     * These two values are the only eventType values posted in SaveLocationsEvent.
     */
    public static final int PARSE_FILE_COMPLETED = 1;
    public static final int PARSE_FILE_ERRORED = -1;

    /**
     * db and client are assigned at the start of each onHandleIntent, and saveLocations uses them
     * without checks, so they must be set before it runs.
     */
    private Db db;
    private OkHttpClient client;
    private EventBus bus;

    public CacheLocationsService() {
        super("CacheLocationsService");
    }

    /**
     * The three ints travel as intent extras and are read back in onHandleIntent. startService
     * returns at once, and the result arrives later as an event.
     */
    public static void start(Context context, int site, int project, int downloadPos) {
        Intent intent = new Intent(context, CacheLocationsService.class);
        intent.putExtra(EXTRA_SITE, site);
        intent.putExtra(EXTRA_PROJECT, project);
        intent.putExtra(EXTRA_POSITION, downloadPos);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bus = EventBus.getDefault();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new client is built for every intent, with the app's HttpInterceptor added to its
        // chain.
        client = new OkHttpClient.Builder().addInterceptor(new HttpInterceptor(this)).build();
        // If the extras are missing, the site and project ids fall back to 0, and the request is
        // still sent with those values.
        int siteId = intent.getIntExtra(EXTRA_SITE, 0);
        int projectId = intent.getIntExtra(EXTRA_PROJECT, 0);
        // -1 is used when no position was given. The value is only passed back in the event, with
        // the site id by which the receiver finds its row.
        int downloadPos = intent.getIntExtra(EXTRA_POSITION, -1);
        db = new Data(this).getDb();

        // Only 200 counts as success. For example, a 404 response returns 404 and posts
        // PARSE_FILE_ERRORED with code 404, and an IOException posts code 500.
        int result = saveLocations(siteId, projectId);
        if (result == 200) {
            bus.post(new SaveLocationsEvent(PARSE_FILE_COMPLETED,downloadPos, result, siteId));
        }
        else {
            bus.post(new SaveLocationsEvent(PARSE_FILE_ERRORED,downloadPos, result, siteId));
        }
    }

    /**
     * Returns 200 once the cache is written, the HTTP status when the response is unsuccessful, or
     * 500 on IOException or a malformed response.
     */
    public int saveLocations(int siteId, int projectId) {
        // The user's token authorizes the request, and the user's id scopes which cached locations
        // are replaced.
        Account user = AccountUtils.getUser(this);
        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url("https://api.zonecloud.example/v2/user/me/projects/"+projectId+"/sites/"+siteId+"/locations")
                    .addHeader("Authorization", "Bearer " + user.token)
                    .addHeader("User-Agent", AppUtils.userAgent(this))
                    .get()
                    .build();

            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The body is read into a string once here, and the finally block closes it
                // afterwards.
                String jsonString = response.body().string();
                JsonObject json = JsonUtil.fromJson(jsonString, JsonObject.class);

                // setTransactionSuccessful is reached only after every schema and location is
                // persisted. An exception in either loop skips it before endTransaction runs.
                db.beginTransaction();
                try {

                JsonArray formArray = json.get("formschema").getAsJsonArray();
                for (int i=0; i < formArray.size(); i++) {
                    JsonObject obj = formArray.get(i).getAsJsonObject();
                    // Any stored schema with the same form id is deleted before the new one is
                    // inserted. If the array repeats a formid, the later entry is the one kept.
                    db.deleteWhere(FormSchema.class, FormSchema.FORM_ID.eq(obj.get("formid").getAsString()));
                    FormSchema schema = new FormSchema();
                    schema.setFormId(obj.get("formid").getAsString());
                    schema.setForm(obj.toString());
                    db.persist(schema);
                }

                JsonArray sitesJson = json.get("sites").getAsJsonArray();
                // All of this user's child locations for the zone are removed first, so a repeat
                // download replaces the set instead of appending to it.
                db.deleteWhere(MonitoringLocation.class, MonitoringLocation.PARENT_ID.eq(siteId)
                        .and(MonitoringLocation.USER_ID.eq(user.id)));
                for (int i=0; i < sitesJson.size(); i++) {
                    JsonObject siteJson = sitesJson.get(i).getAsJsonObject();
                    MonitoringLocation child = new MonitoringLocation();
                    child.setUserId(user.id);
                    child.setParentId(siteId);
                    // Children are stored with the site-group flag false and the zone's site id as
                    // parent. MonitoringZonesProvider's cleanup uses exactly these two fields.
                    child.setIsSiteGroup(false);
                    child.setProjectId(projectId);

                    // A missing or JSON-null sitename is stored as an empty string. siteid, lat,
                    // lon and form are required, and a missing one throws, which ends in 500.
                    String name = "";
                    if (siteJson.has("sitename") && !siteJson.get("sitename").isJsonNull())
                        name = siteJson.get("sitename").getAsString();

                    child.setSiteName(name);
                    child.setSiteId(siteJson.get("siteid").getAsInt());
                    child.setLatitude(siteJson.get("lat").getAsDouble());
                    child.setLongitude(siteJson.get("lon").getAsDouble());

                    // The site's form list is stored as its raw JSON array text.
                    child.setForms(siteJson.get("form").getAsJsonArray().toString());
                    db.persist(child);
                }

                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                return 200;
            }
            // For an unsuccessful response, nothing is written and the HTTP status is returned
            // unchanged.
            return response.code();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return 500;
        } finally {
            // close response; or leave connection hanging
            if (response != null)
                response.body().close();
        }
    }

    /**
     * eventType is PARSE_FILE_COMPLETED or PARSE_FILE_ERRORED, and code is the saveLocations
     * result. The constructor takes downloadPos before code, and the zone's site id last.
     */
    public static class SaveLocationsEvent {
        public final int eventType;
        public final int code;
        public final int downloadPos;
        public final int siteId;

        public SaveLocationsEvent(int eventType, int downloadPos, int code, int siteId) {
            this.eventType = eventType;
            this.downloadPos = downloadPos;
            this.code = code;
            this.siteId = siteId;
        }
    }
}
