/*
 * Saves the fragment's revisit field into a Bundle as a parcelable and restores it under the key
 * "revisit". The parent injector is chained first on save and last on restore, so both sets of
 * state share one bundle.
 */
package com.pelvotix.eddmapspro.revisit;

public class RevisitViewFragment$$Icepick<T extends com.pelvotix.eddmapspro.revisit.RevisitViewFragment> extends icepick.Injector.Object<T> {
  private static final java.util.Map<java.lang.String, icepick.Bundler<?>> BUNDLERS = new java.util.HashMap<java.lang.String, icepick.Bundler<?>>();

  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("com.pelvotix.eddmapspro.revisit.RevisitViewFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, android.os.Bundle state) {
    // With no saved bundle, restore returns early and the field keeps its current value.
    if (state == null) {
      return;
    }
    target.revisit = H.getParcelable(state, "revisit");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "revisit", target.revisit);
  }
}
