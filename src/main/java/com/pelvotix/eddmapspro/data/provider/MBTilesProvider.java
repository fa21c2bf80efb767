/*
 * Downloads the list of map tile packages available to a user, mirrors it into the local database,
 * and emits the cached MBTiles rows. getInstance sets up the shared context, client and Data once,
 * and must be called before getMBTiles. getMBTiles runs the request on the io scheduler and parses
 * the JSON array element by element. Only a successful response reaches cacheMBTiles, which merges
 * the packages by package id within one transaction. Any error status or IOException skips the
 * merge, and the existing cache is served instead.
 */
package com.pelvotix.eddmapspro.data.provider;

import android.content.Context;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.deserializer.MBTilesDeserializer;
import com.pelvotix.eddmapspro.data.model.MBTiles;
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

public enum MBTilesProvider {

  /**
   * Single shared instance; dao, client and context are filled in lazily by getInstance.
   */
  INSTANCE;

  private Data dao;
  private OkHttpClient client;
  private Context context;

  public static MBTilesProvider getInstance(Context context) {

    // A null context means uninitialized; after the first call, the passed context is not used
    // again.
    if (INSTANCE.context == null) {

      INSTANCE.context = context.getApplicationContext();

      INSTANCE.client = new OkHttpClient();

      INSTANCE.dao = new Data(context);
    }

    return INSTANCE;
  }

  /**
   * Returns a deferred stream of cached packages for userid, refreshed from the server when the
   * request succeeds.
   */
  public Observable<MBTiles> getMBTiles(final int userid) {

    return Observable.just(true)
        .flatMap(
            new Func1<Boolean, Observable<MBTiles>>() {
              @Override
              public Observable<MBTiles> call(Boolean aBoolean) {

                Gson gson =
                    new GsonBuilder().registerTypeAdapter(MBTiles.class, new MBTilesDeserializer()).create();

                List<MBTiles> mbTiles = new ArrayList<>();

                Response response = null;
                try {
                  Request request =
                      new Request.Builder()
                          .url("https://www.species-map.example/phone/eddmapspro/maptiles.cfm?userid=" + userid)
                          .addHeader("User-Agent", AppUtils.userAgent(context))
                          .get()
                          .build();

                  response = client.newCall(request).execute();

                  if (response.isSuccessful()) {

                    // Streaming with JsonReader keeps memory flat for large lists; the finally
                    // block closes the response body.
                    JsonReader reader = new JsonReader(response.body().charStream());

                    reader.beginArray();
                    while (reader.hasNext()) {
                      MBTiles mbTiles1 = gson.fromJson(reader, MBTiles.class);
                      // Null results from MBTilesDeserializer are dropped.
                      if (mbTiles1 != null) {
                        mbTiles.add(mbTiles1);
                      }
                    }
                    reader.endArray();
                  } else {
                    // An error status, like a failed request, leaves the cache as it is.
                    return Observable.from(dao.getCachedMBTiles(userid));
                  }

                } catch (IOException e) {
                  // A connection or parse error falls through to the cached packages, leaving the
                  // table untouched.
                  e.printStackTrace();
                  return Observable.from(dao.getCachedMBTiles(userid));
                } finally {
                  if (response != null) {
                    response.body().close();
                  }
                }

                // Only a successful response reaches this call.
                cacheMBTiles(mbTiles, userid);

                return Observable.from(dao.getCachedMBTiles(userid));
              }
            })
        .subscribeOn(Schedulers.io());
  }

  /**
   * Merges the fetched packages into the MBTiles table; endTransaction always runs, and
   * setTransactionSuccessful is called only once the loop and the delete finish.
   */
  private void cacheMBTiles(List<MBTiles> mbTiles, int userId) {
    Db DB = dao.getDb();
    DB.beginTransaction();
    try {
      List<Integer> ids = new ArrayList<>();
      for (MBTiles remoteMBTiles : mbTiles) {
        int packageId = remoteMBTiles.getPackageId();
        MBTiles mBTiles = DB.fetchByCriterion(MBTiles.class, MBTiles.PACKAGE_ID.eq(packageId));
        // An existing package keeps its row but takes the remote name, file, path and size.
        if (mBTiles != null) {
          mBTiles.setPackageName(remoteMBTiles.getPackageName());
          mBTiles.setFilename(remoteMBTiles.getFilename());
          mBTiles.setFilepath(remoteMBTiles.getFilepath());
          mBTiles.setSize(remoteMBTiles.getSize());
          mBTiles.setUserId(userId);
          DB.persist(mBTiles);
        } else {
          // New packages are tagged with userId before being stored, like updated ones.
          remoteMBTiles.setUserId(userId);
          DB.persist(remoteMBTiles);
        }
        ids.add(packageId);
      }

      // Any package id missing from this response is deleted regardless of user; e.g. cached
      // {10,11} and fetched {11} deletes 10 and updates 11.
      DB.deleteWhere(MBTiles.class, MBTiles.PACKAGE_ID.notIn(ids));

      DB.setTransactionSuccessful();

    } finally {
      DB.endTransaction();
    }
  }
}
