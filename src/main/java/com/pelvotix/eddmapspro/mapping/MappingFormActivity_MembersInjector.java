/*
 * Fills a MappingFormActivity's injected fields after it is built: the prefs field is set through
 * BaseActivity's own injector and the data field is taken from its provider. The providers are
 * stored once and queried again on every injectMembers call.
 */
package com.pelvotix.eddmapspro.mapping;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MappingFormActivity_MembersInjector implements MembersInjector<MappingFormActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public MappingFormActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<MappingFormActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new MappingFormActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(MappingFormActivity instance) {
    // A null target is rejected at once, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class's fields are injected first, then this subclass's data field.
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    instance.data = dataProvider.get();
  }

  /**
   * Sets only the data field, leaving prefs untouched, for callers that inject one field at a
   * time.
   */
  public static void injectData(MappingFormActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }
}
