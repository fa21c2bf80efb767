/*
 * Fills the injected Data and SharedPrefs fields of StateSpeciesListPickerActivity from Dagger
 * providers. injectMembers first passes the prefs provider to the BaseActivity injector, and then
 * sets this class's own two fields. The static helpers each set a single field from its provider.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StateSpeciesListPickerActivity_MembersInjector
    implements MembersInjector<StateSpeciesListPickerActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public StateSpeciesListPickerActivity_MembersInjector(
      Provider<SharedPrefs> prefsProvider, Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<StateSpeciesListPickerActivity> create(
      Provider<SharedPrefs> prefsProvider, Provider<Data> dataProvider) {
    return new StateSpeciesListPickerActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(StateSpeciesListPickerActivity instance) {
    // A null target is rejected at once, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are injected first, from the same prefs provider used for this class's
    // field.
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    instance.data = dataProvider.get();
    // This is a second get() on the prefs provider; whether it returns the same instance depends
    // on the provider's scope.
    instance.prefs = prefsProvider.get();
  }

  public static void injectData(
      StateSpeciesListPickerActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectPrefs(
      StateSpeciesListPickerActivity instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
