/*
 * Produces the Db binding for injection. On each get call it asks the provider for the Application
 * and passes it to DbModule.providesDb.
 */
package com.pelvotix.eddmapspro.data.db;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DbModule_ProvidesDbFactory implements Factory<Db> {
  private final DbModule module;
  private final Provider<Application> appProvider;

  public DbModule_ProvidesDbFactory(DbModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Db get() {
    Db provided = module.providesDb(appProvider.get());
    // A null result is rejected immediately, so a missing database shows up here instead of at its
    // first use.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Db> create(DbModule module, Provider<Application> appProvider) {
    return new DbModule_ProvidesDbFactory(module, appProvider);
  }
}
