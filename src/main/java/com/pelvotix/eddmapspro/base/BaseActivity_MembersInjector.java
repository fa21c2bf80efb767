/*
 * Fills BaseActivity's prefs field from a SharedPrefs provider: create wraps the provider, and
 * injectMembers rejects a null activity before delegating to the static injectPrefs, which can
 * also be called on its own. Each injection calls get on the provider once.
 */
package com.pelvotix.eddmapspro.base;

import com.pelvotix.eddmapspro.data.SharedPrefs;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<SharedPrefs> prefsProvider;

  public BaseActivity_MembersInjector(Provider<SharedPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<SharedPrefs> prefsProvider) {
    return new BaseActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    injectPrefs(instance, prefsProvider);
  }

  public static void injectPrefs(BaseActivity instance, Provider<SharedPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
