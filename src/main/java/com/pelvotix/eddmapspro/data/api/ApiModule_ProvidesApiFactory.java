/*
 * Produces the Api binding for injection. On each get call it takes the current OkHttpClient from
 * its provider and passes it to ApiModule.providesApi.
 */
package com.pelvotix.eddmapspro.data.api;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvidesApiFactory implements Factory<Api> {
  private final ApiModule module;
  private final Provider<OkHttpClient> clientProvider;

  public ApiModule_ProvidesApiFactory(ApiModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Api get() {
    Api provided = module.providesApi(clientProvider.get());
    // A null from the module is rejected at once, so it never reaches an injection site that
    // expects a value.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Api> create(ApiModule module, Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvidesApiFactory(module, clientProvider);
  }
}
