/*
 * Supplies the component's single Downloader, built from the Application rather than any activity
 * context.
 */
package com.pelvotix.eddmapspro.download;

import android.app.Application;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class DownloaderModule {
    @Provides
    @Singleton
    public Downloader providesDownloader(Application app) {
        return new Downloader(app);
    }
}
