/*
 * Wires the app's object graph: the builder collects module instances, initialize turns each
 * module method into a provider, and the accessors and inject methods hand out the results. Every
 * provider is wrapped by DoubleCheck.provider, so the first get builds the object and every later
 * call on this component returns that same instance. This is how Db, Api, Data, SharedPrefs,
 * Downloader and the HTTP client stay single per component. Providers are created in dependency
 * order because each factory captures references to the providers it needs. The services and the
 * settings fragment get their fields through member injectors that draw on these shared providers.
 */
package com.pelvotix.eddmapspro.di;

import android.app.Application;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.DataModule;
import com.pelvotix.eddmapspro.data.DataModule_ProvidesDataFactory;
import com.pelvotix.eddmapspro.data.DataModule_ProvidesSharedPrefsFactory;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.api.Api;
import com.pelvotix.eddmapspro.data.api.ApiModule;
import com.pelvotix.eddmapspro.data.api.ApiModule_ProvidesApiFactory;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.db.DbModule;
import com.pelvotix.eddmapspro.data.db.DbModule_ProvidesDbFactory;
import com.pelvotix.eddmapspro.datamanager.DataManagerService;
import com.pelvotix.eddmapspro.datamanager.DataManagerService_MembersInjector;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.download.DownloaderModule;
import com.pelvotix.eddmapspro.download.DownloaderModule_ProvidesDownloaderFactory;
import com.pelvotix.eddmapspro.mapmanager.MapManagerService;
import com.pelvotix.eddmapspro.mapmanager.MapManagerService_MembersInjector;
import com.pelvotix.eddmapspro.settings.SettingsFragment;
import com.pelvotix.eddmapspro.settings.SettingsFragment_MembersInjector;
import com.pelvotix.eddmapspro.upload.UploadService;
import com.pelvotix.eddmapspro.upload.UploadService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is assigned once in initialize and never reassigned, and all are
   * memoizing, so reading one again never builds a second instance.
   */
  private Provider<Application> applicationProvider;

  private Provider<Db> providesDbProvider;

  private Provider<OkHttpClient> providesOkHttpClientProvider;

  private Provider<Api> providesApiProvider;

  private Provider<Data> providesDataProvider;

  private Provider<SharedPrefs> providesSharedPrefsProvider;

  private Provider<Downloader> providesDownloaderProvider;

  /**
   * The member injectors are not memoized themselves; they hold the shared providers and copy the
   * current singletons into the target's fields on each inject call.
   */
  private MembersInjector<DataManagerService> dataManagerServiceMembersInjector;

  private MembersInjector<MapManagerService> mapManagerServiceMembersInjector;

  private MembersInjector<UploadService> uploadServiceMembersInjector;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  /**
   * Only Builder.build reaches this constructor, and it makes sure every module field is non-null
   * before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The application provider comes first because the Db, Data, SharedPrefs and Downloader
    // factories all take it as an input; a factory created before a provider it needs would
    // capture a null reference.
    this.applicationProvider =
        DoubleCheck.provider(AppModule_ApplicationFactory.create(builder.appModule));

    this.providesDbProvider =
        DoubleCheck.provider(DbModule_ProvidesDbFactory.create(builder.dbModule, applicationProvider));

    this.providesOkHttpClientProvider =
        DoubleCheck.provider(AppModule_ProvidesOkHttpClientFactory.create(builder.appModule));

    // The Api factory receives the same client provider that httpClient() reads, so both see one
    // OkHttpClient instance.
    this.providesApiProvider =
        DoubleCheck.provider(ApiModule_ProvidesApiFactory.create(builder.apiModule, providesOkHttpClientProvider));

    // Data needs the application, Db and Api providers, so it has to be created after all three.
    this.providesDataProvider =
        DoubleCheck.provider(DataModule_ProvidesDataFactory.create(builder.dataModule, applicationProvider, providesDbProvider, providesApiProvider));

    this.providesSharedPrefsProvider =
        DoubleCheck.provider(DataModule_ProvidesSharedPrefsFactory.create(builder.dataModule, applicationProvider));

    this.providesDownloaderProvider =
        DoubleCheck.provider(DownloaderModule_ProvidesDownloaderFactory.create(builder.downloaderModule, applicationProvider));

    this.dataManagerServiceMembersInjector =
        DataManagerService_MembersInjector.create(providesDataProvider);

    this.mapManagerServiceMembersInjector =
        MapManagerService_MembersInjector.create(providesDataProvider);

    // UploadService is the only target that also receives Api; SettingsFragment gets Data and
    // SharedPrefs, and the two manager services get Data alone.
    this.uploadServiceMembersInjector =
        UploadService_MembersInjector.create(providesDataProvider, providesApiProvider, providesSharedPrefsProvider);

    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(providesDataProvider, providesSharedPrefsProvider);
  }

  @Override
  public Db db() {
    // The first call to any accessor builds that object and any dependencies not yet built, on the
    // caller's thread.
    return providesDbProvider.get();
  }

  @Override
  public Data dao() {
    return providesDataProvider.get();
  }

  @Override
  public Api api() {
    return providesApiProvider.get();
  }

  @Override
  public SharedPrefs sharedPrefs() {
    return providesSharedPrefsProvider.get();
  }

  @Override
  public Downloader downloader() {
    return providesDownloaderProvider.get();
  }

  @Override
  public OkHttpClient httpClient() {
    return providesOkHttpClientProvider.get();
  }

  @Override
  public void inject(DataManagerService service) {
    // The service's injected fields stay unset until this runs, so it has to happen before they
    // are read.
    dataManagerServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(MapManagerService service) {
    mapManagerServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(UploadService service) {
    uploadServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    settingsFragmentMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private AppModule appModule;

    private DataModule dataModule;

    private DbModule dbModule;

    private ApiModule apiModule;

    private DownloaderModule downloaderModule;

    private Builder() {}

    /**
     * AppModule is the only module without a default: if it is missing, build throws
     * IllegalStateException, while each of the other four is created with its no-argument
     * constructor if unset.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (dbModule == null) {
        this.dbModule = new DbModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (downloaderModule == null) {
        this.downloaderModule = new DownloaderModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so an explicit null fails
      // here and never turns into a default module in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder dbModule(DbModule dbModule) {
      this.dbModule = Preconditions.checkNotNull(dbModule);
      return this;
    }

    public Builder downloaderModule(DownloaderModule downloaderModule) {
      this.downloaderModule = Preconditions.checkNotNull(downloaderModule);
      return this;
    }
  }
}
