/*
 * Fills the injected fields of an ImageFormActivity: the base class's SharedPrefs first, then its
 * Data field, each taken from its Provider at the time of injection. injectData sets only the Data
 * field and leaves the base-class prefs untouched.
 */
package com.pelvotix.eddmapspro.imageproject;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageFormActivity_MembersInjector implements MembersInjector<ImageFormActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public ImageFormActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<ImageFormActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new ImageFormActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(ImageFormActivity instance) {
    // A null instance fails here with an explicit message rather than later inside a field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    instance.data = dataProvider.get();
  }

  /**
   * Injects the {@link com.pelvotix.eddmapspro.imageproject.ImageFormActivity#data} field, but
   * does NOT inject other fields in the injection chain.
   */
  public static void injectData(ImageFormActivity instance, Provider<Data> dataProvider) {
    // Each call asks the Provider again, so whether the same Data is reused depends on how the
    // Provider was bound.
    instance.data = dataProvider.get();
  }
}
