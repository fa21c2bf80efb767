/*
 * Dagger factory that builds Data for the component by reading the application, database and API
 * providers and passing them to DataModule.providesData. A null result from the module method is
 * rejected rather than handed on, so callers of get always receive a built object.
 */
package com.pelvotix.eddmapspro.data;

import android.app.Application;

import com.pelvotix.eddmapspro.data.api.Api;
import com.pelvotix.eddmapspro.data.db.Db;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvidesDataFactory implements Factory<Data> {
  private final DataModule module;

  private final Provider<Application> appProvider;

  private final Provider<Db> dbProvider;

  private final Provider<Api> apiProvider;

  public DataModule_ProvidesDataFactory(
      DataModule module,
      Provider<Application> appProvider,
      Provider<Db> dbProvider,
      Provider<Api> apiProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.dbProvider = dbProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public Data get() {
    // Providers are read in argument order (application, db, api); a null from providesData throws
    // with the message below.
    return Preconditions.checkNotNull(
        module.providesData(appProvider.get(), dbProvider.get(), apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point returning a new factory, typed as Factory<Data>.
   */
  public static Factory<Data> create(
      DataModule module,
      Provider<Application> appProvider,
      Provider<Db> dbProvider,
      Provider<Api> apiProvider) {
    return new DataModule_ProvidesDataFactory(module, appProvider, dbProvider, apiProvider);
  }
}
