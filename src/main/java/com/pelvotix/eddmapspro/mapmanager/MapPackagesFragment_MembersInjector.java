/*
 * Fills the four @Inject fields of MapPackagesFragment from Dagger Providers through the
 * MembersInjector interface. injectMembers takes a value from each provider on every call and
 * assigns all four fields. Each static inject method sets one field the same way, and create
 * builds an injector from the four providers.
 */
package com.pelvotix.eddmapspro.mapmanager;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.download.Downloader;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MapPackagesFragment_MembersInjector implements MembersInjector<MapPackagesFragment> {
  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Data> dataProvider;

  private final Provider<Downloader> downloaderProvider;

  private final Provider<SharedPrefs> prefsProvider;

  public MapPackagesFragment_MembersInjector(Provider<OkHttpClient> httpClientProvider,
      Provider<Data> dataProvider, Provider<Downloader> downloaderProvider,
      Provider<SharedPrefs> prefsProvider) {
    this.httpClientProvider = httpClientProvider;
    this.dataProvider = dataProvider;
    this.downloaderProvider = downloaderProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<MapPackagesFragment> create(
      Provider<OkHttpClient> httpClientProvider, Provider<Data> dataProvider,
      Provider<Downloader> downloaderProvider, Provider<SharedPrefs> prefsProvider) {
    return new MapPackagesFragment_MembersInjector(
        httpClientProvider, dataProvider, downloaderProvider, prefsProvider);
  }

  @Override
  public void injectMembers(MapPackagesFragment instance) {
    // A null fragment fails at once with a NullPointerException, before any field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so whether two fragments share an instance depends on how
    // the provider is scoped.
    instance.httpClient = httpClientProvider.get();
    instance.data = dataProvider.get();
    instance.downloader = downloaderProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Each static method assigns a single field, which lets a caller set one dependency without
   * going through the other providers.
   */
  public static void injectHttpClient(
      MapPackagesFragment instance, Provider<OkHttpClient> httpClientProvider) {
    instance.httpClient = httpClientProvider.get();
  }

  public static void injectData(MapPackagesFragment instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectDownloader(MapPackagesFragment instance,
      Provider<Downloader> downloaderProvider) {
    instance.downloader = downloaderProvider.get();
  }

  public static void injectPrefs(MapPackagesFragment instance,
      Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
