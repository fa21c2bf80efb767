/*
 * Declares the application-wide Dagger component built from AppModule. Six provision methods
 * expose Db, Data, Api, SharedPrefs, Downloader and OkHttpClient to dependent components such as
 * ActivityComponent. Four inject methods fill fields of DataManagerService, MapManagerService,
 * UploadService and SettingsFragment.
 */
package com.pelvotix.eddmapspro.di;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.api.Api;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.datamanager.DataManagerService;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.mapmanager.MapManagerService;
import com.pelvotix.eddmapspro.settings.SettingsFragment;
import com.pelvotix.eddmapspro.upload.UploadService;

import dagger.Component;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    Db db();

    Data dao();

    Api api();

    SharedPrefs sharedPrefs();

    Downloader downloader();

    OkHttpClient httpClient();

    void inject(DataManagerService dataManagerService);

    void inject(MapManagerService mapManagerService);

    void inject(UploadService uploadService);

    void inject(SettingsFragment settingsFragment);

}
