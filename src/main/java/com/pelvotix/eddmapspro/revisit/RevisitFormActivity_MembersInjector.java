/*
 * Fills the injectable fields of a RevisitFormActivity from two providers. The prefs field is
 * handed to the base activity's injector, and then data is taken from this injector's own
 * provider. Each injectMembers call calls get on both providers again, so whether instances are
 * shared depends on how those providers are scoped.
 */
package com.pelvotix.eddmapspro.revisit;

import com.pelvotix.eddmapspro.base.BaseActivity_MembersInjector;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RevisitFormActivity_MembersInjector implements MembersInjector<RevisitFormActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  private final Provider<Data> dataProvider;

  public RevisitFormActivity_MembersInjector(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    this.prefsProvider = prefsProvider;
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<RevisitFormActivity> create(Provider<SharedPrefs> prefsProvider,
      Provider<Data> dataProvider) {
    return new RevisitFormActivity_MembersInjector(prefsProvider, dataProvider);
  }

  @Override
  public void injectMembers(RevisitFormActivity instance) {
    // A null target is rejected before any provider is queried, so the call fails without calling
    // get on either provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider);
    instance.data = dataProvider.get();
  }

  /**
   * Sets only the data field, for callers that inject members one at a time; unlike injectMembers
   * it does no null check on the target.
   */
  public static void injectData(RevisitFormActivity instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }
}
