/*
 * Fills MainActivity's injected fields from Dagger providers. BaseActivity's injector sets the
 * prefs that class declares, and then the data and prefs fields on MainActivity are set.
 */
package com.pelvotix.eddmapspro.map;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public MainActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new MainActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fails at once with a message if there is no activity to inject into.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    injectData(instance, dataProvider);
    // This is a second prefsProvider.get() call, separate from the one in BaseActivity's injector,
    // so the two fields share an instance only if the provider returns the same one each time.
    injectPrefs(instance, prefsProvider);
  }

  public static void injectData(MainActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }

  public static void injectPrefs(MainActivity instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
