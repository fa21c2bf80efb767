/*
 * Dagger members injector for SiteGroupFormActivity: create() or the constructor keeps a
 * SharedPrefs provider, and injectMembers() hands the activity and that provider to
 * BaseActivity_MembersInjector.injectPrefs, so the field it sets is the one declared on the base
 * activity.
 */
package com.pelvotix.eddmapspro.imageproject;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the base activity's prefs, the only injected field of SiteGroupFormActivity.
 */
public final class SiteGroupFormActivity_MembersInjector implements MembersInjector<SiteGroupFormActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  public SiteGroupFormActivity_MembersInjector(Provider<SharedPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SiteGroupFormActivity> create(Provider<SharedPrefs> prefsProvider) {
    return new SiteGroupFormActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(SiteGroupFormActivity instance) {
    // A null activity fails at once with a NullPointerException before injectPrefs is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
  }
}
