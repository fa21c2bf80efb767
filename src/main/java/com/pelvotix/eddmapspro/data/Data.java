/*
 * Wraps a local SQLite store (Db, queried through SquidDB) and a remote Api, and gives the app one
 * place to read and maintain cached packages, mappings, revisits, subjects, sites, images, KML and
 * MBTiles files, monitoring locations, projects and queued uploads. Several list calls follow one
 * path: fetch from the server, upsert the result into Db inside a transaction, delete rows the
 * server no longer lists, then read the rows back from Db so that local-only columns are kept.
 * When the remote step fails, they fall back to the local table. All methods share the context, db
 * and api fields, and the current user id is read from AccountUtils on every call.
 */
package com.pelvotix.eddmapspro.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelvotix.eddmapspro.data.api.Api;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.deserializer.CustomPackageDeserializer;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.CustomPackage;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.data.model.MBTiles;
import com.pelvotix.eddmapspro.data.model.MapPackage;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.ProjXSub;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.data.model.Revisit;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.data.model.StateList;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.data.model.VerifierRecord;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Function;
import com.yahoo.squidb.sql.Insert;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.threeten.bp.Instant;

import rx.Observable;
import rx.schedulers.Schedulers;

public class Data {

    private static final String TAG = "Data";

    /**
     * Used to look up the signed-in account, to open the bundled subjects asset, to build the
     * User-Agent header and, in some delete methods, to resolve download folders.
     */
    private Context context;
    /**
     * The one Db instance that every query, upsert and delete in this class goes through, so all
     * callers share its transactions.
     */
    private Db db;
    /**
     * Stays null when the one-argument constructor is used, so getDataPackages, getMapPackages and
     * getSubjects need an instance built with the three-argument constructor.
     */
    private Api api;

    /**
     * Creates its own Db from the context and sets no Api. It suits callers that only touch local
     * tables.
     */
    public Data(Context context) {
        this.context = context;
        this.db = new Db(context);
    }

    /**
     * Takes all collaborators from the caller, which lets the same Db and Api be shared or
     * replaced.
     */
    public Data(Context context, Db db, Api api) {
        this.context = context;
        this.db = db;
        this.api = api;
    }

    public Db getDb() {
        return db;
    }

    public Api getApi() {
        return api;
    }

    /**
     * Reads the account again on each call, so a sign-in or sign-out is seen at once. Returns 0
     * when no user is stored, and that 0 is then sent to the server and used in USER_ID filters
     * like any other id.
     */
    public int getUserId() {
        Account user = AccountUtils.getUser(context);
        return user != null ? user.id : 0;
    }

    public Observable<List<DataPackage>> getDataPackages() {
        // Fetches the user's data packages, caches them, then returns the cached DataPackage rows
        // for exactly the ids the server sent, newest id first. Because doOnNext runs before the
        // later maps, the cache write is finished before the read. The returned objects therefore
        // carry local columns such as status and enabled, not just the server fields. Example: the
        // server lists ids 5 and 9, so both are upserted and the read gives 9, then 5. Any error
        // on this path, remote or local, is logged and replaced by the full local list.
        return api.getDataPackages(getUserId())
            .doOnNext(this::cacheDataPackages)
            .subscribeOn(Schedulers.io())
            .flatMap(Observable::from)
            .map(DataPackage::getPackageId)
            .toList()
            .map(ids -> Query.select().where(DataPackage.PACKAGE_ID.in(ids)).orderBy(DataPackage.PACKAGE_ID.desc()))
            .map(query -> db.query(DataPackage.class, query))
            .map(cursor -> {
                List<DataPackage> dataPackages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    dataPackages.add(new DataPackage(cursor));
                }
                cursor.close();
                return dataPackages;
            })
            .onErrorResumeNext(throwable -> {
                Log.e(TAG, "getDataPackages: onErrorResumeNext " + throwable.getMessage(), throwable);
                // The fallback is given its own io scheduler because it is a new Observable that
                // does not inherit the upstream subscribeOn.
                return getDataPackagesLocal().subscribeOn(Schedulers.io());
            });
    }

    /**
     * Upserts each server package by PACKAGE_ID and then removes every cached package whose id was
     * not in this batch. The whole run is one transaction, so a failure part way rolls back both
     * the upserts and the delete.
     */
    private void cacheDataPackages(List<DataPackage> dataPackages) {
        Db db = getDb();
        db.beginTransaction();

        try {
            List<Integer> activePackageIds = new ArrayList<>();

            for (DataPackage dp : dataPackages) {
                int packageId = dp.getPackageId();

                // Looks up the cached row by package id rather than row id, because server objects
                // carry no local row id.
                DataPackage cachedDp = db.fetchByCriterion(DataPackage.class, DataPackage.PACKAGE_ID.eq(packageId));
                // For a package already cached, only the name and download URL are copied across,
                // so local state such as download status, path and enabled flag survives a
                // refresh.
                if (cachedDp != null) {
                    cachedDp.setPackageName(dp.getPackageName());
                    cachedDp.setDownloadUrl(dp.getDownloadUrl());
                    db.persist(cachedDp);
                } else {
                    db.persist(dp);
                }

                activePackageIds.add(packageId);
            }

            // Prunes packages the server has stopped listing. It runs after the loop so the id
            // list is complete.
            db.deleteWhere(DataPackage.class, DataPackage.PACKAGE_ID.notIn(activePackageIds));

            // Marks the work for commit. If any step above threw, this is skipped and
            // endTransaction in the finally block rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every cached data package, highest PACKAGE_ID first. The query runs only when the
     * Observable is subscribed, on whatever scheduler the caller chooses.
     */
    public Observable<List<DataPackage>> getDataPackagesLocal() {
        return Observable.fromCallable(() -> {
            Query query = Query.select()
                    .orderBy(DataPackage.PACKAGE_ID.desc());
            SquidCursor<DataPackage> cursor = getDb().query(DataPackage.class, query);

            List<DataPackage> dataPackages = new ArrayList<>();
            while (cursor.moveToNext()) {
                dataPackages.add(new DataPackage(cursor));
            }
            cursor.close();

            return dataPackages;
        });
    }

    public Observable<List<CustomPackage>> getCustomPackages() {
        // Downloads the user's custom packages with a direct OkHttp request instead of Api, parses
        // them, caches them, and always finishes by returning the locally cached list for the
        // current user. A non-successful response or an IOException leaves the cache untouched, so
        // the caller still gets the last known list. The work runs on the io scheduler.
        return Observable
            .fromCallable(() -> {
                OkHttpClient httpClient = new OkHttpClient();
                List<CustomPackage> customPackages = new ArrayList<>();
                // Registers CustomPackageDeserializer so each array element is turned into a
                // CustomPackage by that class and not by Gson's default reflection.
                Gson gson = new GsonBuilder().registerTypeAdapter(CustomPackage.class, new CustomPackageDeserializer()).create();
                Response response = null;

                try {
                    response = httpClient.newCall(new Request.Builder()
                        .url("https://www.app.example/phone/customdatapackages.cfm?userid=" + getUserId())
                        .addHeader("User-Agent", AppUtils.userAgent(context))
                        .get()
                        .build()).execute();

                    // Only a successful status triggers parsing and caching. Any other status
                    // drops straight to the local read.
                    if (response.isSuccessful()) {
                        // Streams the body so elements are decoded one at a time. The body must be
                        // a JSON array, since beginArray expects that shape.
                        JsonReader jsonReader = new JsonReader(response.body().charStream());
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            CustomPackage customPackage = gson.fromJson(jsonReader, CustomPackage.class);
                            // A null result from the deserializer is skipped, so such entries are
                            // neither cached nor removed from the id list later.
                            if (customPackage != null) {
                                customPackages.add(customPackage);
                            }
                        }
                        jsonReader.endArray();

                        // Caching happens only after the whole array has been read, so a partly
                        // parsed body never reaches the table.
                        cacheCustomPackages(customPackages);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the body in every case so the connection is released, including after
                    // an IOException thrown mid-parse.
                    if (response != null) {
                        response.body().close();
                    }
                }

                // Called outside the try, so it runs after success and after a swallowed
                // IOException alike.
                return getCustomPackagesLocal();
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Upserts custom packages for the current user and stamps USER_ID on both updated and newly
     * inserted rows. It then finds every cached custom package whose id is not in this response,
     * whatever its user id, and deletes that package's Mapping and Revisit rows before the package
     * rows themselves. All of it is one transaction.
     */
    private void cacheCustomPackages(List<CustomPackage> customPackages) {
        int userId = getUserId();
        Db db = getDb();
        db.beginTransaction();

        try {
            List<Integer> activePackageIds = new ArrayList<>();

            for (CustomPackage cp : customPackages) {
                int packageId = cp.getPackageId();

                CustomPackage cachedCp = db.fetchByCriterion(CustomPackage.class, CustomPackage.PACKAGE_ID.eq(packageId));
                // Existing rows keep their local download state. Only the name, download URL and
                // owning user are refreshed.
                if (cachedCp != null) {
                    cachedCp.setPackageName(cp.getPackageName());
                    cachedCp.setDownloadUrl(cp.getDownloadUrl());
                    cachedCp.setUserId(userId);
                    db.persist(cachedCp);
                } else {
                    cp.setUserId(userId);
                    db.persist(cp);
                }

                activePackageIds.add(packageId);
            }

            // The stale ids are collected before any delete, because once the CustomPackage rows
            // are gone there would be nothing left to find the Mapping and Revisit rows by.
            List<Integer> invalidPackageIds = new ArrayList<>();
            SquidCursor<CustomPackage> cursor = db.query(CustomPackage.class, Query.select(CustomPackage.PACKAGE_ID)
                .where(CustomPackage.PACKAGE_ID.notIn(activePackageIds)));
            while (cursor.moveToNext()) {
                invalidPackageIds.add(cursor.get(CustomPackage.PACKAGE_ID));
            }
            cursor.close();

            // Removes data that belongs to dropped packages. Example: the cache holds ids 3 and 4
            // and the response lists only 4, so the mappings and revisits with PACKAGE_ID 3 are
            // deleted, then package 3.
            db.deleteWhere(Mapping.class, Mapping.PACKAGE_ID.in(invalidPackageIds));
            db.deleteWhere(Revisit.class, Revisit.PACKAGE_ID.in(invalidPackageIds));
            db.deleteWhere(CustomPackage.class, CustomPackage.PACKAGE_ID.notIn(activePackageIds));

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Synchronous read of the cached custom packages owned by the current user id, highest id
     * first. With no signed-in user it filters on id 0.
     */
    public List<CustomPackage> getCustomPackagesLocal() {
        Query query = Query.select()
            .where(CustomPackage.USER_ID.eq(getUserId()))
            .orderBy(CustomPackage.PACKAGE_ID.desc());
        SquidCursor<CustomPackage> cursor = getDb().query(CustomPackage.class, query);

        List<CustomPackage> customPackages = new ArrayList<>();
        while (cursor.moveToNext()) {
            customPackages.add(new CustomPackage(cursor));
        }
        cursor.close();

        return customPackages;
    }

    /**
     * Returns data packages that have STATUS 99 and are enabled. The cursor is closed in finally,
     * so it is released even if reading a row throws.
     */
    public List<DataPackage> getDownloadedDataPackages() {
        Query query = Query.select()
            .where(DataPackage.STATUS.eq(99).and(DataPackage.ENABLED.eq(true)));
        SquidCursor cursor = db.query(DataPackage.class, query);

        List<DataPackage> dataPackages = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                DataPackage dp = new DataPackage();
                dp.readPropertiesFromCursor(cursor);
                dataPackages.add(dp);
            }
        } finally {
            cursor.close();
        }

        return dataPackages;
    }

    /**
     * Lists each distinct STATE value from StateList once, sorted ascending, for use as state
     * choices.
     */
    public List<String> getStates() {
        Query query = Query.selectDistinct(StateList.STATE).orderBy(StateList.STATE.asc());
        SquidCursor cursor = db.query(StateList.class, query);

        List<String> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                StateList stateList = new StateList();
                stateList.readPropertiesFromCursor(cursor);
                list.add(stateList.getState());
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Builds the set of subject ids for the selected ranks. When "Unlisted" is among them, it
     * first adds every subject mapped in enabled data packages that has no StateList row for the
     * given state. It then adds, for each rank in the set, the SUB_ID of every StateList row with
     * that rank. The Set removes duplicates. Example: mapped subjects {1, 2, 3}, state subjects
     * {2}, ranks {"Unlisted"} gives {1, 3} plus any rows whose rank is literally "Unlisted".
     */
    public Set<Long> getSubs(Set<String> ranks, String state) {
        Set<Long> subs = new HashSet<>();

        if (ranks.contains("Unlisted")) {
            // subjects mapped in enabled packages that are not listed for the state

            List<Long> mappingsubs1 = new ArrayList<>(getMappingsForUnlisted());
            // Both sets are copied to lists, so contains is a linear scan and the difference costs
            // mapped count times state count comparisons.
            List<Long> statesubs1 = new ArrayList<>(getSubsByState(state));


            for (int k = 0; k < mappingsubs1.size(); k++) {
                if(!statesubs1.contains(mappingsubs1.get(k))){
                    subs.add(mappingsubs1.get(k));
                }
            }
        }

        // Also runs for "Unlisted" itself, so the loop adds rows stored with that rank on top of
        // the computed difference.
        for (String rank : ranks) {
            Query query = Query.select()
                    .where(StateList.RANK.eq(rank));
            SquidCursor cursor = db.query(StateList.class, query);

            try {

                while (cursor.moveToNext()) {
                    StateList stateList = new StateList();

                    stateList.readPropertiesFromCursor(cursor);

                    subs.add(stateList.getSubId());
                }
            } finally {
                cursor.close();
            }
        }
        return subs;
    }

    /**
     * Returns full StateList rows for one rank in one state, sorted by common name. It returns an
     * empty list when nothing matches.
     */
    public List<StateList> getSubjects(String rank, String state) {
        List<StateList> subjects = new ArrayList<>();

        Query query = Query.select()
                .where(StateList.RANK.eq(rank).and(StateList.STATE.eq(state)))
                .orderBy(StateList.COMMON_NAME.asc());
        SquidCursor cursor = db.query(StateList.class, query);

        try {
            while (cursor.moveToNext()) {
                StateList stateList = new StateList();

                stateList.readPropertiesFromCursor(cursor);

                subjects.add(stateList);
            }
        } finally {
            cursor.close();
        }

        return subjects;
    }

    /**
     * Collects StateList rows for each rank, each rank's block sorted by common name. Blocks are
     * joined in the Set's iteration order, so the whole list is not sorted by name. When ranks is
     * empty the loop adds nothing, and the method instead returns every row for the state, sorted
     * by rank and then by name.
     */
    public List<StateList> getSubjects(Set<String> ranks, String state) {
        List<StateList> subjects = new ArrayList<>();

        for (String rank : ranks) {
            Query query = Query.select()
                    .where(StateList.RANK.eq(rank))
                    .orderBy(StateList.COMMON_NAME.asc());
            SquidCursor cursor = db.query(StateList.class, query);

            try {
                while (cursor.moveToNext()) {
                    StateList stateList = new StateList();

                    stateList.readPropertiesFromCursor(cursor);

                    subjects.add(stateList);
                }
            } finally {
                cursor.close();
            }
        }

        // An empty rank set always leaves subjects empty here, so the state-wide query runs
        // exactly when no rank was chosen.
        if (ranks.size() == 0 && subjects.size() == 0) {
            Query query = Query.select()
                    .where(StateList.STATE.eq(state))
                    .orderBy(StateList.RANK.asc(), StateList.COMMON_NAME.asc());
            SquidCursor cursor = db.query(StateList.class, query);

            try {
                while (cursor.moveToNext()) {
                    StateList stateList = new StateList();
                    stateList.readPropertiesFromCursor(cursor);
                    subjects.add(stateList);
                }
            } finally {
                cursor.close();
            }
        }

        return subjects;
    }

    /**
     * Gathers the distinct subject ids of mappings whose package is an enabled data package. The
     * package check runs as an SQL subquery, and custom packages are not part of it.
     */
    public Set<Long> getMappingsForUnlisted() {
        Set<Long> mappingSubjects = new HashSet<>();
        Criterion packageCriterion = Mapping.PACKAGE_ID.in(
            Query.select(DataPackage.PACKAGE_ID).from(DataPackage.TABLE).where(DataPackage.ENABLED.isTrue()));
        Query query = Query.select(Mapping.SUB_ID)
            .where(packageCriterion);
        SquidCursor cursor = db.query(Mapping.class, query);

        try {
            while (cursor.moveToNext()) {
                // The cursor holds only SUB_ID, so the Mapping built from it has no other fields,
                // and the id is widened to long to match the Set.
                Mapping mapping = new Mapping(cursor);
                mappingSubjects.add(mapping.getSubId().longValue());
            }
        } finally {
            cursor.close();
        }

        return mappingSubjects;
    }

    /**
     * Returns the subject ids that have at least one StateList row for the given state.
     */
    public Set<Long> getSubsByState(String state) {
        Set<Long> stateSubjects = new HashSet<>();

        Query query = Query.selectDistinct().where(StateList.STATE.eq(state));
        SquidCursor cursor = db.query(StateList.class, query);

        try {
            while (cursor.moveToNext()) {
                StateList stateList = new StateList();
                stateList.readPropertiesFromCursor(cursor);
                stateSubjects.add(stateList.getSubId());
            }
        } finally {
            cursor.close();
        }

        return stateSubjects;
    }

    /**
     * Collects the RANK values used in a state. The HashSet removes repeats and gives no order. An
     * exception while reading is printed, and the ranks read so far are still returned.
     */
    public Set<String> getRank(String state) {
        Query query = Query.select(StateList.RANK).where(StateList.STATE.eq(state));
        SquidCursor cursor = db.query(StateList.class, query);

        Set<String> list = new HashSet<>();

        try {
            while (cursor.moveToNext()) {
                StateList stateList = new StateList();
                stateList.readPropertiesFromCursor(cursor);

                list.add(stateList.getRank());
            }
        }
        catch (Exception erorr)
        {
            erorr.printStackTrace();
        }
        finally {
            cursor.close();
        }

        return list;
    }


    /**
     * Tells whether a StateList row already exists with the same rank, state and sub id, using the
     * cursor row count instead of loading a model.
     */
    public boolean existStateList(StateList statelst)
    {
        Query query = Query.select().where(StateList.RANK.eq(statelst.getRank()).and(StateList.STATE.eq(statelst.getState())).and(StateList.SUB_ID.eq(statelst.getSubId())));
        SquidCursor cursor = db.query(StateList.class, query);
        if(cursor.getCount()>0) {
            cursor.close();
            return true;
        }
        cursor.close();

        return false;
    }

    /*

    |----------------------------------------------|
    | MAP PACKAGE FUNCTIONS
    |----------------------------------------------|

    */

    public Observable<List<MapPackage>> getMapPackages() {
        // Same remote-then-cache path as getDataPackages, applied to map packages: fetch, upsert,
        // read back the listed ids newest first, and fall back to the full local list on any
        // error.
        return api.getMapPackages(getUserId())
            .doOnNext(this::cacheMapPackages)
            .subscribeOn(Schedulers.io())
            .flatMap(Observable::from)
            .map(MapPackage::getPackageId)
            .toList()
            .map(ids -> Query.select().where(MapPackage.PACKAGE_ID.in(ids)).orderBy(MapPackage.PACKAGE_ID.desc()))
            .map(query -> db.query(MapPackage.class, query))
            .map(cursor -> {
                List<MapPackage> mapPackages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    mapPackages.add(new MapPackage(cursor));
                }
                cursor.close();
                return mapPackages;
            })
            .onErrorResumeNext(throwable -> {
                Log.e(TAG, "getMapPackages: onErrorResumeNext " + throwable.getMessage(), throwable);
                return getMapPackagesLocal().subscribeOn(Schedulers.io());
            });
    }

    /**
     * Upserts map packages by id. For existing rows it refreshes name, download URL and size and
     * keeps local download state. Packages absent from the batch are then deleted, all in one
     * transaction.
     */
    private void cacheMapPackages(List<MapPackage> mapPackages) {
        Db db = getDb();
        db.beginTransaction();

        try {
            List<Integer> activePackageIds = new ArrayList<>();

            for (MapPackage mp : mapPackages) {
                int packageId = mp.getPackageId();

                MapPackage cachedMp = db.fetchByCriterion(MapPackage.class, MapPackage.PACKAGE_ID.eq(packageId));
                if (cachedMp != null) {
                    cachedMp.setPackageName(mp.getPackageName());
                    cachedMp.setDownloadUrl(mp.getDownloadUrl());
                    cachedMp.setSize(mp.getSize());
                    db.persist(cachedMp);
                } else {
                    db.persist(mp);
                }

                activePackageIds.add(packageId);
            }

            db.deleteWhere(MapPackage.class, MapPackage.PACKAGE_ID.notIn(activePackageIds));

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Lazily reads every cached map package, highest PACKAGE_ID first.
     */
    public Observable<List<MapPackage>> getMapPackagesLocal() {
        return Observable.fromCallable(() -> {
            Query query = Query.select().orderBy(MapPackage.PACKAGE_ID.desc());
            SquidCursor cursor = getDb().query(MapPackage.class, query);

            List<MapPackage> mapPackages = new ArrayList<>();
            while (cursor.moveToNext()) {
                mapPackages.add(new MapPackage(cursor));
            }
            cursor.close();

            return mapPackages;
        });
    }

    /*

    |----------------------------------------------|
    | MAPPING FUNCTIONS
    |----------------------------------------------|

    */

    public Observable<Mapping> getMappings(LatLngBounds bounds, Set<String> filteredSubjects,
        List<Integer> filteredStatus, int observationPeriod, int revisitPeriod, Set<String> advSearchSubIds, int mappingsFilters) {
        // Builds one SQL criterion: mapping in an enabled data or custom package, optional
        // subject, advanced-search and eradication-status lists, an optional REVIEWSTATUS rule and
        // an optional bounding box. It loads a fixed column subset grouped by OBJECT_ID, then
        // filters the rows in Java by observation and last-revisit date periods, and emits the
        // survivors one at a time. A period of 0 switches that date test off.
        return Observable.<List<Mapping>>fromCallable(() -> {
            // A mapping passes if its package is enabled in either package table. The two IN
            // subqueries are joined with OR before any other filter is ANDed on.
            Criterion criterion = Mapping.PACKAGE_ID.in(Query.select(DataPackage.PACKAGE_ID).from(DataPackage.TABLE).where(DataPackage.ENABLED.isTrue()))
                .or(Mapping.PACKAGE_ID.in(Query.select(CustomPackage.PACKAGE_ID).from(CustomPackage.TABLE).where(CustomPackage.ENABLED.isTrue())));

            if (filteredSubjects != null && filteredSubjects.size() > 0) {
                // Subject and advanced-search ids are ANDed, so when both sets are non-empty a
                // mapping must have its SUB_ID in both. A null or empty set adds no condition.
                criterion = criterion.and(Mapping.SUB_ID.in(filteredSubjects));
            }

            // Advanced filter search
            if (advSearchSubIds != null && advSearchSubIds.size() > 0) {
                criterion = criterion.and(Mapping.SUB_ID.in(advSearchSubIds));
            }

            if (filteredStatus != null && filteredStatus.size() > 0) {
                criterion = criterion.and(Mapping.ERADICATIONSTATUS.in(filteredStatus));
            }


            // Review status filter
            if(mappingsFilters>0)
            {
                // A value of 1 keeps mappings whose REVIEWSTATUS is neither 13 nor 14, 2 keeps
                // only those with 13 or 14, and any other positive value adds no condition.
                if(mappingsFilters == 1)
                {
                    criterion = criterion.and(Mapping.REVIEWSTATUS.neq(13).and(Mapping.REVIEWSTATUS.neq(14)));
                }
                else if(mappingsFilters == 2)
                {
                    criterion = criterion.and(Mapping.REVIEWSTATUS.eq(13).or(Mapping.REVIEWSTATUS.eq(14)));
                }
            }

            Criterion criterion1;
            if (bounds != null) {
                // Uses between with the southwest corner as the lower limit and the northeast
                // corner as the upper limit on each axis, so the edges count as inside. A null
                // bounds searches everywhere.
                criterion1 = criterion.and(Mapping.LATITUDE.between(bounds.southwest.latitude, bounds.northeast.latitude)
                    .and(Mapping.LONGITUDE.between(bounds.southwest.longitude, bounds.northeast.longitude)));
            } else {
                criterion1 = criterion;
            }


            // Only these columns are loaded, so the Mapping objects emitted carry just these
            // fields. Code that needs other columns has to fetch the row again.
            Query query = Query.select(
                Arrays.asList(Mapping.OBJECT_ID, Mapping.LATITUDE, Mapping.LONGITUDE, Mapping.REVIEWSTATUS,
                            Mapping.ERADICATIONSTATUS, Mapping.SUB_ID, Mapping.SUBJECT_COMMON_NAME, Mapping.SUBJECT_SCIENTIFIC_NAME,
                            Mapping.OBSERVATION_DATE, Mapping.LAST_REVISIT_DATE)
                    )
                    .where(criterion1)
                    .groupBy(Mapping.OBJECT_ID);

            SquidCursor cursor = getDb().query(Mapping.class, query);

            List<Mapping> mappings = new ArrayList<>();

            // Dates are read as month/day/year with a US locale. A non-empty date that does not
            // parse throws ParseException out of the callable, which ends the Observable with an
            // error.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            // Periods 1-6 and 7-12 set a cutoff of 1, 3, 6, 12, 15 or 18 months ago;
            // periods below 7 keep dates after the cutoff, 7 and above keep dates before it.
            while (cursor.moveToNext()) {
                Mapping mapping = new Mapping(cursor);

                if(observationPeriod==0 && revisitPeriod==0)
                {
                    mappings.add(mapping);
                }
                else {
                    // With both periods set, a mapping needs an observation date and a last
                    // revisit date that each pass their own test. A missing last revisit date
                    // leaves lastRevisitDate null, and every branch below then rejects the
                    // mapping.
                    if (observationPeriod > 0 && revisitPeriod > 0) {
                        Date lastRevisitDate = null;
                        // The calendar starts at the current moment and is moved back only when a
                        // revisit date exists. A period above 12 leaves it at now, which, being 7
                        // or more, keeps any date before now.
                        Calendar calendarLastRev = Calendar.getInstance();
                        if (!TextUtils.isEmpty(mapping.getLastRevisitDate())) {
                            if (revisitPeriod == 1 || revisitPeriod == 7) {
                                calendarLastRev.add(Calendar.MONTH, -1);
                            } else if (revisitPeriod == 2 || revisitPeriod == 8) {
                                calendarLastRev.add(Calendar.MONTH, -3);
                            } else if (revisitPeriod == 3 || revisitPeriod == 9) {
                                calendarLastRev.add(Calendar.MONTH, -6);
                            } else if (revisitPeriod == 4 || revisitPeriod == 10) {
                                calendarLastRev.add(Calendar.MONTH, -12);
                            } else if (revisitPeriod == 5 || revisitPeriod == 11) {
                                calendarLastRev.add(Calendar.MONTH, -15);
                            } else if (revisitPeriod == 6 || revisitPeriod == 12) {
                                calendarLastRev.add(Calendar.MONTH, -18);
                            }
                            lastRevisitDate = sdf.parse(mapping.getLastRevisitDate());
                        }

                        Date observationDate = null;
                        if (!TextUtils.isEmpty(mapping.getObservationDate())) {
                            observationDate = sdf.parse(mapping.getObservationDate());
                        } else {
                            // Without an observation date the mapping is skipped entirely in this
                            // branch.
                            continue;
                        }

                        Calendar calendarO = Calendar.getInstance();
                        if (observationPeriod == 1 || observationPeriod == 7) {
                            calendarO.add(Calendar.MONTH, -1);
                        } else if (observationPeriod == 2 || observationPeriod == 8) {
                            calendarO.add(Calendar.MONTH, -3);
                        } else if (observationPeriod == 3 || observationPeriod == 9) {
                            calendarO.add(Calendar.MONTH, -6);
                        } else if (observationPeriod == 4 || observationPeriod == 10) {
                            calendarO.add(Calendar.MONTH, -12);
                        } else if (observationPeriod == 5 || observationPeriod == 11) {
                            calendarO.add(Calendar.MONTH, -15);
                        } else if (observationPeriod == 6 || observationPeriod == 12) {
                            calendarO.add(Calendar.MONTH, -18);
                        }

                        // Picks one of four tests from which side of 7 each period is on. Example:
                        // revisitPeriod 8 and observationPeriod 2 keep a mapping last revisited
                        // more than three months ago and observed within the last three months.
                        if ((revisitPeriod < 7) && (observationPeriod < 7))// both after their cutoffs
                        {
                            if ((lastRevisitDate != null && lastRevisitDate.after(calendarLastRev.getTime())) && (observationDate.after(calendarO.getTime()))) {
                                mappings.add(mapping);
                            }
                        } else if ((revisitPeriod >= 7) && (observationPeriod < 7))// revisit before its cutoff, observation after its cutoff
                        {
                            if ((lastRevisitDate != null && lastRevisitDate.before(calendarLastRev.getTime())) && (observationDate.after(calendarO.getTime()))) {
                                mappings.add(mapping);
                            }
                        } else if ((revisitPeriod < 7) && (observationPeriod >= 7))// revisit after its cutoff, observation before its cutoff
                        {
                            if ((lastRevisitDate != null && lastRevisitDate.after(calendarLastRev.getTime())) && (observationDate.before(calendarO.getTime()))) {
                                mappings.add(mapping);
                            }
                        } else if ((revisitPeriod >= 7) && (observationPeriod >= 7))// both before their cutoffs
                        {
                            if ((lastRevisitDate != null && lastRevisitDate.before(calendarLastRev.getTime())) && (observationDate.before(calendarO.getTime()))) {
                                mappings.add(mapping);
                            }
                        }
                    } else if (revisitPeriod > 0) {
                        if (!TextUtils.isEmpty(mapping.getLastRevisitDate())) {
                            Calendar calendarLastRev = Calendar.getInstance();

                            if (revisitPeriod == 1 || revisitPeriod == 7) {
                                calendarLastRev.add(Calendar.MONTH, -1);
                            } else if (revisitPeriod == 2 || revisitPeriod == 8) {
                                calendarLastRev.add(Calendar.MONTH, -3);
                            } else if (revisitPeriod == 3 || revisitPeriod == 9) {
                                calendarLastRev.add(Calendar.MONTH, -6);
                            } else if (revisitPeriod == 4 || revisitPeriod == 10) {
                                calendarLastRev.add(Calendar.MONTH, -12);
                            } else if (revisitPeriod == 5 || revisitPeriod == 11) {
                                calendarLastRev.add(Calendar.MONTH, -15);
                            } else if (revisitPeriod == 6 || revisitPeriod == 12) {
                                calendarLastRev.add(Calendar.MONTH, -18);
                            }
                            Date lastRevisitDate = sdf.parse(mapping.getLastRevisitDate());

                            // With revisitPeriod 3, the cutoff is six months back, so a revisit
                            // two months ago is kept and one eight months ago is dropped. With 9,
                            // the result is the reverse.
                            if (revisitPeriod < 7) {
                                // revisit after its cutoff
                                if (lastRevisitDate != null && lastRevisitDate.after(calendarLastRev.getTime())) {
                                    mappings.add(mapping);
                                }
                            } else// revisit before its cutoff
                            {
                                if (lastRevisitDate != null && lastRevisitDate.before(calendarLastRev.getTime())) {
                                    mappings.add(mapping);
                                }
                            }
                        }
                    } else if(observationPeriod > 0)
                    {
                        if (!TextUtils.isEmpty(mapping.getObservationDate())) {
                            Date observationDate = sdf.parse(mapping.getObservationDate());

                            Calendar calendarO = Calendar.getInstance();
                            if (observationPeriod == 1 || observationPeriod == 7) {
                                calendarO.add(Calendar.MONTH, -1);
                            } else if (observationPeriod == 2 || observationPeriod == 8) {
                                calendarO.add(Calendar.MONTH, -3);
                            } else if (observationPeriod == 3 || observationPeriod == 9) {
                                calendarO.add(Calendar.MONTH, -6);
                            } else if (observationPeriod == 4 || observationPeriod == 10) {
                                calendarO.add(Calendar.MONTH, -12);
                            } else if (observationPeriod == 5 || observationPeriod == 11) {
                                calendarO.add(Calendar.MONTH, -15);
                            } else if (observationPeriod == 6 || observationPeriod == 12) {
                                calendarO.add(Calendar.MONTH, -18);
                            }

                            if (observationPeriod < 7)// observation after its cutoff
                            {
                                if ((observationDate.after(calendarO.getTime()))) {
                                    mappings.add(mapping);
                                }
                            } else if (observationDate.before(calendarO.getTime()))// observation before its cutoff
                            {
                                mappings.add(mapping);
                            }
                        }
                    }
                }
            }

            cursor.close();

            return mappings;
        }).flatMap(Observable::from);
    }

    /**
     * Reads every column of the first row with this OBJECT_ID into a new Mapping. Unlike
     * getMappingByObjectId, the result is always a new object and never null.
     */
    public Mapping getMappingByObjectID(int ObjectID) {
        Mapping mapping = new Mapping();
        Criterion criterion = Mapping.OBJECT_ID.eq(ObjectID);
        Query query = Query.select().where(criterion);
        SquidCursor cursor = getDb().query(Mapping.class, query);

        if (cursor != null) {
            cursor.moveToFirst();
            mapping.readPropertiesFromCursor(cursor);
            cursor.close();
        }

        return mapping;
    }

    /**
     * Counts every Mapping row in every package, enabled or not. The count is the only selected
     * value, so the cursor has a single row.
     */
    public int getMappingCount() {
        Property.IntegerProperty countProperty = Property.IntegerProperty.fromFunction(Function.count(), "mapping_count");
        Query q = Query.selectDistinct(countProperty);

        SquidCursor c = getDb().query(Mapping.class, q);

        int count = 0;

        if (c != null) {
            c.moveToFirst();
            count = (Integer) c.get(countProperty);
            c.close();
        }

        return count;
    }

    /**
     * Loads each mapping of one package and counts those whose observation date falls in the
     * current calendar year. A row whose date is missing or fails to parse throws inside the try,
     * is printed, and is not counted.
     */
    public int getMappingCountCurrentYear(int packageId) {
        List<Mapping> mappingCurrentYear = new ArrayList<>();

        Query q = Query.selectDistinct().where(Mapping.PACKAGE_ID.eq(packageId));
        SquidCursor c = getDb().query(Mapping.class, q);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        while (c.moveToNext()) {
            Mapping mapping = new Mapping(c);

            try {
                Calendar calendar = Calendar.getInstance();
                Date date = sdf.parse(mapping.getObservationDate());
                calendar.setTime(date);
                if(calendar.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR)) {
                    mappingCurrentYear.add(mapping);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        c.close();

        return mappingCurrentYear.size();
    }

    /**
     * Sums the stored MAPPING_COUNT_YEAR of every data and custom package with STATUS 99. It does
     * not recount rows, so it reflects whatever values were last saved on the packages.
     */
    public int getMappingCountCurrentYear() {
        Query q = Query.select().where(DataPackage.STATUS.eq(99));
        SquidCursor c = getDb().query(DataPackage.class, q);

        int count = 0;
        while (c.moveToNext()) {
            DataPackage dp = new DataPackage(c);
            count += dp.getMappingCountYear();
        }
        c.close();

        Query q1 = Query.select().where(CustomPackage.STATUS.eq(99));
        SquidCursor c1 = getDb().query(CustomPackage.class, q1);

        while (c1.moveToNext()) {
            CustomPackage cp = new CustomPackage(c1);
            count += cp.getMappingCountYear();
        }
        c1.close();

        return count;
    }

    /*

    |----------------------------------------------|
    | REVISIT FUNCTIONS
    |----------------------------------------------|

    */

    public int getRevisitCount() {
        Property.IntegerProperty countProperty = Property.IntegerProperty.fromFunction(Function.count(), "revisit_count");
        Query q = Query.selectDistinct(countProperty);

        SquidCursor c = getDb().query(Revisit.class, q);

        int count = 0;
        if (c != null) {
            c.moveToFirst();
            count = (Integer) c.get(countProperty);
            c.close();
        }

        return count;
    }

    /**
     * Revisit counterpart of getMappingCountCurrentYear(int): it parses each revisit date of the
     * package and counts the ones in the current year. Unparseable dates are skipped after
     * printing.
     */
    public int getRevisitCountCurrentYear(int packageId) {
        List<Revisit> revisitsCurrentYear = new ArrayList<>();

        Query q = Query.selectDistinct().where(Revisit.PACKAGE_ID.eq(packageId));
        SquidCursor c = getDb().query(Revisit.class, q);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        while (c.moveToNext()) {
            Revisit revisit = new Revisit(c);

            try {
                Calendar calendar = Calendar.getInstance();
                Date date = sdf.parse(revisit.getRevisitDate());
                calendar.setTime(date);
                if(calendar.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR)) {
                    revisitsCurrentYear.add(revisit);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        c.close();

       return revisitsCurrentYear.size();
    }

    /**
     * Adds up the stored REVISIT_COUNT_YEAR values of data and custom packages whose STATUS is 99,
     * with no recount of rows.
     */
    public  int getRevisitCountCurrentYear() {
        Query q = Query.select().where(DataPackage.STATUS.eq(99));
        SquidCursor c = getDb().query(DataPackage.class, q);

        int count = 0;
        while (c.moveToNext()) {
            DataPackage dp = new DataPackage(c);
            count += dp.getRevisitCountYear();
        }
        c.close();

        Query q1 = Query.select().where(CustomPackage.STATUS.eq(99));
        SquidCursor c1 = getDb().query(CustomPackage.class, q1);

        while (c1.moveToNext()) {
            CustomPackage cp = new CustomPackage(c1);
            count += cp.getRevisitCountYear();
        }
        c1.close();

        return count;
    }

    /**
     * Counts all PendingMapping rows whatever their status, unlike getPendingItemsCount, which
     * leaves out STATUS 99.
     */
    public int getPendingMappingCount() {
        Property.IntegerProperty countProperty = Property.IntegerProperty.fromFunction(Function.count(), "pending_mapping_count");
        Query q = Query.selectDistinct(countProperty);

        SquidCursor c = getDb().query(PendingMapping.class, q);

        int count = 0;
        if (c != null) {
            c.moveToFirst();
            count = (Integer) c.get(countProperty);
            c.close();
        }

        return count;
    }

    /**
     * Counts all PendingRevisit rows whatever their status.
     */
    public int getPendingRevisitCount() {
        Property.IntegerProperty countProperty = Property.IntegerProperty.fromFunction(Function.count(), "pending_revisit_count");
        Query q = Query.selectDistinct(countProperty);

        SquidCursor c = getDb().query(PendingRevisit.class, q);

        int count = 0;
        if (c != null) {
            c.moveToFirst();
            count = (Integer) c.get(countProperty);
            c.close();
        }

        return count;
    }

    /*

    |----------------------------------------------|
    | CHECK MAPPING IF EXISTING IN GIVEN LATLNG
    |----------------------------------------------|

    */

    /**
     * Get a Mapping within the database within the provided LatLng  position, respecting the
     * provided filters if valid.
     *
     * Null for any or all of the parameters can be provided if no filter is desired
     *
     * @param latLng             A {@link LatLng} within which to search for a
     *                           {@link Mapping}.
     * @param filteredSubjects    A {@link Set<String>} containing the subjects to search within
     *                           if  {@link Set} size is > 0.
     * @param filteredStatus     A {@link List<Integer>} containing the statuses to search within
     *                           if {@link List} size is > 0.
     * @return A {@link Mapping} found within the latLng provided and the filters provided,
     * if the database search within the LatLng and the filters returned results.
     */
    public Mapping getMappingByPositionFiltered(LatLng latLng, Set<String> filteredSubjects,
                                                List<Integer> filteredStatus, int mappingsFilters) {
        // Only mappings in enabled data packages are considered here, so mappings in custom
        // packages are never found by position.
        Criterion criterion = Mapping.PACKAGE_ID.in(Query.select(DataPackage.PACKAGE_ID).from(DataPackage.TABLE).where(DataPackage.ENABLED.isTrue()));

        if (latLng != null) {
            // Coordinates must match exactly as stored, so the caller needs the same double values
            // the mapping was saved with, such as a marker's own position.
            criterion = criterion.and(Mapping.LATITUDE.eq(latLng.latitude).and(Mapping.LONGITUDE.eq(latLng.longitude)));
        }

        if (filteredSubjects != null && filteredSubjects.size() > 0) {
            criterion = criterion.and(Mapping.SUB_ID.in(filteredSubjects));
        }

        if (filteredStatus != null && filteredStatus.size() > 0) {
            criterion = criterion.and(Mapping.ERADICATIONSTATUS.in(filteredStatus));
        }

        Query query = Query.select().where(criterion);
        SquidCursor cursor = getDb().query(Mapping.class, query);

        // When several rows match, only the first one the cursor returns is used.
        if (cursor.moveToNext()) {
            Mapping mapping = new Mapping(cursor);
            cursor.close();
            return mapping;
        }

        cursor.close();
        return null;
    }

    /**
     * Looks for a queued mapping at exactly these coordinates and returns the first match, or null
     * when there is none.
     */
    public PendingMapping getPendingMappingByPosition(LatLng latLng) {
        Criterion criterion = null;

        if (latLng != null) {
            criterion = PendingMapping.LATITUDE.eq(latLng.latitude).and(PendingMapping.LONGITUDE.eq(latLng.longitude));
        }

        Query query = Query.select().where(criterion);
        SquidCursor cursor = getDb().query(PendingMapping.class, query);

        if (cursor.moveToNext()) {
            PendingMapping mapping = new PendingMapping(cursor);
            cursor.close();
            return mapping;
        }

        cursor.close();
        return null;
    }

    /**
     * Deletes the package's downloaded file, resets its download fields and counters to zero, and
     * removes its Mapping and Revisit rows. With staySelected the enabled flag is kept, otherwise
     * it is cleared. A file that cannot be deleted is only logged, and the database reset still
     * happens.
     */
    public void deleteDataPackage(DataPackage dataPackage, boolean staySelected) {
        if (!TextUtils.isEmpty(dataPackage.getDownloadPath())) {
            File file = new File(dataPackage.getDownloadPath());
            if (file.exists()) {
                if (!file.delete()) {
                    Log.e(TAG, "Cannot delete file: " + file.getAbsolutePath());
                }
            }
        }

        dataPackage.setStatus(0)
            .setIsEnabled(staySelected ? dataPackage.isEnabled() : false)
            .setDownloadId(null)
            .setDownloadPath(null)
            .setRevisitCount(0)
            .setMappingCount(0)
            .setRevisitCountYear(0)
            .setMappingCountYear(0);

        Db db = getDb();
        db.beginTransaction();
        // The package update and both deletes share one transaction, so the package never shows as
        // reset while its mappings remain, or the other way round.
        try {
            db.persist(dataPackage);
            db.deleteWhere(Mapping.class, Mapping.PACKAGE_ID.eq(dataPackage.getPackageId()));
            db.deleteWhere(Revisit.class, Revisit.PACKAGE_ID.eq(dataPackage.getPackageId()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same reset as deleteDataPackage, applied to a custom package and its Mapping and Revisit
     * rows.
     */
    public void deleteCustomPackage(CustomPackage customPackage, boolean staySelected) {
        if (!TextUtils.isEmpty(customPackage.getDownloadPath())) {
            File file = new File(customPackage.getDownloadPath());
            if (file.exists()) {
                if (!file.delete()) {
                    Log.e(TAG, "Cannot delete file: " + file.getAbsolutePath());
                }
            }
        }

        customPackage.setStatus(0)
            .setIsEnabled(staySelected ? customPackage.isEnabled() : false)
            .setDownloadId(null)
            .setDownloadPath(null)
            .setRevisitCount(0)
            .setMappingCount(0)
            .setRevisitCountYear(0)
            .setMappingCountYear(0);

        Db db = getDb();
        db.beginTransaction();
        try {
            db.persist(customPackage);
            db.deleteWhere(Mapping.class, Mapping.PACKAGE_ID.eq(customPackage.getPackageId()));
            db.deleteWhere(Revisit.class, Revisit.PACKAGE_ID.eq(customPackage.getPackageId()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes a map package's download, then reads a tile list file and deletes each tile path
     * listed in it, one per line, before deleting the list itself. The list is looked for in the
     * public Downloads folder and, if absent there, in the app's own Downloads folder. Example:
     * package 42 uses "map/42.txt". An IOException such as a missing list is logged, and the
     * package row is still reset.
     */
    public void deleteMapPackage(Context context, MapPackage mapPackage) {
        if (!TextUtils.isEmpty(mapPackage.getDownloadPath())) {
            File file = new File(mapPackage.getDownloadPath());
            if (!file.delete()) {
                Log.e(TAG, "Cannot delete file: " + file.getAbsolutePath());
            }
            // The list file lives beside the package id, not beside the download path, so it is
            // found even after the main file is gone.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "map/" + mapPackage.getPackageId() + ".txt");
            if (!file.exists()) {
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "map/" + mapPackage.getPackageId() + ".txt");
            }
            BufferedReader br = null;
            FileReader fr = null;
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);

                String path;

                // the list file holds one tile path per line
                while ((path = br.readLine()) != null) {
                    new File(path).delete();
                }

                file.delete();
            } catch (IOException e) {
                Log.e(TAG, "Cannot delete tiles: ");
            } finally {
                // Errors while closing the readers are ignored so they cannot stop the row reset
                // below.
                try {
                    fr.close();
                    br.close();
                } catch (Exception ignored){}
            }
        }
        // The status and download fields are always cleared and saved, whether or not any file
        // deletion worked.
        mapPackage.setStatus(0).setDownloadId(null).setDownloadPath(null);
        getDb().persist(mapPackage);
    }

    /**
     * Lazily lists map packages with STATUS 99, sorted by package name.
     */
    public Observable<List<MapPackage>> getAvailableMapPackages() {
        return Observable.fromCallable(() -> {
            Query query = Query.select()
                .where(MapPackage.STATUS.eq(99))
                .orderBy(MapPackage.PACKAGE_NAME.asc());

            SquidCursor cursor = getDb().query(MapPackage.class, query);

            List<MapPackage> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(new MapPackage(cursor));
            }
            cursor.close();

            return list;
        });
    }

    /**
     * Lazily fetches one cached map package by its server package id and emits whatever the lookup
     * returns.
     */
    public Observable<MapPackage> getMapPackage(int packageId) {
        return Observable.fromCallable(() -> getDb().fetchByCriterion(MapPackage.class, MapPackage.PACKAGE_ID.eq(packageId)));
    }

    /**
     * Fetches a mapping by its local SQLite row id, not by OBJECT_ID.
     */
    public Mapping getMapping(long rowId) {
        return getDb().fetch(Mapping.class, rowId);
    }

    public Mapping getMappingByObjectId(int objectId) {
        return getDb().fetchByCriterion(Mapping.class, Mapping.OBJECT_ID.eq(objectId));
    }

    /**
     * Returns how many Subject rows are cached. Only SUB_ID is selected, to keep the cursor small.
     */
    public int getLocalSubjectsCount() {
        Query query = Query.select(Subject.SUB_ID);
        SquidCursor cursor = getDb().query(Subject.class, query);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Fetches subjects from the server and caches them. If that fails, it uses the local path,
     * which seeds from the bundled asset when the table is empty. Either way the emitted list is
     * not used directly: the Subject table is queried again and its rows are returned, so the
     * result always comes from Db.
     */
    public Observable<List<Subject>> getSubjects() {
        return api.getSubjects(getUserId())
            .doOnNext(this::cacheSubjects)
            .onErrorResumeNext(throwable -> getSubjectsLocal())
            .map(subjects -> Query.selectDistinct())
            .map(query -> db.query(Subject.class, query))
            .map(cursor -> {
                List<Subject> subjectList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    subjectList.add(new Subject(cursor));
                }
                cursor.close();
                return subjectList;
            });
    }

    /**
     * Gives every subject in the batch the same timestamp, persists them, then deletes rows with
     * an older timestamp, meaning the rows this batch did not touch. Example: a previous load at
     * T0 and this one at T1 leave only T1 rows. It runs as one transaction.
     */
    private void cacheSubjects(List<Subject> subjectList) {
        long time = Instant.now().toEpochMilli();

        Db db = getDb();
        db.beginTransaction();
        try {
            for (Subject subject : subjectList) {
                subject.setTimestamp(time);
                db.persist(subject);
            }

            db.deleteWhere(Subject.class, Subject.TIMESTAMP.lt(time));

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads cached subjects. An empty list is filtered away, which makes switchIfEmpty subscribe
     * to the asset fallback instead.
     */
    public Observable<List<Subject>> getSubjectsLocal() {
        return readSubjectsLocal()
            .filter(subjectList -> !subjectList.isEmpty())
            .switchIfEmpty(getSubjectsFallback());
    }

    /**
     * Lazily reads all cached subjects sorted by lower-cased common name, so case does not affect
     * the order.
     */
    private Observable<List<Subject>> readSubjectsLocal() {
        return Observable.fromCallable(() -> {
            Query query = Query.select()
                    .orderBy(Function.lower(Subject.COMMON_NAME).asc());
            SquidCursor cursor = getDb().query(Subject.class, query);

            List<Subject> subjectList = new ArrayList<>();
            while (cursor.moveToNext()) {
                subjectList.add(new Subject(cursor));
            }
            cursor.close();

            return subjectList;
        });
    }

    public Observable<List<Subject>> getSubjectsFallback() {
        // Deferred so the asset is read only on subscription. It expects a JSON array of
        // four-element arrays: subject id, common name, scientific name and search tags. Each
        // entry is inserted with the same timestamp inside one transaction, which commits only if
        // the whole asset is read. After the transaction ends it returns readSubjectsLocal.
        return Observable.defer(() -> {
            Db db = getDb();
            db.beginTransaction();

            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            JsonReader reader = null;

            try {
                inputStream = context.getAssets().open("subjects.json");
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new JsonReader(inputStreamReader);

                long time = Instant.now().toEpochMilli();
                reader.beginArray();

                int i = 0;
                while (reader.hasNext()) {
                    // Each entry must be an inner array holding an int and then three strings, in
                    // this order. Any other shape throws from the reader.
                    reader.beginArray();
                    int subId = reader.nextInt();
                    String commonName = reader.nextString();
                    String scientificName = reader.nextString();
                    String searchTags = reader.nextString();
                    Insert sql = Insert.into(Subject.TABLE)
                            .columns(Subject.SUB_ID, Subject.COMMON_NAME, Subject.SCIENTIFIC_NAME, Subject.SEARCH_TAGS, Subject.TIMESTAMP)
                            .values(subId, commonName, scientificName, searchTags, time);
                    // Inserts with a plain Insert statement instead of model persist, in the
                    // table's column order listed above.
                    db.tryExecStatement(sql);
                    i++;
                    reader.endArray();
                }
                reader.endArray();
                reader.close();

                Log.d(TAG, "inserted: " + i);

                // Commit happens only after the closing bracket is read. An IOException skips it,
                // so endTransaction rolls back every insert from this run.
                db.setTransactionSuccessful();
            } catch (IOException e) {
                Log.e(TAG, "Can't read sql file", e);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Can't close resources", e);
                }
                // Ends the transaction after the streams are closed, in every case.
                db.endTransaction();
            }

            // Reads after the transaction has ended, so it sees the committed rows or, after a
            // rollback, only what was there before.
            return readSubjectsLocal();
        });
    }

    public Observable<Subject> getSubjectsForFilter() {
        // Groups mappings in enabled data or custom packages by subject. It builds one Subject per
        // SUB_ID with its names and the number of mappings, sorted by lower-cased scientific name,
        // and emits them one at a time. Example: three mappings with SUB_ID 7 give one Subject 7
        // whose search tags hold "3".
        return Observable.<List<Subject>> fromCallable(() -> {
            Criterion criterion = Mapping.PACKAGE_ID.in(Query.select(DataPackage.PACKAGE_ID).from(DataPackage.TABLE).where(DataPackage.ENABLED.isTrue()))
                .or(Mapping.PACKAGE_ID.in(Query.select(CustomPackage.PACKAGE_ID).from(CustomPackage.TABLE).where(CustomPackage.ENABLED.isTrue())));
            Property.IntegerProperty countProperty = Property.IntegerProperty.fromFunction(Function.count(Mapping.SUB_ID), "subid_count");

            Query query = Query.selectDistinct(Mapping.SUB_ID, Mapping.SUBJECT_COMMON_NAME, Mapping.SUBJECT_SCIENTIFIC_NAME, countProperty)
                    .where(criterion)
                    .groupBy(Mapping.SUB_ID)
                    .orderBy(Function.lower(Mapping.SUBJECT_SCIENTIFIC_NAME).asc());
            SquidCursor cursor = getDb().query(Mapping.class, query);

            List<Subject> subjects = new ArrayList<>();
            while (cursor.moveToNext()) {
                Mapping mapping = new Mapping(cursor);
                Subject subject = new Subject();
                subject.setSubId(mapping.getSubId());
                subject.setCommonName(mapping.getSubjectCommonName());
                subject.setScientificName(mapping.getSubjectScientificName());
                // the mapping count per subject is carried in the search tags
                subject.setSearchTags(cursor.get(countProperty).toString());
                subjects.add(subject);
            }
            cursor.close();

            return subjects;
        }).flatMap(Observable::from);
    }

    /**
     * Adds seven counts: pending mappings and revisits whose STATUS is not 99, sites and images
     * not yet uploaded whatever their status, and every Review, ContestReview and
     * SiteMonitoringReport row. These rules differ from getPendingItems(-1), so the two can
     * disagree.
     */
    public int getPendingItemsCount() {
        Property.IntegerProperty mappingCount = Property.IntegerProperty.fromFunction(Function.count(), "mapping_count");
        Query pmq = Query.select(mappingCount).where(PendingMapping.STATUS.neq(99));
        SquidCursor pmc = getDb().query(PendingMapping.class, pmq);
        int pendingMappingCount = 0;
        if (pmc != null) {
            pmc.moveToFirst();
            pendingMappingCount = (Integer) pmc.get(mappingCount);
            pmc.close();
        }

        Property.IntegerProperty revisitCount = Property.IntegerProperty.fromFunction(Function.count(), "revisit_count");
        Query prq = Query.select(revisitCount).where(PendingRevisit.STATUS.neq(99));
        SquidCursor prc = getDb().query(PendingRevisit.class, prq);
        int pendingRevisitCount = 0;
        if (prc != null) {
            prc.moveToFirst();
            pendingRevisitCount = (Integer) prc.get(revisitCount);
            prc.close();
        }

        Property.IntegerProperty siteCount = Property.IntegerProperty.fromFunction(Function.count(), "site_count");
        Query sq = Query.select(siteCount).where(Site.IS_UPLOADED.isFalse());
        SquidCursor sc = getDb().query(Site.class, sq);
        int siteCountInt = 0;
        if (sc != null) {
            sc.moveToFirst();
            siteCountInt = (Integer) sc.get(siteCount);
            sc.close();
        }

        Property.IntegerProperty imageCount = Property.IntegerProperty.fromFunction(Function.count(), "image_count");
        Query iq = Query.select(imageCount).where(Image.IS_UPLOADED.isFalse());
        SquidCursor ic = getDb().query(Image.class, iq);
        int imageCountInt = 0;
        if (ic != null) {
            ic.moveToFirst();
            imageCountInt = (Integer) ic.get(imageCount);
            ic.close();
        }

        Property.IntegerProperty reviewCount = Property.IntegerProperty.fromFunction(Function.count(), "review_count");
        Query rq = Query.select(reviewCount);
        SquidCursor rvc = getDb().query(Review.class, rq);
        int reviewCountInt = 0;
        if (rvc != null) {
            rvc.moveToFirst();
            reviewCountInt = (Integer) rvc.get(reviewCount);
            rvc.close();
        }

        Property.IntegerProperty contestCount = Property.IntegerProperty.fromFunction(Function.count(), "contest_count");
        Query cq = Query.select(contestCount);
        SquidCursor cc = getDb().query(ContestReview.class, cq);
        int contestCountInt = 0;
        if (cc != null) {
            cc.moveToFirst();
            contestCountInt = (Integer) cc.get(contestCount);
            cc.close();
        }

        Property.IntegerProperty monitoringReportCount = Property.IntegerProperty.fromFunction(Function.count(), "contest_count");
        Query mrq = Query.select(monitoringReportCount);
        SquidCursor mrc = getDb().query(SiteMonitoringReport.class, mrq);
        int monitoringReportCountInt = 0;
        if (mrc != null) {
            mrc.moveToFirst();
            monitoringReportCountInt = (Integer) mrc.get(monitoringReportCount);
            mrc.close();
        }

        return pendingMappingCount + pendingRevisitCount + siteCountInt + imageCountInt + reviewCountInt + contestCountInt + monitoringReportCountInt;
    }

    /**
     * Uses -1 as the "no exact status" value, so the list holds every queued item whose STATUS is
     * not 99.
     */
    public Observable<List<PendingItem>> getPendingItems() {
        return getPendingItems(-1);
    }

    /**
     * Runs seven lazy queries, one per queued model type, each with STATUS not 99 when status is
     * -1 and equal to status otherwise. Site and Image rows must also be not uploaded. Each query
     * is sorted by creation date, newest first, and the streams are merged into one list. With no
     * schedulers involved, the sources emit in argument order, so items come grouped by type.
     */
    public Observable<List<PendingItem>> getPendingItems(int status) {
        Observable<PendingMapping> pendingMappings = Observable.<List<PendingMapping>> fromCallable(() -> {
            Query query = Query.select()
                    .from(PendingMapping.TABLE)
                    .where(status == -1 ? PendingMapping.STATUS.neq(99)
                        : PendingMapping.STATUS.eq(status))
                    .orderBy(PendingMapping.CREATED_DATE.desc());

            SquidCursor cursor = getDb().query(PendingMapping.class, query);

            List<PendingMapping> pendingMappingList = new ArrayList<>();
            while (cursor.moveToNext()) {
                pendingMappingList.add(new PendingMapping(cursor));
            }
            cursor.close();

            return pendingMappingList;
        }).flatMap(Observable::from);

        Observable<PendingRevisit> pendingRevisits = Observable.<List<PendingRevisit>> fromCallable(() -> {
            Query query = Query.select()
                    .from(PendingRevisit.TABLE)
                    .where(status == -1 ? PendingRevisit.STATUS.neq(99)
                            : PendingRevisit.STATUS.eq(status))
                    .orderBy(PendingRevisit.CREATED_DATE.desc());

            SquidCursor cursor = getDb().query(PendingRevisit.class, query);

            List<PendingRevisit> pendingRevisitList = new ArrayList<>();
            while (cursor.moveToNext()) {
                pendingRevisitList.add(new PendingRevisit(cursor));
            }
            cursor.close();

            return pendingRevisitList;
        }).flatMap(Observable::from);

        Observable<Site> sites = Observable.fromCallable(() -> {
            Query query = Query.select()
                .from(Site.TABLE)
                .where(Site.IS_UPLOADED.isFalse().and(status == -1 ? Site.STATUS.neq(99): Site.STATUS.eq(status)))
                .orderBy(Site.CREATED_DATE.desc());

            SquidCursor cursor = getDb().query(Site.class, query);

            List<Site> siteList = new ArrayList<>();
            while (cursor.moveToNext()) {
                siteList.add(new Site(cursor));
            }
            cursor.close();

            return siteList;
        }).flatMap(Observable::from);

        Observable<Image> images = Observable.fromCallable(() -> {
            Query query = Query.select()
                .from(Image.TABLE)
                .where(Image.IS_UPLOADED.isFalse().and(status == -1 ? Image.STATUS.neq(99): Image.STATUS.eq(status)))
                .orderBy(Image.CREATED_DATE.desc());

            SquidCursor cursor = getDb().query(Image.class, query);

            List<Image> imageList = new ArrayList<>();
            while (cursor.moveToNext()) {
                imageList.add(new Image(cursor));
            }
            cursor.close();

            return imageList;
        }).flatMap(Observable::from);

        Observable<Review> reviews = Observable.fromCallable(() -> {
            Query query = Query.select()
                .from(Review.TABLE)
                .where(status == -1 ? Review.STATUS.neq(99): Review.STATUS.eq(status))
                .orderBy(Review.CREATED_DATE.desc());

            SquidCursor cursor = getDb().query(Review.class, query);

            List<Review> reviewList = new ArrayList<>();
            while (cursor.moveToNext()) {
                reviewList.add(new Review(cursor));
            }
            cursor.close();

            return reviewList;
        }).flatMap(Observable::from);

        Observable<ContestReview> contests = Observable.fromCallable(() -> {
            Query query = Query.select()
                .from(ContestReview.TABLE)
                .where(status == -1 ? ContestReview.STATUS.neq(99): ContestReview.STATUS.eq(status))
                .orderBy(ContestReview.CREATED_DATE.desc());

            SquidCursor cursor = getDb().query(ContestReview.class, query);

            List<ContestReview> contestList = new ArrayList<>();
            while (cursor.moveToNext()) {
                contestList.add(new ContestReview(cursor));
            }
            cursor.close();

            return contestList;
        }).flatMap(Observable::from);

        Observable<SiteMonitoringReport> monitoringReports = Observable.fromCallable(() -> {
            Query query = Query.select()
                .from(SiteMonitoringReport.TABLE)
                .where(status == -1 ? SiteMonitoringReport.STATUS.neq(99): SiteMonitoringReport.STATUS.eq(status))
                .orderBy(SiteMonitoringReport.CREATED_DATE.desc());

            SquidCursor cursor = getDb().query(SiteMonitoringReport.class, query);

            List<SiteMonitoringReport> monitoringReportsList = new ArrayList<>();
            while (cursor.moveToNext()) {
                monitoringReportsList.add(new SiteMonitoringReport(cursor));
            }
            cursor.close();

            return monitoringReportsList;
        }).flatMap(Observable::from);

        // The explicit type argument lets streams of seven different model types merge as
        // PendingItem, which each of these models must implement.
        return Observable.<PendingItem>merge(pendingMappings, pendingRevisits, sites, images, reviews, contests, monitoringReports).toList();
    }

    /**
     * Lazily lists the cached revisits that share this mapping's OBJECT_ID, in no set order.
     */
    public Observable<List<Revisit>> getRevisits(final Mapping mapping) {
        return Observable.fromCallable(() -> {
            Query query = Query.select()
                    .where(Revisit.OBJECT_ID.eq(mapping.getObjectId()));

            SquidCursor cursor = getDb().query(Revisit.class, query);

            List<Revisit> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(new Revisit(cursor));
            }
            cursor.close();

            return list;
        });
    }

    /**
     * Parses the revisit date of each cached revisit for the mapping and returns the latest one.
     * Empty or unparseable dates are skipped. It returns null when no date can be read.
     */
    public Date getLastUpdatedRevisitDate(final Mapping mapping) {
        Query query = Query.select()
                .where(Revisit.OBJECT_ID.eq(mapping.getObjectId()));

        SquidCursor cursor = getDb().query(Revisit.class, query);

        List<Date> list = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        while (cursor.moveToNext()) {
            Revisit revisit = new Revisit(cursor);
            if (!TextUtils.isEmpty(revisit.getRevisitDate())) {

                try {
                    Date date = sdf.parse(revisit.getRevisitDate());
                    list.add(date);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
        cursor.close();

        return  list.size() > 0 ? Collections.max(list) : null;
    }

    /**
     * Subscribes at once and sets every queued item with a status other than 99 to status 0,
     * persisting each one. The cast is needed because persist takes a TableModel while the stream
     * is typed as PendingItem.
     */
    public void unqueuePendingItems() {
        getPendingItems()
            .flatMap(Observable::from)
            .subscribe(item -> {
                item.setStatus(0);
                getDb().persist((TableModel) item);
            });
    }

    /**
     * Returns the user's site groups, the rows flagged as groups, sorted by site name.
     */
    public List<Site> getAllSitesGroups(int userId){
        Query query = Query.select()
                .where(Site.USER_ID.eq(userId).and(Site.SITE_GROUP.isTrue()))
                .orderBy(Site.SITE_NAME.asc());

        SquidCursor cursor = db.query(Site.class, query);

        List<Site> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                Site site = new Site();
                site.readPropertiesFromCursor(cursor);
                list.add(site);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the user's plain sites, not groups, whose PARENT_ID is the given group id, sorted by
     * name.
     */
    public List<Site> getAllSitesByGroup(int userId, int parentId){
        Query query = Query.select()
                .where(Site.USER_ID.eq(userId).and(Site.SITE_GROUP.isFalse()).and(Site.PARENT_ID.eq(parentId)))
                .orderBy(Site.SITE_NAME.asc());

        SquidCursor cursor = db.query(Site.class, query);

        List<Site> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                Site site = new Site();
                site.readPropertiesFromCursor(cursor);
                list.add(site);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns every plain site of the user, excluding groups, across all parent groups.
     */
    public List<Site> getAllSites(int userId){

        Query query = Query.select()
                .where(Site.USER_ID.eq(userId).and(Site.SITE_GROUP.isFalse()))
                .orderBy(Site.PARENT_ID.desc())
                .orderBy(Site.SITE_NAME.asc());

        SquidCursor cursor = db.query(Site.class, query);

        List<Site> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                Site site = new Site();

                site.readPropertiesFromCursor(cursor);
                list.add(site);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    public String getSiteGroupName(int siteId){
       // Groups are matched by their server-generated id, not the local row id, and only rows
       // flagged as groups count.
       Site site  = db.fetchByCriterion(Site.class, Site.SERVER_GENERATED_ID.eq(siteId).and(Site.SITE_GROUP.isTrue()));

        if(site!=null)
        {
            if(site.getParentId()==0) {
                return site.getSiteName();
            }
            else {
                // build the "parent > child > " path by walking up the group hierarchy
                int parentID = site.getParentId();
                String grpName = "";
                while (parentID!=0)
                {
                    Site grpObj  = db.fetchByCriterion(Site.class, Site.SERVER_GENERATED_ID.eq(parentID).and(Site.SITE_GROUP.isTrue()));
                    if(grpObj!=null)
                    {
                        parentID = grpObj.getParentId();
                        grpName = grpObj.getSiteName() +" > "+grpName;
                    }
                    else {
                        parentID = 0;
                    }
                }

                grpName = grpName+site.getSiteName();
                return grpName;
            }
        }
        else
        {
            // Returned when no group row has this server id.
            return "No Group";
        }
    }

    /**
     * Get a Site using it's uuid.
     * @param uuid The uuid to search.
     * @return A Site matching the uuid, if search is successful. null otherwise.
     */
    public Site getSite(String uuid) {
        return db.fetchByCriterion(Site.class, Site.UUID.eq(uuid));
    }

    /**
     * Delete a Site, any Image associated with it, and any files created for it.
     * @param uuid The uuid of the Site to delete.
     */
    public void deleteSite(String uuid) {
        // Delete images locally associated with this site
        Query query = Query.select()
                .where(Image.SITE_UUID.eq(uuid));

        // Image files that fail to delete are ignored. The image rows and the site row are removed
        // afterwards in any case.
        SquidCursor cursor = db.query(Image.class, query);

        try {
            while (cursor.moveToNext()) {
                Image image = new Image();
                image.readPropertiesFromCursor(cursor);

                if (!TextUtils.isEmpty(image.getFilename())) {
                    File imageFile = new File(image.getFilename());
                    imageFile.delete();
                }
            }
        } finally {
            cursor.close();
        }

        // Remove both the images and the site
        db.deleteWhere(Image.class, Image.SITE_UUID.eq(uuid));
        db.deleteWhere(Site.class, Site.UUID.eq(uuid));
    }

    /**
     * Returns all images attached to the site with this uuid, in no set order.
     */
    public List<Image> getProjectImagesBySite(String siteUuid) {
        Query query = Query.select()
                .where(Image.SITE_UUID.eq(siteUuid));

        SquidCursor cursor = db.query(Image.class, query);

        List<Image> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                Image image = new Image();
                image.readPropertiesFromCursor(cursor);
                list.add(image);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Delete a project Image and its file by uuid
     * @param uuid The uuid of the Image to delete.
     */
    public void deleteProjectImage(String uuid) {
        // Looks up the image so its file can be removed before the row is deleted by uuid.
        Image image = db.fetchByCriterion(Image.class, Image.UUID.eq(uuid));
        if (!TextUtils.isEmpty(image.getFilename())) {
            File imageFile = new File(image.getFilename());
            imageFile.delete();
        }
        db.deleteWhere(Image.class, Image.UUID.eq(uuid));
    }

    /**
     * Returns every cached KML record for the user, in no set order.
     */
    public List<KMLDb> getCachedKmls(int userId) {
        List<KMLDb> list = new ArrayList<>();
        Query query = Query.select()
                .where(KMLDb.USER_ID.eq(userId));

        SquidCursor cursor = db.query(KMLDb.class, query);

        try {
            while (cursor.moveToNext()) {
                KMLDb kml = new KMLDb();

                kml.readPropertiesFromCursor(cursor);
                list.add(kml);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Deletes the KML file from the app's Downloads folder under "kml/" plus the stored file name,
     * then clears status, download id, enabled flag and path and saves the row. A failed delete is
     * only logged.
     */
    public void deleteKml(Context context, KMLDb kml) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "kml/" + kml.getFilename());
        if (file.exists()) {
            if (!file.delete()) {
                Log.e(TAG, "Cannot delete file: " + file.getAbsolutePath());
            }
        }
        kml.setStatus(0)
            .setDownloadId(null)
            .setIsEnabled(false)
            .setDownloadPath(null);
        getDb().persist(kml);
    }

    /**
     * Returns the enabled KML records of every user, not only the current one.
     */
    public List<KMLDb> getEnabledKmls() {
        List<KMLDb> list = new ArrayList<>();
        Query query = Query.select()
            .where(KMLDb.ENABLED.eq(true));

        SquidCursor cursor = db.query(KMLDb.class, query);

        try {
            while (cursor.moveToNext()) {
                KMLDb kml = new KMLDb();

                kml.readPropertiesFromCursor(cursor);
                list.add(kml);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the user's cached MBTiles records, sorted by package name.
     */
    public List<MBTiles> getCachedMBTiles(int userId) {
        List<MBTiles> list = new ArrayList<>();
        Query query = Query.select()
                .where(MBTiles.USER_ID.eq(userId))
                .orderBy(MBTiles.PACKAGE_NAME.asc());

        SquidCursor cursor = db.query(MBTiles.class, query);

        try {
            while (cursor.moveToNext()) {
                MBTiles mbTiles = new MBTiles();

                mbTiles.readPropertiesFromCursor(cursor);
                list.add(mbTiles);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    public void deleteMBTiles(Context context, MBTiles mbTiles) {
        // Deletes the file at the stored download path. The row is reset to status 0, disabled,
        // with download id and path cleared, and saved even if the delete fails.
        File file = new File(mbTiles.getDownloadPath());
        if (file.exists()) {
            if (!file.delete()) {
                Log.e(TAG, "Cannot delete file: " + file.getAbsolutePath());
            }
        }
        mbTiles.setStatus(0)
                .setDownloadId(null)
                .setIsEnabled(false)
                .setDownloadPath(null);
        getDb().persist(mbTiles);
    }

    /**
     * Returns the enabled MBTiles records of every user.
     */
    public List<MBTiles> getEnabledMBTiles() {
        List<MBTiles> list = new ArrayList<>();
        Query query = Query.select()
                .where(MBTiles.ENABLED.eq(true));

        SquidCursor cursor = db.query(MBTiles.class, query);

        try {
            while (cursor.moveToNext()) {
                MBTiles mbTiles = new MBTiles();

                mbTiles.readPropertiesFromCursor(cursor);
                list.add(mbTiles);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Downloaded MBTiles are picked by STATUS 2, a different value from the 99 used for packages
     * in this class.
     */
    public List<MBTiles> getDownloadedMBTiles() {
        List<MBTiles> list = new ArrayList<>();
        Query query = Query.select()
                .where(MBTiles.STATUS.eq(2));

        SquidCursor cursor = db.query(MBTiles.class, query);

        try {
            while (cursor.moveToNext()) {
                MBTiles mbTiles = new MBTiles();

                mbTiles.readPropertiesFromCursor(cursor);
                list.add(mbTiles);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    public List<MonitoringLocation> getEnabledMonitoringLocations(int userId) {
        // Returns the user's non-group monitoring locations whose parent is an enabled group. The
        // subquery selects the SITE_IDs of enabled groups, and the outer query matches PARENT_ID
        // against them.
        Criterion contestCriterion = MonitoringLocation.PARENT_ID.in(Query.select(MonitoringLocation.SITE_ID)
                .from(MonitoringLocation.TABLE)
                .where(MonitoringLocation.ENABLED.isTrue().and(MonitoringLocation.SITE_GROUP.isTrue())));

        Query query = Query.select()
                .from(MonitoringLocation.TABLE)
                .where(contestCriterion.and(MonitoringLocation.USER_ID.eq(userId)).and(MonitoringLocation.SITE_GROUP.isFalse()));

        SquidCursor cursor = db.query(MonitoringLocation.class, query);

        List<MonitoringLocation> locations = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                MonitoringLocation location = new MonitoringLocation();
                location.readPropertiesFromCursor(cursor);
                locations.add(location);
            }
        } finally {
            cursor.close();
        }

        return locations;
    }

    /**
     * Returns the user's monitoring groups, sorted by project id descending and then by site name.
     */
    public List<MonitoringLocation> getMonitoringZones(int userId) {
        Query query = Query.select()
                .where(MonitoringLocation.USER_ID.eq(userId).and(MonitoringLocation.SITE_GROUP.isTrue()))
                .orderBy(MonitoringLocation.PROJECT_ID.desc(), MonitoringLocation.SITE_NAME.asc());

        SquidCursor cursor = db.query(MonitoringLocation.class, query);

        List<MonitoringLocation> zones = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                MonitoringLocation location = new MonitoringLocation();

                location.readPropertiesFromCursor(cursor);
                zones.add(location);
            }
        } finally {
            cursor.close();
        }

        return zones;
    }

    /**
     * Deletes every location whose PARENT_ID is this zone's site id, then keeps the zone row
     * itself but sets its status to 0.
     */
    public void deleteLocations(MonitoringLocation location) {
        getDb().deleteWhere(MonitoringLocation.class, MonitoringLocation.PARENT_ID.eq(location.getSiteId()));
        location.setStatus(0);
        getDb().persist(location);
    }

    /**
     * Looks up a monitoring location by SITE_ID.
     */
    public MonitoringLocation getMonitoringLocation(int siteId) {
        return getDb().fetchByCriterion(MonitoringLocation.class, MonitoringLocation.SITE_ID.eq(siteId));
    }

    /**
     * First lists the projects linked to subId through ProjXSub, sorted by name, when subId is not
     * null. It then appends every project with no ProjXSub link at all, also sorted by name. The
     * two parts are sorted separately, not merged. Example: project "B" linked to the subject and
     * "A" unlinked give B, then A.
     */
    public List<Project> getProjects(Integer subId) {
        List<Project> projects = new ArrayList<>();
        List<Integer> projectIds = new ArrayList<>();

        if (subId != null) {
            Query query = Query.select(Project.PROJECT_ID, Project.PROJECT_NAME)
                    .from(Project.TABLE)
                    .innerJoin(ProjXSub.TABLE, Project.PROJECT_ID.eq(ProjXSub.PROJECT_ID))
                    .where(ProjXSub.SUB_ID.eq(subId))
                    .orderBy(Project.PROJECT_NAME.asc());

            SquidCursor cursor = db.query(Project.class, query);


            try {
                while (cursor.moveToNext()) {
                    Project project = new Project();
                    project.readPropertiesFromCursor(cursor);
                    projectIds.add(project.getProjectId());
                    projects.add(project);
                }
            } finally {
                cursor.close();
            }
        }

        Query query = Query.select(Project.PROJECT_ID, Project.PROJECT_NAME)
                .from(Project.TABLE)
                .where(Project.PROJECT_ID.notIn(Query.selectDistinct(ProjXSub.PROJECT_ID).from(ProjXSub.TABLE)))
                .orderBy(Project.PROJECT_NAME.asc());

        SquidCursor cursor = db.query(Project.class, query);

        try {
            while (cursor.moveToNext()) {
                Project project = new Project();
                project.readPropertiesFromCursor(cursor);
                // The id list keeps each project from appearing twice across the two queries.
                if (!projectIds.contains(project.getProjectId())) {
                    projectIds.add(project.getProjectId());
                    projects.add(project);
                }
            }
        } finally {
            cursor.close();
        }

        return projects;
    }

    /**
     * Get the counts of a user's verifier records
     *
     * @param userId   - the userID of the user who's records will be searched
     * @return         - the number of verifier records found
     */
    public int getVerifierRecordsCount(int userId) {
        // Counts the user's VerifierRecord rows with a single count query. It returns 0 when the
        // cursor is null.
        Property.IntegerProperty count = Property.IntegerProperty.fromFunction(
                Function.count(), "verifier_count");
        SquidCursor<VerifierRecord> cursor = getDb().query(VerifierRecord.class,
                Query.selectDistinct(count)
                        .where(VerifierRecord.USER_ID.eq(userId)));

        int recordCount = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            recordCount = cursor.get(count);
            cursor.close();
        }
        return recordCount;
    }
}
