/*
 * Dagger members injector that fills the activity's injected fields from providers. injectMembers
 * rejects a null instance with a NullPointerException, runs BaseActivity's prefs injection first,
 * then takes data and prefs from their providers. The static helpers each set a single field.
 */
package com.pelvotix.eddmapspro.mapping;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubjectPickerActivity_MembersInjector implements MembersInjector<SubjectPickerActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public SubjectPickerActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<SubjectPickerActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new SubjectPickerActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(SubjectPickerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before this activity's own fields.
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    instance.data = dataProvider.get();
    instance.prefs = prefsProvider.get();
  }

  public static void injectData(SubjectPickerActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectPrefs(SubjectPickerActivity instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
