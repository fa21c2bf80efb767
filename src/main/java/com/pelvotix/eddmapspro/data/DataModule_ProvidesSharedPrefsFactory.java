/*
 * Dagger factory that obtains SharedPrefs from DataModule.providesSharedPrefs, using the
 * application from its provider and rejecting a null result.
 */
package com.pelvotix.eddmapspro.data;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvidesSharedPrefsFactory implements Factory<SharedPrefs> {
  private final DataModule module;

  private final Provider<Application> applicationProvider;

  public DataModule_ProvidesSharedPrefsFactory(
      DataModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Each call returns the same enum instance, so repeated calls share one preferences object set
   * up by the first application seen.
   */
  @Override
  public SharedPrefs get() {
    return Preconditions.checkNotNull(
        module.providesSharedPrefs(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPrefs> create(
      DataModule module, Provider<Application> applicationProvider) {
    return new DataModule_ProvidesSharedPrefsFactory(module, applicationProvider);
  }
}
