/*
 * Declares the Retrofit HTTP endpoints the app calls on one server. Three GET calls fetch a user's
 * subject, data package and map package lists, and six multipart POST calls upload mapping,
 * revisit, project, project image, review and contest-review records. Each method returns an
 * RxJava Observable, so a request is sent only when something subscribes.
 */
package com.pelvotix.eddmapspro.data.api;

import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.MapPackage;
import com.pelvotix.eddmapspro.data.model.Subject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface Api {
  /**
   * Every relative path below resolves against this base. The trailing slash means a path such as
   * phone/upload.cfm is appended after it rather than replacing its last segment.
   */
  String BASE_URL = "https://www.invasive-mapping.example/";

  /**
   * userid is sent as a query parameter, so getSubjects(42) requests subjects.cfm?userid=42.
   */
  @Headers("User-Agent: EDDMapS Pro")
  @GET("phone/eddmapspro/subjects.cfm")
  Observable<List<Subject>> getSubjects(@Query("userid") int userid);

  @Headers("User-Agent: EDDMapS Pro")
  @GET("phone/eddmapspro/datapackages.cfm")
  Observable<List<DataPackage>> getDataPackages(@Query("userid") int userid);

  @Headers("User-Agent: EDDMapS Pro")
  @GET("phone/eddmapspro/mappackages.cfm")
  Observable<List<MapPackage>> getMapPackages(@Query("userid") int userid);

    /**
     * Uploads return the raw ResponseBody, which leaves parsing the server's reply to the caller.
     */
    @Headers("User-Agent: EDDMapS Pro")
    @POST("phone/upload.cfm?v=2")
    @Multipart
    Observable<ResponseBody> uploadMapping(@Part List<MultipartBody.Part> parts);

    @Headers("User-Agent: EDDMapS Pro")
    @POST("phone/upload_revisit.cfm")
    @Multipart
    Observable<ResponseBody> uploadRevisit(@Part List<MultipartBody.Part> parts);

    @Headers("User-Agent: EDDMapS Pro")
    @POST("phone/eddmapspro/eddmapspro.cfc?method=CreateSite")
    @Multipart
    Observable<ResponseBody> uploadProject(@Part List<MultipartBody.Part> parts);

    @Headers("User-Agent: EDDMapS Pro")
    @POST("phone/eddmapspro/eddmapspro.cfc?method=UploadSiteImages")
    @Multipart
    Observable<ResponseBody> uploadProjectImage(@Part List<MultipartBody.Part> parts);

    @Headers("User-Agent: EDDMapS Pro")
    @POST("phone/eddmapspro/eddmapspro.cfc?method=reviewRecord")
    @Multipart
    Observable<ResponseBody> uploadReview(@Part List<MultipartBody.Part> parts);

    @Headers("User-Agent: EDDMapS Pro")
    @POST("phone/eddmapspro/eddmapspro.cfc?method=contestReview")
    @Multipart
    Observable<ResponseBody> uploadContestReview(@Part List<MultipartBody.Part> parts);
}
