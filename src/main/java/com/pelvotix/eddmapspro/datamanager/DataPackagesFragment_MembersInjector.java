/*
 * Sets the Data and Downloader fields of a DataPackagesFragment from two Providers. injectMembers
 * fills both fields, and the static helpers each fill one field.
 */
package com.pelvotix.eddmapspro.datamanager;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.download.Downloader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataPackagesFragment_MembersInjector implements MembersInjector<DataPackagesFragment> {
  private final Provider<Data> dataProvider;

  private final Provider<Downloader> downloaderProvider;

  public DataPackagesFragment_MembersInjector(Provider<Data> dataProvider,
      Provider<Downloader> downloaderProvider) {
    this.dataProvider = dataProvider;
    this.downloaderProvider = downloaderProvider;
  }

  public static MembersInjector<DataPackagesFragment> create(Provider<Data> dataProvider,
      Provider<Downloader> downloaderProvider) {
    return new DataPackagesFragment_MembersInjector(dataProvider, downloaderProvider);
  }

  @Override
  public void injectMembers(DataPackagesFragment instance) {
    // A null instance fails straight away, before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so every injection receives whatever objects they return
    // at that moment.
    instance.data = dataProvider.get();
    instance.downloader = downloaderProvider.get();
  }

  public static void injectData(DataPackagesFragment instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectDownloader(DataPackagesFragment instance,
      Provider<Downloader> downloaderProvider) {
    instance.downloader = downloaderProvider.get();
  }
}
