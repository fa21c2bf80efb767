/*
 * Saves and restores MappingViewFragment's mapping field in a Bundle under the key "mapping". The
 * helper is given this class's name as a key prefix. On restore the subclass field is read before
 * the superclass state; on save the order is reversed.
 */
package com.pelvotix.eddmapspro.mapping;

import android.os.Bundle;

import com.pelvotix.eddmapspro.data.model.Mapping;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class MappingViewFragment$$Icepick<T extends MappingViewFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.pelvotix.eddmapspro.mapping.MappingViewFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the field keeps its value and the superclass
    // restore does not run.
    if (state == null) {
      return;
    }
    target.mapping = (Mapping) H.getParcelable(state, "mapping");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mapping", target.mapping);
  }

}
