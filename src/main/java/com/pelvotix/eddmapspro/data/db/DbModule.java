/*
 * Supplies the single Db instance, built from the Application rather than from an activity
 * context.
 */
package com.pelvotix.eddmapspro.data.db;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class DbModule {
  @Provides @Singleton
  public Db providesDb(Application app) {
    return new Db(app);
  }
}
