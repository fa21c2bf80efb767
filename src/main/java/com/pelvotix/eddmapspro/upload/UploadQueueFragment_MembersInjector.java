/*
 * Fills the prefs and data fields of an UploadQueueFragment from two Providers. Each injection
 * calls the provider again, and the fields are package-private so this same-package class can
 * assign them directly.
 */
package com.pelvotix.eddmapspro.upload;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadQueueFragment_MembersInjector implements MembersInjector<UploadQueueFragment> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public UploadQueueFragment_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<UploadQueueFragment> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new UploadQueueFragment_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(UploadQueueFragment instance) {
    // A null target fails at once with a NullPointerException, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.data = dataProvider.get();
  }

  /**
   * Sets only one field, for callers that inject the fields one at a time.
   */
  public static void injectPrefs(UploadQueueFragment instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectData(UploadQueueFragment instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }
}
