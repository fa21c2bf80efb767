/*
 * Process-wide singleton that fetches the user's projects from the server and mirrors their
 * monitoring zones into the local database. getInstance fills the context, HTTP client and Data
 * only on the first call. syncMonitoringZones returns an Observable that does the request on the
 * io scheduler when subscribed and emits one Boolean. Parsed zones go to cacheAreas, which updates
 * or inserts each zone and deletes rows for zones no longer listed, all in one transaction. The
 * Boolean is false only for a 401 or 403 response.
 */
package com.pelvotix.eddmapspro.monitoring;

import android.content.Context;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.http.HttpInterceptor;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public enum MonitoringZonesProvider {
    /**
     * The single enum constant is the one shared instance.
     */
    INSTANCE;

    private Context context;
    private OkHttpClient client;
    private Data dao;

    public static MonitoringZonesProvider getInstance(Context context) {
        // Only the first caller's context is used. Later calls get the already set-up instance,
        // whatever context they pass.
        if (INSTANCE.context == null) {
            INSTANCE.context = context.getApplicationContext();
            INSTANCE.client = new OkHttpClient.Builder().addInterceptor(new HttpInterceptor(context)).build();
            INSTANCE.dao = new Data(context);
        }
        return INSTANCE;
    }

    public Observable<Boolean> syncMonitoringZones(Account user) {
        // Starting from just(true) and doing the work inside flatMap means the request runs only
        // on subscription, on the io thread chosen below.
        return Observable.just(true)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        List<MonitoringLocation> monitoringZones = new ArrayList<>();
                        try {
                            Request request = new Request.Builder()
                                    .url("https://api.zonecloud.example/v2/user/me/projects")
                                    .addHeader("Authorization", "Bearer " + user.token)
                                    .addHeader("User-Agent", AppUtils.userAgent(context))
                                    .build();

                            Response response = client.newCall(request).execute();
                            // For a failed response, the body is closed and nothing is cached. For
                            // example, a 500 emits true with the database unchanged, and a 401
                            // emits false.
                            if (!response.isSuccessful()) {
                                response.close();
                                if (response.code() == 401 || response.code() == 403) {
                                    return Observable.just(false);
                                }
                                return Observable.just(true);

                            }

                            String jsonString = response.body().string();

                            JsonArray projects = JsonUtil.fromJson(jsonString, JsonArray.class);
                            for (int i = 0; i < projects.size(); i++) {
                                JsonObject project = projects.get(i).getAsJsonObject();
                                // projectname and projectid are read before the "monitoringzone"
                                // check, so a project missing either one throws and ends the whole
                                // sync.
                                String projectName = project.get("projectname").getAsString();
                                int projectId = project.get("projectid").getAsInt();

                                // A project with no "monitoringzone" array adds no zones, so
                                // cacheAreas will delete any zones it had before.
                                if (!project.has("monitoringzone"))
                                    continue;

                                JsonArray zonesJson = project.get("monitoringzone").getAsJsonArray();

                                for (int j = 0; j < zonesJson.size(); j++) {
                                    JsonObject zoneJson = zonesJson.get(j).getAsJsonObject();

                                    MonitoringLocation zoneItem = new MonitoringLocation();
                                    zoneItem.setSiteId(zoneJson.get("siteid").getAsInt());
                                    zoneItem.setSiteName(zoneJson.get("sitename").getAsString());
                                    zoneItem.setProjectName(projectName);
                                    zoneItem.setProjectId(projectId);
                                    // Top-level zones carry the site-group flag true, which keeps
                                    // them apart from the downloaded child locations in the same
                                    // table.
                                    zoneItem.setIsSiteGroup(true);
                                    monitoringZones.add(zoneItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Observable.just(true);
                        }

                        // The cache is written only after the whole response has been parsed.
                        cacheAreas(monitoringZones, user.id);
                        return Observable.just(true);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Brings the stored zones in line with the fetched list inside one transaction, so a failure
     * part-way skips setTransactionSuccessful.
     */
    private void cacheAreas(List<MonitoringLocation> monitoringZones, int userId) {
        Db db = dao.getDb();
        db.beginTransaction();

        try {
            List<Integer> ids = new ArrayList<>();
            for (MonitoringLocation location : monitoringZones) {
                int id = location.getSiteId();
                // The lookup uses the site id alone. A match keeps its other stored fields, such
                // as status and the enabled flag, and gets only its name, project and user
                // updated.
                MonitoringLocation oldLocation = (MonitoringLocation) db.fetchByCriterion(
                        MonitoringLocation.class,
                        MonitoringLocation.SITE_ID.eq(id));

                if (oldLocation != null) {
                    oldLocation.setSiteName(location.getSiteName());
                    oldLocation.setProjectId(location.getProjectId());
                    oldLocation.setProjectName(location.getProjectName());
                    oldLocation.setUserId(userId);
                    db.persist(oldLocation);
                }
                else {
                    location.setUserId(userId);
                    db.persist(location);
                }

                // The collected ids decide which rows survive the two deletes below.
                ids.add(id);
            }

            // This deletes the user's top-level zones that are not in the fetched list, and then
            // the child locations whose parent is not listed. For example, with zones 10 and 12
            // fetched, zone 11 and its locations are removed.
            db.deleteWhere(MonitoringLocation.class, MonitoringLocation.SITE_ID.notIn(ids)
                    .and(MonitoringLocation.SITE_GROUP.isTrue())
                    .and(MonitoringLocation.USER_ID.eq(userId)));
            db.deleteWhere(MonitoringLocation.class, MonitoringLocation.PARENT_ID.notIn(ids)
                    .and(MonitoringLocation.SITE_GROUP.isFalse())
                    .and(MonitoringLocation.USER_ID.eq(userId)));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
