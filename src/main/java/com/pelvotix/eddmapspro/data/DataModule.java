/*
 * Dagger module that supplies one Data and one SharedPrefs per component, with the Db and Api
 * arguments bound by the two included modules.
 */
package com.pelvotix.eddmapspro.data;

import android.app.Application;

import com.pelvotix.eddmapspro.data.api.Api;
import com.pelvotix.eddmapspro.data.api.ApiModule;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.db.DbModule;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(includes = {ApiModule.class, DbModule.class})
public class DataModule {
    @Provides
    @Singleton
    public Data providesData(Application application, Db db, Api api) {
        return new Data(application, db, api);
    }

    @Provides
    @Singleton
    public SharedPrefs providesSharedPrefs(Application application) {
        // Always the single enum instance; the application given here sets its preferences only if
        // none were set before.
        return SharedPrefs.getInstance(application);
    }
}
