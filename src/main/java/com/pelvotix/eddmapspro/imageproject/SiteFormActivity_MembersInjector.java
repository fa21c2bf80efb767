package com.pelvotix.eddmapspro.imageproject;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the base activity's prefs first and then this activity's Data.
 */
public final class SiteFormActivity_MembersInjector implements MembersInjector<SiteFormActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public SiteFormActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<SiteFormActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new SiteFormActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(SiteFormActivity instance) {
    // A null target is rejected before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    // The provider is asked once per injection. Whether that yields a shared instance depends on
    // the binding.
    instance.data = dataProvider.get();
  }

  /**
   * Injects the {@link com.pelvotix.eddmapspro.imageproject.SiteFormActivity#data} field, but
   * does NOT inject other fields in the injection chain.
   */
  public static void injectData(SiteFormActivity instance, Provider<Data> dataProvider) {
    // Sets only data. The prefs from the base class are left untouched.
    instance.data = dataProvider.get();
  }
}
