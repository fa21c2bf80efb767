/*
 * Fills a SettingsFragment's data and prefs fields from two providers, through Dagger's
 * MembersInjector interface. injectMembers sets both fields after rejecting a null instance. The
 * static injectData and injectPrefs each set one field and have no null check of their own.
 */
package com.pelvotix.eddmapspro.settings;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<Data> dataProvider;

  private final Provider<SharedPrefs> prefsProvider;

  public SettingsFragment_MembersInjector(Provider<Data> dataProvider,
      Provider<SharedPrefs> prefsProvider) {
    this.dataProvider = dataProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Wraps the two providers in a new injector on each call.
   */
  public static MembersInjector<SettingsFragment> create(Provider<Data> dataProvider,
      Provider<SharedPrefs> prefsProvider) {
    return new SettingsFragment_MembersInjector(dataProvider, prefsProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get is called at injection time, once for each field.
    instance.data = dataProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectData(SettingsFragment instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectPrefs(SettingsFragment instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
