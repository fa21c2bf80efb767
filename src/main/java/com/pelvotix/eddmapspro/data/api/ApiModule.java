/*
 * Supplies one shared Api instance, which Retrofit builds on the injected OkHttpClient with RxJava
 * call adapting and the app's DataConverter for bodies.
 */
package com.pelvotix.eddmapspro.data.api;

import com.pelvotix.eddmapspro.data.DataConverter;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

@Module
public class ApiModule {
  @Provides @Singleton
  public Api providesApi(OkHttpClient client) {
    // The relative paths in Api are joined to Api.BASE_URL, and DataConverter handles conversion
    // of request and response bodies.
    return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(new DataConverter())
        .client(client)
        .baseUrl(Api.BASE_URL)
        .build()
        .create(Api.class);
  }
}
