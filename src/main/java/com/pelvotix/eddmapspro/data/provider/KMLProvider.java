/*
 * Fetches a user's KML list from the server, reconciles the local database cache with it, and
 * emits the cached rows. getInstance must run first to set up the context, HTTP client and Data.
 * getKmls does the request on the io scheduler and streams the JSON array into KMLDb objects. On
 * success, cacheKMLs updates, inserts and prunes rows in one transaction before the cache is read
 * back. On an error status or IOException the cache is read back without being touched.
 */
package com.pelvotix.eddmapspro.data.provider;

import android.content.Context;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.deserializer.KMLDeserializer;
import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public enum KMLProvider {

  /**
   * Enum singleton; its three fields stay null until getInstance first runs.
   */
  INSTANCE;

  private Data dao;
  private OkHttpClient client;
  private Context context;

  public static KMLProvider getInstance(Context context) {

    // Setup happens once, with context as the flag, so later calls ignore their argument and keep
    // the first client and Data.
    if (INSTANCE.context == null) {

      INSTANCE.context = context.getApplicationContext();

      INSTANCE.client = new OkHttpClient();

      INSTANCE.dao = new Data(context);
    }

    return INSTANCE;
  }

  /**
   * Emits the cached KMLs for userid after trying a refresh; nothing runs until subscription, and
   * then it runs on the io scheduler.
   */
  public Observable<KMLDb> getKmls(final int userid) {

    return Observable.just(true)
        .flatMap(
            new Func1<Boolean, Observable<KMLDb>>() {
              @Override
              public Observable<KMLDb> call(Boolean aBoolean) {

                Gson gson =
                    new GsonBuilder().registerTypeAdapter(KMLDb.class, new KMLDeserializer()).create();

                List<KMLDb> kmls = new ArrayList<>();

                Response response = null;
                try {
                  Request request =
                      new Request.Builder()
                          .url("https://www.species-map.example/phone/eddmapspro/eddmapspro.cfc?method=getMyKmls&userid=" + userid)
                          .addHeader("User-Agent", AppUtils.userAgent(context))
                          .get()
                          .build();

                  response = client.newCall(request).execute();

                  if (response.isSuccessful()) {

                    // Elements are read one at a time from the streamed body rather than loading
                    // the whole array; the body is closed in the finally block.
                    JsonReader reader = new JsonReader(response.body().charStream());

                    reader.beginArray();
                    while (reader.hasNext()) {
                      KMLDb KMLDb = gson.fromJson(reader, KMLDb.class);
                      // An element the deserializer turns into null is skipped, so it neither gets
                      // cached nor protects a cached row from deletion.
                      if (KMLDb != null) {
                        kmls.add(KMLDb);
                      }
                    }
                    reader.endArray();
                  } else {
                    // An error status, like a failed request, leaves the cache as it is.
                    return Observable.from(dao.getCachedKmls(userid));
                  }

                } catch (IOException e) {
                  // A network or parse failure falls back to the cache in the same way as an error
                  // status.
                  e.printStackTrace();
                  return Observable.from(dao.getCachedKmls(userid));
                } finally {
                  if (response != null) {
                    response.body().close();
                  }
                }

                // Only a successful response reaches this call.
                cacheKMLs(kmls, userid);

                return Observable.from(dao.getCachedKmls(userid));
              }
            })
        .subscribeOn(Schedulers.io());
  }

  /**
   * Work runs inside a transaction that is marked successful only after every persist and the
   * delete complete; endTransaction runs in finally either way.
   */
  private void cacheKMLs(List<KMLDb> kmls, int userId) {
    Db DB = dao.getDb();
    DB.beginTransaction();
    try {
      List<Integer> ids = new ArrayList<>();
      for (KMLDb remoteKML : kmls) {
        int kmlId = remoteKML.getKmlId();
        KMLDb kmlDb = DB.fetchByCriterion(KMLDb.class, KMLDb.KML_ID.eq(kmlId));
        // A row with the same KML id already exists: copy the remote fields onto it and assign it
        // to userId; otherwise the deserialized object is stored as is.
        if (kmlDb != null) {
          kmlDb.setUserId(userId);
          kmlDb.setLatitude(remoteKML.getLatitude());
          kmlDb.setLongitude(remoteKML.getLongitude());
          kmlDb.setFilename(remoteKML.getFilename());
          kmlDb.setFilepath(remoteKML.getFilepath());
          DB.persist(kmlDb);
        } else {
          DB.persist(remoteKML);
        }
        ids.add(kmlId);
      }

      // The delete has no user filter, so any cached KML whose id did not come back is removed;
      // e.g. cache {3,5} and response {3,7} leaves 3 updated, 7 added and 5 deleted.
      DB.deleteWhere(KMLDb.class, KMLDb.KML_ID.notIn(ids));

      DB.setTransactionSuccessful();

    } finally {
      DB.endTransaction();
    }
  }
}
