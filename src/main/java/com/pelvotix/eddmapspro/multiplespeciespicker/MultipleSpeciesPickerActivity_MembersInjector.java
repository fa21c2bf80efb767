/*
 * Fills the injected Data and SharedPrefs fields of MultipleSpeciesPickerActivity from Dagger
 * providers. injectMembers first passes the prefs provider on to the BaseActivity injector, and
 * then sets this class's own two fields. The static helpers each set a single field from its
 * provider.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MultipleSpeciesPickerActivity_MembersInjector
    implements MembersInjector<MultipleSpeciesPickerActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public MultipleSpeciesPickerActivity_MembersInjector(
      Provider<SharedPrefs> prefsProvider, Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<MultipleSpeciesPickerActivity> create(
      Provider<SharedPrefs> prefsProvider, Provider<Data> dataProvider) {
    return new MultipleSpeciesPickerActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(MultipleSpeciesPickerActivity instance) {
    // A null target fails at once with a clear message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are injected before the subclass fields, using the same prefs provider.
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    instance.data = dataProvider.get();
    // prefsProvider.get() is called a second time here, so this field may get a different instance
    // from the one handed to the base injector, depending on the provider's scope.
    instance.prefs = prefsProvider.get();
  }

  public static void injectData(
      MultipleSpeciesPickerActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectPrefs(
      MultipleSpeciesPickerActivity instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
