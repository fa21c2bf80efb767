/*
 * Adapts DownloaderModule.providesDownloader to the Provider interface: each get fetches the
 * Application from its provider, calls the module method, and throws NullPointerException if that
 * returns null. It does no caching itself; DaggerAppComponent wraps it in DoubleCheck, so the
 * Downloader is built only once.
 */
package com.pelvotix.eddmapspro.download;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloaderModule_ProvidesDownloaderFactory implements Factory<Downloader> {
  private final DownloaderModule module;

  private final Provider<Application> appProvider;

  public DownloaderModule_ProvidesDownloaderFactory(
      DownloaderModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Downloader get() {
    return Preconditions.checkNotNull(
        module.providesDownloader(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Downloader> create(
      DownloaderModule module, Provider<Application> appProvider) {
    return new DownloaderModule_ProvidesDownloaderFactory(module, appProvider);
  }
}
