/*
 * Fills the activity's injected fields from two providers. injectMembers rejects a null instance,
 * sets the base class prefs through BaseActivity_MembersInjector and then sets data, while
 * injectData sets data alone.
 */
package com.pelvotix.eddmapspro.imageproject;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProjectSiteExActivity_MembersInjector implements MembersInjector<ProjectSiteExActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public ProjectSiteExActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<ProjectSiteExActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new ProjectSiteExActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(ProjectSiteExActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    // Each call takes a value from the provider, so a second injection can assign a different Data
    // instance.
    instance.data = dataProvider.get();
  }

  public static void injectData(ProjectSiteExActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }
}
