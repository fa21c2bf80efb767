/*
 * Dagger member injector for the species picker activity: it fills the base activity's fields
 * first, then this activity's data and prefs fields, each from its own provider. The static
 * helpers set one field at a time from a provider.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class StateSpeciesPickerActivity_MembersInjector implements MembersInjector<StateSpeciesPickerActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public StateSpeciesPickerActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<StateSpeciesPickerActivity> create(
      Provider<SharedPrefs> prefsProvider, Provider<Data> dataProvider) {
    return new StateSpeciesPickerActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(StateSpeciesPickerActivity instance) {
    // Throws a NullPointerException with this message when no activity is passed in.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // The base class fields are set before this class's fields, so they are in place before the
    // subclass fields are filled.
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    instance.data = dataProvider.get();
    // This calls get() on the prefs provider a second time, so whether both fields share one
    // instance depends on how the provider is scoped.
    instance.prefs = prefsProvider.get();
  }

  public static void injectData(StateSpeciesPickerActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectPrefs(StateSpeciesPickerActivity instance,
      Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
