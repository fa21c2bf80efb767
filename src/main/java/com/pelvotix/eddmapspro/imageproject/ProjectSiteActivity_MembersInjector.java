/*
 * Dagger members injector for ProjectSiteActivity: injectMembers rejects a null activity, lets
 * BaseActivity's injector set the prefs, then fills the data field from its provider. injectData
 * sets data alone. Providers are kept and queried again on every call, so each injection takes
 * whatever instance the provider then returns.
 */
package com.pelvotix.eddmapspro.imageproject;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class ProjectSiteActivity_MembersInjector implements MembersInjector<ProjectSiteActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public ProjectSiteActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<ProjectSiteActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new ProjectSiteActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(ProjectSiteActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    // data has package access in the activity, which lets this class in the same package assign it
    // directly.
    instance.data = dataProvider.get();
  }

  public static void injectData(ProjectSiteActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }
}
