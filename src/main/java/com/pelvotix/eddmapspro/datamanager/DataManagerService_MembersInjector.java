/*
 * Sets DataManagerService's data field from a Provider of Data. injectMembers rejects a null
 * instance, then hands off to the static injectData, which takes a fresh value from the provider
 * on each call.
 */
package com.pelvotix.eddmapspro.datamanager;

import com.pelvotix.eddmapspro.data.Data;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataManagerService_MembersInjector implements MembersInjector<DataManagerService> {
  private final Provider<Data> dataProvider;

  public DataManagerService_MembersInjector(Provider<Data> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<DataManagerService> create(Provider<Data> dataProvider) {
    return new DataManagerService_MembersInjector(dataProvider);
  }

  @Override
  public void injectMembers(DataManagerService instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    injectData(instance, dataProvider);
  }

  public static void injectData(DataManagerService instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }
}
