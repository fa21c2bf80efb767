package com.pelvotix.eddmapspro.di;

import android.app.Application;

import com.pelvotix.eddmapspro.data.DataModule;
import com.pelvotix.eddmapspro.download.DownloaderModule;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * The root of the app's graph: the Application and the shared HTTP client. The included modules
 * are the ones DaggerAppComponent builds when they are not supplied.
 */
@Module(includes = {DataModule.class, DownloaderModule.class})
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application application() {
        return application;
    }

    @Provides
    @Singleton
    public OkHttpClient providesOkHttpClient() {
        return new OkHttpClient();
    }
}
