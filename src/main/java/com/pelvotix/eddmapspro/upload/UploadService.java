/*
 * Uploads the pending items that Data returns and reports progress on the default EventBus.
 * onHandleIntent loads the items and marks each as in progress before sending it. It sends most
 * types as multipart form parts through the injected Api. PendingMapping and SiteMonitoringReport
 * instead go as a JSON body through this class's own OkHttpClient, then a second JSON request
 * carries their photos as base64. Each reply decides whether the local row is deleted or updated
 * with its server id, and the per-item booleans are folded into one UploadFinishedEvent. When the
 * camera_save preference is set, photos are also copied to shared storage.
 */
package com.pelvotix.eddmapspro.upload;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.api.Api;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.http.HttpInterceptor;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;
import com.google.gson.JsonObject;
import com.yahoo.squidb.data.TableModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import rx.Observable;

/**
 * As an IntentService, onHandleIntent is invoked on the service's worker thread, one intent at a
 * time.
 */
public class UploadService extends IntentService {

    private final static String TAG = "UploadService";

    /**
     * Event codes carried by UploadItemEvent.eventType. STARTED is posted when an item's upload is
     * subscribed. COMPLETED follows after its local row is updated or deleted. ERRORED is posted
     * when its request fails or its reply is not accepted.
     */
    public final static int UPLOAD_ITEM_STARTED = 0;
    public final static int UPLOAD_ITEM_COMPLETED = 1;
    public final static int UPLOAD_ITEM_ERRORED = -1;

    /**
     * Filled by the App component in onCreate; prefs, data and api stay null until then.
     */
    @Inject SharedPrefs prefs;
    @Inject Data data;
    @Inject Api api;
    /**
     * The default EventBus, fetched in onCreate; every progress and finish event of this class is
     * posted here.
     */
    private EventBus bus;
    /**
     * Content type of every JSON body this class posts itself: the mapping report, the site
     * monitoring report and the image batch.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by uploadMapping, uploadSiteMonitoring and imageUpload. Each request passes through
     * the HttpInterceptor and may take up to two minutes to write and two to read, which leaves
     * room for image batches sent as one body.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HttpInterceptor(this))
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build();

    /**
     * Each call queues one intent. A call made while an upload pass is running is handled after
     * that pass finishes.
     */
    public static void startUpload(Context context) {
        Log.d(TAG, "startUpload: ");
        context.startService(new Intent(context, UploadService.class));
    }

    /**
     * Per-item progress event. itemId is the row id and itemType the concrete class, so together
     * they identify the row across the different tables.
     */
    public static class UploadItemEvent {
        final long itemId;
        final Class<? extends PendingItem> itemType;
        /**
         * One of UPLOAD_ITEM_STARTED, UPLOAD_ITEM_COMPLETED or UPLOAD_ITEM_ERRORED.
         */
        final int eventType;

        UploadItemEvent(long itemId, Class<? extends PendingItem> itemType, int eventType) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.eventType = eventType;
        }
    }

    /**
     * Posted once per onHandleIntent pass, either after the reduce emits or from the error
     * handler.
     */
    public static class UploadFinishedEvent {
        /**
         * True only when every item's mapped result was true. It is false if any item was rejected
         * or the chain failed. An empty item list gives the reduce seed, true.
         */
        final boolean completed;

        UploadFinishedEvent(boolean completed) {
            this.completed = completed;
        }
    }

    public UploadService() {
        super(TAG);
    }

    @Override public void onCreate() {
        super.onCreate();
        // Injection must happen here, before the first intent reaches onHandleIntent, because that
        // method reads prefs, data and api.
        App.appComponent(this).inject(this);
        bus = EventBus.getDefault();
    }

    /**
     * The intent's contents are not read; each call processes whatever Data returns as pending.
     */
    @Override protected void onHandleIntent(Intent intent) {
        // The list is flattened into single items, and each item is persisted with status 2 before
        // its upload starts. Its reply is then mapped to a success boolean. Finally, reduce ANDs
        // all booleans with seed true.
        data.getPendingItems(1)
                .flatMap(Observable::from)
                .doOnNext(item -> data.getDb().persist((TableModel) item.setStatus(2)))
                .flatMap(item -> Observable.defer(() -> {
                    // Shared fields are appended to the list that serialize() returns, so that
                    // list has to accept add().
                    List<MultipartBody.Part> parts = item.serialize();
                    boolean isMapping = item instanceof PendingMapping;
                    // Mapping items carry their project inside the JSON built by uploadMapping, so
                    // only the form-based items get the fixed project field here.
                    if (!isMapping) {
                        parts.add(MultipartBody.Part.createFormData("project", String.valueOf(83)));
                    }
                    parts.add(MultipartBody.Part.createFormData("source", "5"));
                    parts.add(MultipartBody.Part.createFormData("version", "2.4.8"));
                    parts.add(MultipartBody.Part.createFormData("useragent", AppUtils.userAgent(this)));
                    // A type matching none of these branches yields Observable.empty(). That emits
                    // no reply, so the item adds nothing to the reduce and gets no COMPLETED or
                    // ERRORED event.
                    if (isMapping) return uploadMapping((PendingMapping) item);
                    else if (item instanceof PendingRevisit) return api.uploadRevisit(parts);
                    else if (item instanceof Site) return api.uploadProject(parts);
                    else if (item instanceof Image) {
                        // An Image is only sent once its Site has a server id, which the Site
                        // branch of the map below stores after the site upload is accepted. Until
                        // then the item fails with a plain Exception. That posts ERRORED through
                        // doOnError and sends the whole pass to the subscriber's error handler.
                        Site site = data.getSite(((Image) item).getSiteUuid());
                        if (site.getServerGeneratedId() > 0) {
                            parts.add(MultipartBody.Part.createFormData("siteid", site.getServerGeneratedId().toString()));
                            return api.uploadProjectImage(parts);
                        } else return Observable.error(new Exception());
                    } else if (item instanceof Review) return api.uploadReview(parts);
                    else if (item instanceof ContestReview) return api.uploadContestReview(parts);
                    else if (item instanceof SiteMonitoringReport) return uploadSiteMonitoring((SiteMonitoringReport) item);
                    else return Observable.empty();

                })
                        .doOnSubscribe(() -> bus.post(new UploadItemEvent(((TableModel) item).getId(), item.getClass(), UPLOAD_ITEM_STARTED)))
                        .doOnError(t -> bus.post(new UploadItemEvent(((TableModel) item).getId(), item.getClass(), UPLOAD_ITEM_ERRORED)))
                        .map(res -> {
                            // Mapping and monitoring replies are JSON with an objectids array,
                            // whose first id is the created occurrence that receives the photos.
                            // The row is deleted and COMPLETED posted only when that array is
                            // non-empty and imageUpload returns true. A missing or empty array, a
                            // parse error or a failed image upload keeps the row and posts
                            // ERRORED.
                            if (item instanceof PendingMapping || item instanceof SiteMonitoringReport) {
                                boolean res_bool, res_img = false;
                                try {
                                    JSONObject res_json = new JSONObject(res.string());
                                    if (res_json.has("objectids")) {
                                        JSONArray occurrence_id_arr = res_json.getJSONArray("objectids");
                                        // Example: a reply of {"objectids":[123]} sends the item's
                                        // photos to occurrence 123. With no photos, imageUpload
                                        // returns true without a request, so the row is still
                                        // deleted.
                                        if (occurrence_id_arr.length() > 0) { // image
                                            int occurrence_id = occurrence_id_arr.getInt(0);
                                            String[] imagesArr;
                                            if (item instanceof PendingMapping)
                                                imagesArr = ((PendingMapping)item).getImages();
                                            else imagesArr = ((SiteMonitoringReport)item).getImages();
                                            List<String> images = Arrays.asList(imagesArr);
                                            res_img = imageUpload(occurrence_id, images);
                                            if (res_img) {
                                                data.getDb().delete(item.getClass(), ((TableModel) item).getId());
                                                bus.post(new UploadItemEvent(((TableModel) item).getId(), item.getClass(), UPLOAD_ITEM_COMPLETED));
                                            }
                                        }
                                        // This runs whenever objectids is present, whatever the
                                        // image upload returned, and only when the user enabled
                                        // camera_save.
                                        if (prefs.get("camera_save", false)) {
                                            copyPhotos((TableModel) item);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Parse json error", e);
                                }
                                res_bool = res_img;
                                // For these two types the ERRORED event comes from here, not
                                // doOnError, because a rejected reply is a normal false result
                                // rather than a stream error.
                                if (!res_bool) bus.post(new UploadItemEvent(((TableModel) item).getId(), item.getClass(), UPLOAD_ITEM_ERRORED));
                                return res_bool;
                            } else try {
                                // Other types reply with a status field, and only UPLOADED_OK
                                // counts as success. Only an IOException from reading the body is
                                // caught here. Other exceptions thrown while reading the fields
                                // leave the map and reach the subscriber's error handler.
                                JsonObject obj = JsonUtil.fromJson(res.string(), JsonObject.class);
                                if (obj.get("status").getAsString().equals("UPLOADED_OK")) {
                                    Log.d(TAG, "Uploaded item");
                                    // Accepted revisits, reviews and contest reviews are deleted,
                                    // and revisit photos may also be copied. Sites and images are
                                    // kept, marked uploaded and given the id the server returned.
                                    if (item instanceof PendingRevisit) {
                                        data.getDb().delete(item.getClass(), ((TableModel) item).getId());
                                        if (prefs.get("camera_save", false)) {
                                            copyPhotos((TableModel) item);
                                        }
                                    } else if (item instanceof Site) {
                                        Site site = (Site) item;
                                        site.setIsUploaded(true);
                                        // The stored siteid is what the Image branch checks and
                                        // sends as its siteid field, so a site's images can only
                                        // go up after this persist.
                                        site.setServerGeneratedId(obj.get("siteid").getAsInt());
                                        data.getDb().persist(site);
                                    } else if (item instanceof Image) {
                                        Image image = (Image) item;
                                        image.setIsUploaded(true);
                                        image.setServerGeneratedId(obj.get("imageid").getAsInt());
                                        data.getDb().persist(image);
                                    } else if (item instanceof Review) {
                                        data.getDb().delete(item.getClass(), ((TableModel) item).getId());
                                    } else if (item instanceof ContestReview) {
                                        data.getDb().delete(item.getClass(), ((TableModel) item).getId());
                                    }
                                    // Posted for every accepted form-based item, after its local
                                    // row has been deleted or updated.
                                    bus.post(new UploadItemEvent(((TableModel) item).getId(), item.getClass(), UPLOAD_ITEM_COMPLETED));
                                    return true;
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "Parse json error", e);
                            }
                            // Reached when the status is anything but UPLOADED_OK, or when reading
                            // the body threw an IOException. No event is posted for this false.
                            return false;
                        }))
                .reduce(true, (left, right) -> left && right)
                .subscribe(completed -> {
                    // unqueuePendingItems is called both here and on the error path, so it follows
                    // every pass, successful or not.
                    Log.d(TAG, "Uploaded reports");
                    bus.post(new UploadFinishedEvent(completed));
                    data.unqueuePendingItems();
                }, error -> {
                    // Any exception escaping an item's upload or map lands here. The finish event
                    // then reports false even if some items were already uploaded and their rows
                    // changed.
                    Log.e(TAG, "Upload error", error);
                    bus.post(new UploadFinishedEvent(false));
                    data.unqueuePendingItems();
                });
    }

    /**
     * Builds the occurrence JSON: a requestid plus a reports array holding one report for this
     * item. It posts the JSON when subscribed and returns the raw body for the map step to parse.
     * A 401 or 403 clears the stored user, but the body is still returned and its parsing decides
     * the item's outcome.
     */
    private Observable<ResponseBody> uploadMapping(PendingMapping item) {
        return Observable.fromCallable(() -> {
            JSONObject objUpload = new JSONObject();
            try {
                objUpload.put("requestid", item.getUuid());
                JSONArray arrReports = new JSONArray();
                JSONObject objReport = new JSONObject();
                objReport.put("sourcetypeid", 5);
                // A null project falls back to the same fixed project number the form path sends
                // for other items.
                objReport.put("project", item.getProjectId() == null ? 83 : item.getProjectId().intValue());
                objReport.put("UUID", item.getUuid());
                objReport.put("ObservationDate", getFormattedObservationDate(item));
                // createddate is sent only when a static created-date string exists; otherwise the
                // key is absent.
                if (!TextUtils.isEmpty(item.getStaticCreatedDate())) {
                    objReport.put("createddate", item.getStaticCreatedDate());
                }
                objReport.put("SubjectNumber", item.getSubId());
                objReport.put("CollectionTimeInMinutes", serializeInt(item.getTimeSpent()));
                objReport.put("EradicationStatus", item.getEradicationStatus());
                // An eradication status of 4 is sent as a negative report. The same value switches
                // the amount below to the gross area fields.
                objReport.put("negative", item.getEradicationStatus() == 4);
                objReport.put("private", item.isPrivate());
                objReport.put("Latitude_Decimal", item.getLatitude());
                objReport.put("Longitude_Decimal", item.getLongitude());
                objReport.put("CoordinateUncertaintyInMeters", item.getAccuracy() != null ? item.getAccuracy().intValue() : 0);
                objReport.put("RecordBasis", "Human Observation");
                // A null accuracy sends an uncertainty of 0 and no method key. Otherwise the value
                // is truncated, so 0.4 becomes 0 and sends the map label, while 12.7 becomes 12
                // and sends the GPS label.
                if(item.getAccuracy() != null) {
                    if (item.getAccuracy().intValue() == 0)
                        objReport.put("method", "Google Map");
                    else
                        objReport.put("method", "Smartphone GPS");
                }
                objReport.put("Comments", item.getNotes());
                objReport.put("GeogWKT", item.getWkt());
                objReport.put("treatmentcomments", item.getTreatmentComments());
                // The amount is parsed as a double, so "2.5" sends 2.5 and unparseable text sends
                // 0. Its units go alongside unchanged.
                if (!TextUtils.isEmpty(item.getAmount())) {
                    if (item.getEradicationStatus() == 4) {
                        objReport.put("Grossarea", serializeDouble(item.getAmount()));
                        objReport.put("Grossareaunits", item.getAmountUnits());
                    } else {
                        objReport.put("Infestedarea", serializeDouble(item.getAmount()));
                        objReport.put("Infestedareaunits", item.getAmountUnits());
                    }
                }
                // The subject type selects the extra fields. Plants send habitat and density, and
                // animals an approximate count of individuals and life status. Pathogens send
                // host, severity, incidence and abundance fields, and any other type adds none.
                if ("PLANT".equals(item.getSubjectType())) {
                    objReport.put("Habitat", serializeInt(item.getHabitat()));
                    objReport.put("density", item.getDensity());
                }else if ("ANIMAL".equals(item.getSubjectType())) {
                    if (!TextUtils.isEmpty(item.getAmountQty())) {
                        objReport.put("APPXQuantity", item.getAmountQty());
                        objReport.put("QuantityUnits", "Individuals");
                    }
                    objReport.put("LifeStatus", item.getLifeStatus());
                } else if ("PATHOGEN".equals(item.getSubjectType())) {
                    // The three host fields are sent together, and only for a positive host id;
                    // null or 0 sends none of them.
                    if (item.getHostId() != null && item.getHostId() > 0) {
                        objReport.put("hostname", item.getHostName());
                        objReport.put("Host", item.getHostId());
                        objReport.put("hostphenology", item.getHostPhenology());
                    }
                    // For pathogens, a habitat or patch type that is empty, unparseable or 0 is
                    // left out. Plants always send Habitat, 0 included.
                    if (serializeInt(item.getHabitat()) > 0) {
                        objReport.put("Habitat", serializeInt(item.getHabitat()));
                    }
                    objReport.put("HostDamage", item.getHostDamage());
                    if (!TextUtils.isEmpty(item.getDensity())) {
                        // The text before the first percent sign is sent, so "25%" and "25" both
                        // send "25". The length check skips a split that yields no pieces.
                        String[] items = item.getDensity().split("%");
                        if (items.length >= 1) {
                            objReport.put("SeverityString", items[0]);
                            objReport.put("SeverityUnit", "% of the plant(s) is damaged");
                        }
                    }
                    if (!TextUtils.isEmpty(item.getTxAbundance())) {
                        String[] items = item.getTxAbundance().split("%");
                        if (items.length >= 1) {
                            objReport.put("IncidenceString", items[0]);
                            objReport.put("IncidenceUnit", "% of host plants affected");
                        }
                    }
                    if (serializeInt(item.getPatchType()) > 0) {
                        objReport.put("Abundance", serializeInt(item.getPatchType()));
                    }
                }

                arrReports.put(objReport);
                objUpload.put("reports", arrReports);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored user's token is read at call time, when the callable runs.
            RequestBody body = RequestBody.create(JSON, objUpload.toString());
            Request request = new Request.Builder()
                    .url("https://api.reports.example/v2/occurrence")
                    .addHeader("Authorization", "Bearer " + AccountUtils.getUser(this).token)
                    .addHeader("User-Agent", AppUtils.userAgent(this))
                    .post(body)
                    .build();
            // execute() blocks until the reply arrives or a timeout ends it. An IOException here
            // becomes an error of this observable, which posts ERRORED and ends the pass.
            okhttp3.Response response = client.newCall(request).execute();
            Log.e(TAG, "" + response.code());
            if (response.code() == 401 || response.code() == 403) {
                AccountUtils.setUser(this, null);
            }
            return response.body();
        });
    }

    /**
     * Builds the same request shape as uploadMapping, but puts the project and site ids in the URL
     * path. The report uses lowercase keys and mostly only non-empty values. The reply goes
     * through the same objectids branch of the map step as mappings.
     */
    private Observable<ResponseBody> uploadSiteMonitoring(SiteMonitoringReport item) {
        return Observable.fromCallable(() -> {
            JSONObject objUpload = new JSONObject();
            try {
                objUpload.put("requestid", item.getUuid());
                JSONArray arrReports = new JSONArray();
                JSONObject objReport = new JSONObject();
                objReport.put("uuid", item.getUuid());
                objReport.put("sourcetypeid", 5);
                objReport.put("formid", item.getFormid());
                objReport.put("subjectnumber", item.getSubId());
                // Always the creation time in New York time, without the day check applied to
                // mappings.
                objReport.put("observationdate", getFormattedObservationDate(item.getCreatedDate()));
                if (!TextUtils.isEmpty(item.getCollectionTimeInMinutes()))
                    objReport.put("collectiontimeinminutes", serializeInt(item.getCollectionTimeInMinutes()));
                if (!TextUtils.isEmpty(item.getEradicationStatus()))
                    objReport.put("eradicationstatus", serializeInt(item.getEradicationStatus()));
                // Numeric and text forms of severity, and likewise of incidence, can both be sent.
                // Both write the same unit key with the same value, so the second put only repeats
                // it.
                if (!TextUtils.isEmpty(item.getSeverity())) {
                    objReport.put("severity", serializeDouble(item.getSeverity()));
                    if (!TextUtils.isEmpty(item.getSeverityUnit()))
                        objReport.put("severityunit", item.getSeverityUnit());
                }
                if (!TextUtils.isEmpty(item.getSeverityString())) {
                    objReport.put("severitystring", item.getSeverityString());
                    if (!TextUtils.isEmpty(item.getSeverityUnit()))
                        objReport.put("severityunit", item.getSeverityUnit());
                }
                if (!TextUtils.isEmpty(item.getIncidence())) {
                    objReport.put("incidence", serializeDouble(item.getIncidence()));
                    if (!TextUtils.isEmpty(item.getIncidenceUnit()))
                        objReport.put("incidenceunit", item.getIncidenceUnit());
                }
                if (!TextUtils.isEmpty(item.getIncidenceString())) {
                    objReport.put("incidencestring", item.getIncidenceString());
                    if (!TextUtils.isEmpty(item.getIncidenceUnit()))
                        objReport.put("incidenceunit", item.getIncidenceUnit());
                }
                if (!TextUtils.isEmpty(item.getComments()))
                    objReport.put("comments", item.getComments());

                // Collects the counts for one sub-report; empty values are skipped and non-numeric
                // text becomes 0.
                JSONObject quantityObj = new JSONObject();
                if (!TextUtils.isEmpty(item.getQuantity())) {
                    // quantityunits goes on the report itself, not into this object, and only when
                    // a count and a unit exist and the status is not 4.
                    quantityObj.put("count", serializeInt(item.getQuantity()));
                    // quantity units are left out for negative reports
                    if (!TextUtils.isEmpty(item.getQuantityUnit()) && serializeInt(item.getEradicationStatus()) != 4) {
                        objReport.put("quantityunits", item.getQuantityUnit());
                    }
                }
                if (!TextUtils.isEmpty(item.getEgg()))
                    quantityObj.put("egg", serializeInt(item.getEgg()));
                if (!TextUtils.isEmpty(item.getLarvae()))
                    quantityObj.put("larvae", serializeInt(item.getLarvae()));
                if (!TextUtils.isEmpty(item.getAdult()))
                    quantityObj.put("adult", serializeInt(item.getAdult()));
                if (!TextUtils.isEmpty(item.getNymph()))
                    quantityObj.put("nymph", serializeInt(item.getNymph()));
                if (!TextUtils.isEmpty(item.getAlata()))
                    quantityObj.put("alata", serializeInt(item.getAlata()));
                if (!TextUtils.isEmpty(item.getAptera()))
                    quantityObj.put("aptera", serializeInt(item.getAptera()));
                if (!TextUtils.isEmpty(item.getInstar1()))
                    quantityObj.put("instar1", serializeInt(item.getInstar1()));
                if (!TextUtils.isEmpty(item.getInstar2()))
                    quantityObj.put("instar2", serializeInt(item.getInstar2()));
                if (!TextUtils.isEmpty(item.getInstar3()))
                    quantityObj.put("instar3", serializeInt(item.getInstar3()));
                if (!TextUtils.isEmpty(item.getInstar4()))
                    quantityObj.put("instar4", serializeInt(item.getInstar4()));
                if (!TextUtils.isEmpty(item.getInstar5()))
                    quantityObj.put("instar5", serializeInt(item.getInstar5()));
                if (!TextUtils.isEmpty(item.getPupae()))
                    quantityObj.put("pupae", serializeInt(item.getPupae()));
                if (!TextUtils.isEmpty(item.getMale()))
                    quantityObj.put("male", serializeInt(item.getMale()));
                if (!TextUtils.isEmpty(item.getFemale()))
                    quantityObj.put("female", serializeInt(item.getFemale()));

                // quantities are only attached to reports that are not negative
                if (quantityObj.length() > 0 && serializeInt(item.getEradicationStatus()) != 4) {
                    // Example: quantity "3", adult "2" and status "1" send quantity
                    // [{"count":3,"adult":2}]. The same values with status "4" send neither the
                    // array nor the units.
                    JSONArray arrSubReports = new JSONArray();
                    arrSubReports.put(quantityObj);
                    objReport.put("quantity", arrSubReports);
                }

                arrReports.put(objReport);
                objUpload.put("reports", arrReports);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(JSON, objUpload.toString());
            Request request = new Request.Builder()
                    .url("https://api.reports.example/v2/projects/" + item.getProjectId() + "/sites/" + item.getSiteId() + "/report")
                    .addHeader("Authorization", "Bearer " + AccountUtils.getUser(this).token)
                    .addHeader("User-Agent", AppUtils.userAgent(this))
                    .post(body)
                    .build();
            okhttp3.Response response = client.newCall(request).execute();
            Log.e(TAG, "" + response.code());
            // As in uploadMapping, an auth rejection clears the stored user and the body still
            // goes back for parsing.
            if (response.code() == 401 || response.code() == 403) {
                AccountUtils.setUser(this, null);
            }
            return response.body();
        });
    }

    /**
     * Sends every image for one occurrence in a single JSON request, each file read whole and
     * base64 encoded next to its file name. It returns true for an empty list without making a
     * request. It returns false when a file can't be read, the request throws or the reply is not
     * 2xx.
     */
    private boolean imageUpload(int objectid, List<String> images) {
        if (images.size() > 0) {
            try {
                JSONObject objectUpload = new JSONObject();
                JSONArray arrayImages = new JSONArray();
                for (String image : images) {
                    JSONObject objectImage = new JSONObject();
                    File file =  new File(image);
                    // The whole body sits in memory at once, as base64 text roughly four thirds
                    // the total size of the photos.
                    byte[] imageAsBytes = FileUtils.readFileToByteArray(file);
                    String encodedString = Base64.encodeToString(imageAsBytes, Base64.DEFAULT);
                    objectImage.put("filename", file.getName());
                    objectImage.put("base64Encoded", encodedString);
                    arrayImages.put(objectImage);
                }
                objectUpload.put("images", arrayImages);
                RequestBody body = RequestBody.create(JSON, objectUpload.toString());
                Request request = new Request.Builder()
                        .url("https://api.reports.example/v2/occurrence/" + objectid + "/image")
                        .post(body)
                        .addHeader("User-Agent", AppUtils.userAgent(this))
                        .addHeader("Authorization", "Bearer " + AccountUtils.getUser(this).token)
                        .build();

                okhttp3.Response response = client.newCall(request).execute();
                Log.v("response",response.toString());
                // string() reads the body to the end and closes it; afterwards only the status
                // code is checked.
                Log.e("res",response.body().string());
                if (!response.isSuccessful())
                    return false;
            } catch (IOException exp) {
                exp.printStackTrace();
                return false;
            } catch (Exception exp) {
                exp.printStackTrace();
                return false;
            }
        }
        // Also reached after a 2xx reply.
        return true;
    }

    /**
     * Copies the photos of mappings, revisits and monitoring reports to shared storage. From API
     * level Q it goes through MediaStore. Below Q it copies into a public Pictures subfolder and
     * starts a media scan. A failed photo is printed and the loop moves on, and other item types
     * copy nothing.
     */
    private void copyPhotos(TableModel item) {
        String[] currentPhotos = null;
        if (item instanceof PendingMapping) currentPhotos = ((PendingMapping) item).getImages();
        else if (item instanceof PendingRevisit) currentPhotos = ((PendingRevisit) item).getImages();
        else if (item instanceof SiteMonitoringReport) currentPhotos = ((SiteMonitoringReport) item).getImages();

        if (currentPhotos != null && currentPhotos.length > 0) {
            for (String currentPhoto : currentPhotos) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    File file =  new File(currentPhoto);
                    try {
                        saveBitmap(this, file, Bitmap.CompressFormat.JPEG, "image/jpeg", file.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File sourceFile =  new File(currentPhoto);
                    File publicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EDDMapS-Pro");
                    if (!publicDirectory.mkdirs()) {
                        Log.e(TAG, "Unable to create image directory");
                    }
                    // A photo whose file name matches one already copied there overwrites it,
                    // since FileOutputStream truncates an existing file.
                    File destFile = new File(publicDirectory, sourceFile.getName());
                    try (InputStream in = new FileInputStream(sourceFile);
                         OutputStream out = new FileOutputStream(destFile)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        // The scan runs asynchronously, and its callback only logs the scanned
                        // path.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{destFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("PhotoUtils", "Scanned " + path);
                            }
                        });
                        // Close the streams
                        in.close();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Copies the source file's bytes unchanged into a new MediaStore image row under Pictures, in
     * the same subfolder the older path uses, with the given display name and MIME type. On an
     * IOException the new row is deleted and the exception rethrown. The output stream is closed
     * in finally either way.
     */
    public static void saveBitmap(Context context, File sourceFile, Bitmap.CompressFormat format, String mimeType, String displayName) throws IOException {
        String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "EDDMapS-Pro";
        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;
        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // insert can return null; the check turns that into an IOException so the caller's
            // catch handles it.
            uri = resolver.insert(contentUri, contentValues);
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            stream = resolver.openOutputStream(uri);
            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }
            try (InputStream in = new FileInputStream(sourceFile)) {
                IOUtils.copy(in, stream);
            }
        } catch (IOException e) {
            // Removes the row inserted above, so a failed copy leaves no empty image entry behind.
            if (uri != null) {
                resolver.delete(uri,null,null);
            }
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Deletes the local photo files of a mapping or revisit. The result of delete() is ignored, so
     * a missing file is passed over silently. Monitoring reports and other types are left alone.
     */
    public void removePhotos(TableModel item) {
        if (item instanceof PendingMapping) {
            String[] currentPhotos = ((PendingMapping) item).getImages();
            if (currentPhotos != null && currentPhotos.length > 0) {
                for (String currentPhoto : currentPhotos) {
                    File f = new File(currentPhoto);
                    f.delete();
                }
            }
        } else if (item instanceof PendingRevisit) {
            String[] currentPhotos = ((PendingRevisit) item).getImages();
            if (currentPhotos != null && currentPhotos.length > 0) {
                for (String currentPhoto : currentPhotos) {
                    File f = new File(currentPhoto);
                    f.delete();
                }
            }
        }
    }

    /**
     * Formats epoch millis as yyyy-MM-dd HH:mm:ss in New York local time, with daylight saving
     * applied by the zone rules. For example, 14:05 UTC on a day New York is five hours behind
     * becomes 09:05:00.
     */
    private static String getFormattedObservationDate(long createdDate) {
        Instant instant = Instant.ofEpochMilli(createdDate);
        ZonedDateTime z = instant.atZone(ZoneId.of("America/New_York"));
        return z.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * As PendingMappingSpec decides it: the creation time when it falls on the chosen observation
     * day, checked in the New York zone it is sent in, else the chosen day at 00:00, both in the
     * format above.
     */
    private static String getFormattedObservationDate(PendingMapping item) {
        LocalDate day = LocalDate.from(PendingItem.DATE_FORMATTER.parse(item.getObservationDate()));
        // Example: for a chosen day D, a creation at 23:30 New York time on D sends D 23:30:00. A
        // creation at 00:10 on the day after D sends D 00:00:00.
        if (Instant.ofEpochMilli(item.getCreatedDate()).atZone(ZoneId.of("America/New_York")).toLocalDate().isEqual(day)) {
            return getFormattedObservationDate(item.getCreatedDate());
        }
        return day.atStartOfDay().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Returns 0 for null, empty or unparseable text: "12" gives 12, while "1.5" or "12 " give 0
     * after printing the stack trace. Callers therefore cannot tell a real 0 from bad input.
     */
    public static int serializeInt(String val) {
        try {
            return !TextUtils.isEmpty(val) ? Integer.parseInt(val) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Follows the same contract for decimals: "2.5" gives 2.5, and "abc" gives 0.0 after printing
     * the trace.
     */
    public static double serializeDouble(String val) {
        try {
            return !TextUtils.isEmpty(val) ? Double.parseDouble(val) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
