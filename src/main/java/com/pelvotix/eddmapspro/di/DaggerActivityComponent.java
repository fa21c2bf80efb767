/*
 * Implements ActivityComponent by delegation. The builder receives an AppComponent, and initialize
 * wraps each of its six provision methods in a Provider. Each MembersInjector is then created from
 * the subset of those Providers its target needs. Provision methods here just call the matching
 * Provider, and each inject method hands its target to one prepared MembersInjector. Nothing is
 * cached in this class: every request for Db, Data, Api, SharedPrefs, Downloader or OkHttpClient
 * calls the AppComponent again, so instance sharing depends entirely on how AppComponent supplies
 * them. The required call order is builder(), appComponent(...), build().
 */
package com.pelvotix.eddmapspro.di;

import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.api.Api;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.datamanager.DataManagerService;
import com.pelvotix.eddmapspro.datamanager.DataManagerService_MembersInjector;
import com.pelvotix.eddmapspro.datamanager.DataPackagesFragment;
import com.pelvotix.eddmapspro.datamanager.DataPackagesFragment_MembersInjector;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.imageproject.ImageFormActivity;
import com.pelvotix.eddmapspro.imageproject.ImageFormActivity_MembersInjector;
import com.pelvotix.eddmapspro.imageproject.ProjectImagesActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectImagesActivity_MembersInjector;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteActivity_MembersInjector;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteExActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteExActivity_MembersInjector;
import com.pelvotix.eddmapspro.imageproject.SiteFormActivity;
import com.pelvotix.eddmapspro.imageproject.SiteFormActivity_MembersInjector;
import com.pelvotix.eddmapspro.imageproject.SiteGroupFormActivity;
import com.pelvotix.eddmapspro.imageproject.SiteGroupFormActivity_MembersInjector;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.map.MainActivity_MembersInjector;
import com.pelvotix.eddmapspro.mapmanager.MapManagerService;
import com.pelvotix.eddmapspro.mapmanager.MapManagerService_MembersInjector;
import com.pelvotix.eddmapspro.mapmanager.MapPackagesFragment;
import com.pelvotix.eddmapspro.mapmanager.MapPackagesFragment_MembersInjector;
import com.pelvotix.eddmapspro.mapping.MappingFormActivity;
import com.pelvotix.eddmapspro.mapping.MappingFormActivity_MembersInjector;
import com.pelvotix.eddmapspro.mapping.SubjectPickerActivity;
import com.pelvotix.eddmapspro.mapping.SubjectPickerActivity_MembersInjector;
import com.pelvotix.eddmapspro.multiplespeciespicker.MultipleSpeciesPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.MultipleSpeciesPickerActivity_MembersInjector;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesListPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesListPickerActivity_MembersInjector;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesPickerActivity;
import com.pelvotix.eddmapspro.multiplespeciespicker.StateSpeciesPickerActivity_MembersInjector;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity_MembersInjector;
import com.pelvotix.eddmapspro.revisit.RevisitsFragment;
import com.pelvotix.eddmapspro.revisit.RevisitsFragment_MembersInjector;
import com.pelvotix.eddmapspro.settings.SettingsFragment;
import com.pelvotix.eddmapspro.settings.SettingsFragment_MembersInjector;
import com.pelvotix.eddmapspro.upload.UploadQueueFragment;
import com.pelvotix.eddmapspro.upload.UploadQueueFragment_MembersInjector;
import com.pelvotix.eddmapspro.upload.UploadService;
import com.pelvotix.eddmapspro.upload.UploadService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Holds no state beyond these wiring objects; it keeps no created Db, Data or other dependency
 * itself.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * One MembersInjector per inject target; each holds the Providers passed to its create call in
   * initialize.
   */
  private MembersInjector<DataManagerService> dataManagerServiceMembersInjector;

  private MembersInjector<MapManagerService> mapManagerServiceMembersInjector;

  private MembersInjector<UploadService> uploadServiceMembersInjector;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<DataPackagesFragment> dataPackagesFragmentMembersInjector;

  private MembersInjector<MapPackagesFragment> mapPackagesFragmentMembersInjector;

  private MembersInjector<RevisitsFragment> revisitsFragmentMembersInjector;

  private MembersInjector<MappingFormActivity> mappingFormActivityMembersInjector;

  private MembersInjector<SubjectPickerActivity> subjectPickerActivityMembersInjector;

  private MembersInjector<MultipleSpeciesPickerActivity>
      multipleSpeciesPickerActivityMembersInjector;

  private MembersInjector<StateSpeciesPickerActivity>
      stateSpeciesPickerActivityMembersInjector;

  private MembersInjector<RevisitFormActivity> revisitFormActivityMembersInjector;

  private MembersInjector<UploadQueueFragment> uploadQueueFragmentMembersInjector;

  private MembersInjector<StateSpeciesListPickerActivity>
      stateSpeciesListPickerActivityMembersInjector;

  private MembersInjector<ProjectSiteActivity> projectSiteActivityMembersInjector;

  private MembersInjector<SiteFormActivity> siteFormActivityMembersInjector;

  private MembersInjector<ProjectImagesActivity> projectImagesActivityMembersInjector;

  private MembersInjector<ImageFormActivity> imageFormActivityMembersInjector;

  private MembersInjector<ProjectSiteExActivity> projectSiteExActivityMembersInjector;

  private MembersInjector<SiteGroupFormActivity> siteGroupFormActivityMembersInjector;

  /**
   * These six Providers forward to the AppComponent and are shared by all the MembersInjectors
   * below.
   */
  private Provider<Db> dbProvider;

  private Provider<Data> daoProvider;

  private Provider<Api> apiProvider;

  private Provider<SharedPrefs> sharedPrefsProvider;

  private Provider<Downloader> downloaderProvider;

  private Provider<OkHttpClient> httpClientProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that an
   * AppComponent is set.
   */
  private DaggerActivityComponent(Builder builder) {
    // Runs inside the constructor, so every Provider and MembersInjector field is set before the
    // component reaches its caller and none changes afterwards.
    initialize(builder);
  }

  /**
   * Entry point for building; the returned Builder must receive appComponent(...) before build()
   * is called.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: the six Providers must be assigned before any MembersInjector create call,
   * because those calls receive the field values. Moving a create call above its Provider would
   * pass null instead.
   */
  private void initialize(final Builder builder) {
    // Db is given to no MembersInjector; only the db() provision method reads this Provider.
    this.dbProvider =
        new Factory<Db>() {
          // Copies the builder's AppComponent when this Factory is created. Calling
          // appComponent(...) again on the same builder after build therefore leaves this
          // component pointing at the earlier one.
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Db get() {
            // Calls db() on every get(); two get() calls mean two db() calls. Each result is
            // checked, so a null from AppComponent fails here with a NullPointerException carrying
            // the message below, rather than later inside an injected class.
            return Preconditions.checkNotNull(
                appComponent.db(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // Data is the most widely used Provider, passed to 20 of the 21 injectors; only
    // SiteGroupFormActivity's omits it.
    this.daoProvider =
        new Factory<Data>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Data get() {
            // Same forwarding rule as dbProvider: dao() is called afresh on each get(), and a null
            // result throws.
            return Preconditions.checkNotNull(
                appComponent.dao(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // Api reaches only UploadService's injector.
    this.apiProvider =
        new Factory<Api>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Api get() {
            return Preconditions.checkNotNull(
                appComponent.api(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // SharedPrefs goes to 17 injectors; the four that skip it are DataManagerService,
    // MapManagerService, DataPackagesFragment and RevisitsFragment.
    this.sharedPrefsProvider =
        new Factory<SharedPrefs>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public SharedPrefs get() {
            return Preconditions.checkNotNull(
                appComponent.sharedPrefs(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Downloader is passed to two injectors, DataPackagesFragment's and MapPackagesFragment's.
    this.downloaderProvider =
        new Factory<Downloader>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Downloader get() {
            return Preconditions.checkNotNull(
                appComponent.downloader(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // The OkHttpClient Provider is used only by MapPackagesFragment's injector below.
    this.httpClientProvider =
        new Factory<OkHttpClient>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public OkHttpClient get() {
            return Preconditions.checkNotNull(
                appComponent.httpClient(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // DataManagerService, MapManagerService, UploadService and SettingsFragment are AppComponent
    // inject targets. Here they are wired from the forwarded Providers, so injecting them through
    // this component still draws every object from the same AppComponent.
    this.dataManagerServiceMembersInjector = DataManagerService_MembersInjector.create(daoProvider);

    this.mapManagerServiceMembersInjector = MapManagerService_MembersInjector.create(daoProvider);

    // Each create call gets the Providers positionally in its parameter order, which differs by
    // class. Data comes first here, for SettingsFragment and for DataPackagesFragment, while
    // SharedPrefs comes first for MainActivity and the form and picker screens.
    this.uploadServiceMembersInjector =
        UploadService_MembersInjector.create(daoProvider, apiProvider, sharedPrefsProvider);

    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(daoProvider, sharedPrefsProvider);

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.dataPackagesFragmentMembersInjector =
        DataPackagesFragment_MembersInjector.create(daoProvider, downloaderProvider);

    // MapPackagesFragment takes the most dependencies, four: OkHttpClient, Data, Downloader and
    // SharedPrefs.
    this.mapPackagesFragmentMembersInjector =
        MapPackagesFragment_MembersInjector.create(
            httpClientProvider, daoProvider, downloaderProvider, sharedPrefsProvider);

    // RevisitsFragment, like the two manager services, receives only Data.
    this.revisitsFragmentMembersInjector = RevisitsFragment_MembersInjector.create(daoProvider);

    this.mappingFormActivityMembersInjector =
        MappingFormActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.subjectPickerActivityMembersInjector =
        SubjectPickerActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.multipleSpeciesPickerActivityMembersInjector =
        MultipleSpeciesPickerActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.stateSpeciesPickerActivityMembersInjector =
        StateSpeciesPickerActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.revisitFormActivityMembersInjector =
        RevisitFormActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.uploadQueueFragmentMembersInjector =
        UploadQueueFragment_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.stateSpeciesListPickerActivityMembersInjector =
        StateSpeciesListPickerActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.projectSiteActivityMembersInjector =
        ProjectSiteActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.siteFormActivityMembersInjector =
        SiteFormActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.projectImagesActivityMembersInjector =
        ProjectImagesActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.imageFormActivityMembersInjector =
        ImageFormActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    this.projectSiteExActivityMembersInjector =
        ProjectSiteExActivity_MembersInjector.create(sharedPrefsProvider, daoProvider);

    // SiteGroupFormActivity is the only target given SharedPrefs alone, without Data.
    this.siteGroupFormActivityMembersInjector =
        SiteGroupFormActivity_MembersInjector.create(sharedPrefsProvider);
  }

  /**
   * Provision methods below return whatever the matching Provider yields, so each call reaches the
   * AppComponent and inherits its null check.
   */
  @Override
  public Db db() {
    return dbProvider.get();
  }

  @Override
  public Data dao() {
    return daoProvider.get();
  }

  @Override
  public Api api() {
    return apiProvider.get();
  }

  @Override
  public SharedPrefs sharedPrefs() {
    return sharedPrefsProvider.get();
  }

  @Override
  public Downloader downloader() {
    return downloaderProvider.get();
  }

  @Override
  public OkHttpClient httpClient() {
    return httpClientProvider.get();
  }

  /**
   * Each inject method passes its argument to the one MembersInjector built for that type in
   * initialize. The overload is chosen at compile time from the argument's declared type.
   */
  @Override
  public void inject(DataManagerService dataManagerService) {
    dataManagerServiceMembersInjector.injectMembers(dataManagerService);
  }

  @Override
  public void inject(MapManagerService mapManagerService) {
    mapManagerServiceMembersInjector.injectMembers(mapManagerService);
  }

  @Override
  public void inject(UploadService uploadService) {
    uploadServiceMembersInjector.injectMembers(uploadService);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(DataPackagesFragment dataPackagesFragment) {
    dataPackagesFragmentMembersInjector.injectMembers(dataPackagesFragment);
  }

  @Override
  public void inject(MapPackagesFragment mapPackagesFragment) {
    mapPackagesFragmentMembersInjector.injectMembers(mapPackagesFragment);
  }

  @Override
  public void inject(RevisitsFragment revisitsFragment) {
    revisitsFragmentMembersInjector.injectMembers(revisitsFragment);
  }

  @Override
  public void inject(MappingFormActivity mappingFormActivity) {
    mappingFormActivityMembersInjector.injectMembers(mappingFormActivity);
  }

  @Override
  public void inject(SubjectPickerActivity subjectPickerActivity) {
    subjectPickerActivityMembersInjector.injectMembers(subjectPickerActivity);
  }

  @Override
  public void inject(MultipleSpeciesPickerActivity multipleSpeciesPickerActivity) {
    multipleSpeciesPickerActivityMembersInjector.injectMembers(multipleSpeciesPickerActivity);
  }

  @Override
  public void inject(StateSpeciesPickerActivity stateSpeciesPickerActivity) {
    stateSpeciesPickerActivityMembersInjector.injectMembers(stateSpeciesPickerActivity);
  }

  @Override
  public void inject(RevisitFormActivity revisitFormActivity) {
    revisitFormActivityMembersInjector.injectMembers(revisitFormActivity);
  }

  @Override
  public void inject(UploadQueueFragment uploadQueueFragment) {
    uploadQueueFragmentMembersInjector.injectMembers(uploadQueueFragment);
  }

  @Override
  public void inject(StateSpeciesListPickerActivity stateSpeciesListPickerActivity) {
    stateSpeciesListPickerActivityMembersInjector.injectMembers(stateSpeciesListPickerActivity);
  }

  @Override
  public void inject(ProjectSiteActivity projectSiteActivity) {
    projectSiteActivityMembersInjector.injectMembers(projectSiteActivity);
  }

  @Override
  public void inject(SiteFormActivity siteFormActivity) {
    siteFormActivityMembersInjector.injectMembers(siteFormActivity);
  }

  @Override
  public void inject(ProjectImagesActivity projectImagesActivity) {
    projectImagesActivityMembersInjector.injectMembers(projectImagesActivity);
  }

  @Override
  public void inject(ImageFormActivity imageFormActivity) {
    imageFormActivityMembersInjector.injectMembers(imageFormActivity);
  }

  @Override
  public void inject(ProjectSiteExActivity projectSiteExActivity) {
    projectSiteExActivityMembersInjector.injectMembers(projectSiteExActivity);
  }

  @Override
  public void inject(SiteGroupFormActivity siteGroupFormActivity) {
    // Only SharedPrefs-backed members are set on this target, since its injector was created from
    // sharedPrefsProvider alone.
    siteGroupFormActivityMembersInjector.injectMembers(siteGroupFormActivity);
  }

  /**
   * Collects the single required AppComponent. A Builder may call build repeatedly, and each build
   * creates a separate component that reads the AppComponent set at that moment.
   */
  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public ActivityComponent build() {
      // Fails fast, naming AppComponent, when appComponent(...) was never called, so a component
      // never exists with a null dependency.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      // Rejects null at once with a NullPointerException; calling this twice keeps only the later
      // value.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
