/*
 * Saves the revisit and photoUri fields of a RevisitFormActivity into an instance-state Bundle and
 * restores them from it, using Icepick's Injector helper under the keys "revisit" and "photoUri";
 * the superclass injector handles any inherited state.
 */
package com.pelvotix.eddmapspro.revisit;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class RevisitFormActivity$$Icepick<T extends RevisitFormActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.pelvotix.eddmapspro.revisit.RevisitFormActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a first launch, so the fields keep whatever the activity already holds.
    if (state == null) {
      return;
    }
    target.revisit = H.getParcelable(state, "revisit");
    target.photoUri = H.getParcelable(state, "photoUri");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "revisit", target.revisit);
    H.putParcelable(state, "photoUri", target.photoUri);
  }

}
