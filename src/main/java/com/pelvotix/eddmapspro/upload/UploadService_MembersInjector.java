/*
 * Fills the data, api and prefs fields of an UploadService from three Providers, calling each
 * provider's get() once per injection. Both the instance method and the single-field static
 * helpers assign the package-private fields directly, so nothing stops a second call from
 * replacing values already injected.
 */
package com.pelvotix.eddmapspro.upload;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.api.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadService_MembersInjector implements MembersInjector<UploadService> {
  private final Provider<Data> dataProvider;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPrefs> prefsProvider;

  public UploadService_MembersInjector(Provider<Data> dataProvider, Provider<Api> apiProvider,
      Provider<SharedPrefs> prefsProvider) {
    this.dataProvider = dataProvider;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<UploadService> create(Provider<Data> dataProvider,
      Provider<Api> apiProvider, Provider<SharedPrefs> prefsProvider) {
    return new UploadService_MembersInjector(dataProvider, apiProvider, prefsProvider);
  }

  @Override
  public void injectMembers(UploadService instance) {
    // A null service fails with a NullPointerException, and none of the fields are touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.data = dataProvider.get();
    instance.api = apiProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Each static helper sets only its own field and leaves the other two unchanged.
   */
  public static void injectData(UploadService instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectApi(UploadService instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectPrefs(UploadService instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
