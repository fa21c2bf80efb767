/*
 * Sets the data field of a RevisitsFragment from a Data provider, calling get on the provider at
 * each injection. injectMembers rejects a null fragment before it touches the provider, while the
 * static injectData does the same assignment without a null check.
 */
package com.pelvotix.eddmapspro.revisit;

import com.pelvotix.eddmapspro.data.Data;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RevisitsFragment_MembersInjector implements MembersInjector<RevisitsFragment> {
  private final Provider<Data> dataProvider;

  public RevisitsFragment_MembersInjector(Provider<Data> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<RevisitsFragment> create(Provider<Data> dataProvider) {
    return new RevisitsFragment_MembersInjector(dataProvider);
  }

  @Override
  public void injectMembers(RevisitsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.data = dataProvider.get();
  }

  public static void injectData(RevisitsFragment instance, Provider<Data> dataProvider) {
    instance.data = dataProvider.get();
  }
}
