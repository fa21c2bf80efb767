/*
 * Sets MapManagerService's data field from a Dagger Provider. create builds an injector around the
 * provider, and injectMembers applies it to a service instance.
 */
package com.pelvotix.eddmapspro.mapmanager;

import com.pelvotix.eddmapspro.data.Data;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class MapManagerService_MembersInjector implements MembersInjector<MapManagerService> {
  private final Provider<Data> dataProvider;

  public MapManagerService_MembersInjector(Provider<Data> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<MapManagerService> create(Provider<Data> dataProvider) {
    return new MapManagerService_MembersInjector(dataProvider);
  }

  @Override
  public void injectMembers(MapManagerService instance) {
    // Fails at once with a message if there is no service to inject into.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    injectData(instance, dataProvider);
  }

  public static void injectData(MapManagerService instance, Provider<Data> dataProvider) {
    // Calls get() on each injection, so whether services share one Data depends on how the
    // provider is scoped.
    instance.data = dataProvider.get();
  }
}
