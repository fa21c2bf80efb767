/*
 * Synchronizes the projects a signed-in user belongs to, together with each project's subject ids,
 * into the local database. getInstance builds one OkHttp client with HttpInterceptor and must be
 * called before syncProjects. syncProjects calls the projects endpoint with the user's bearer
 * token, then makes one subject request per accepted project on the same io thread. It collects
 * Project and ProjXSub objects in memory and writes them only after every request has finished.
 * The emitted Boolean is false only when the projects call returns 401 or 403; every other outcome
 * emits true.
 */
package com.pelvotix.eddmapspro.data.provider;

import android.content.Context;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.ProjXSub;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.http.HttpInterceptor;
import com.pelvotix.eddmapspro.util.AccountUtils;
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

public enum ProjectProvider {
  /**
   * Enum singleton whose fields are set on the first getInstance call.
   */
  INSTANCE;

  private Data dao;
  private OkHttpClient client;
  private Context context;

  public static ProjectProvider getInstance(Context context) {

    // Only the first caller's context is kept, and that context is also handed to HttpInterceptor
    // and Data.
    if (INSTANCE.context == null) {

      INSTANCE.context = context.getApplicationContext();

      INSTANCE.client = new OkHttpClient.Builder()
          .addInterceptor(new HttpInterceptor(context))
          .build();

      INSTANCE.dao = new Data(context);
    }

    return INSTANCE;
  }

  /**
   * Emits one Boolean: false when the projects call is rejected with 401 or 403, true otherwise,
   * including after network errors where nothing is cached.
   */
  public Observable<Boolean> syncProjects() {
    return Observable.just(true)
        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
          @Override
          public Observable<Boolean> call(Boolean aBoolean) {

            List<Project> projects = new ArrayList<>();
            List<ProjXSub> projXSubs = new ArrayList<>();

            try {
              Request request = new Request.Builder()
                  .url("https://api.field-cloud.example/v2/user/me/projects")
                  .addHeader("Authorization", "Bearer " + AccountUtils.getUser(context).token)
                  .addHeader("User-Agent", AppUtils.userAgent(context))
                  .build();

              Response response = client.newCall(request).execute();

              if (response.isSuccessful()) {

                // The whole body is read into a string and parsed as a JSON array of project
                // objects.
                JsonArray jsonArray = JsonUtil.fromJson(response.body().string(), JsonArray.class);

                for (int i = 0; i < jsonArray.size(); i++) {

                  JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                  // A project with no acceptingdata key counts as accepting; only an explicit
                  // false excludes it from both tables.
                  boolean acceptingData = !jsonObject.has("acceptingdata") || jsonObject.get("acceptingdata").getAsBoolean();

                  if (acceptingData) {
                    String projectName = jsonObject.get("projectname").getAsString();
                    int projectid = jsonObject.get("projectid").getAsInt();

                    Project project = new Project();
                    project.setProjectId(projectid);
                    project.setProjectName(projectName);
                    projects.add(project);

                    Request request2 = new Request.Builder()
                        .url("https://api.field-cloud.example/v2/projects/" + projectid + "/subject")
                        .addHeader("Authorization", "Bearer " + AccountUtils.getUser(context).token)
                        .addHeader("User-Agent", AppUtils.userAgent(context))
                        .build();

                    // Sequential request per accepted project; e.g. three accepted projects make
                    // four calls in total.
                    Response response2 = client.newCall(request2).execute();

                    // A failed subject request only leaves that project with no ProjXSub rows; the
                    // project is still cached.
                    if (response2.isSuccessful()) {
                      JsonObject jObject = JsonUtil.fromJson(response2.body().string(), JsonObject.class);

                      // Each element of data contributes its subjectid paired with the current
                      // projectid.
                      if (jObject.has("data")) {
                        JsonArray sArray = JsonUtil.fromJson(jObject.get("data").getAsJsonArray().toString(), JsonArray.class);
                        for (int j = 0; j < sArray.size(); j++) {
                          int subjectid = sArray.get(j).getAsJsonObject().get("subjectid").getAsInt();

                          ProjXSub projXSub = new ProjXSub();
                          projXSub.setSubId(subjectid);
                          projXSub.setProjectId(projectid);
                          projXSubs.add(projXSub);
                        }
                      }
                    } else {
                      response2.close();
                    }
                  }
                }
              } else if (response.code() == 401 || response.code() == 403) {
                response.close();
                return Observable.just(false);
              } else {
                response.close();
                // Other error statuses emit true and leave both tables unchanged.
                return Observable.just(true);
              }
            } catch (Exception e) {
              e.printStackTrace();
              return Observable.just(true);
            }

            // Only a successful projects response reaches here.
            cacheProjects(projects);
            cacheSubjects(projXSubs);

            return Observable.just(true);
          }
        })
        .subscribeOn(Schedulers.io());
  }

  /**
   * Upserts projects by project id and deletes cached projects not in the list, all under one
   * transaction that is marked successful at the end.
   */
  private void cacheProjects(List<Project> projects) {
    Db DB = dao.getDb();
    DB.beginTransaction();
    try {

      List<Integer> ids = new ArrayList<>();

      for (Project remoteProject : projects) {
        int projectid = remoteProject.getProjectId();
        Project project = DB.fetchByCriterion(Project.class, Project.PROJECT_ID.eq(projectid));
        if (project != null) {
          project.setProjectId(remoteProject.getProjectId());
          project.setProjectName(remoteProject.getProjectName());
          DB.persist(project);
        } else {
          DB.persist(remoteProject);
        }
        ids.add(projectid);
      }

      // For example, cached {1,2} and fetched {2,4} removes 1, updates 2 and adds 4.
      DB.deleteWhere(Project.class, Project.PROJECT_ID.notIn(ids));

      DB.setTransactionSuccessful();

    } finally {
      DB.endTransaction();
    }
  }

  /**
   * Replaces the whole ProjXSub table: deleteAll followed by inserts inside one transaction, so a
   * project's old subject links are dropped when its subject request failed this time.
   */
  private void cacheSubjects(List<ProjXSub> projXSubs) {
    Db DB = dao.getDb();
    DB.beginTransaction();
    try {
      DB.deleteAll(ProjXSub.class);

      for (ProjXSub projXSub : projXSubs) {
        DB.persist(projXSub);
      }

      DB.setTransactionSuccessful();

    } finally {
      DB.endTransaction();
    }
  }
}
