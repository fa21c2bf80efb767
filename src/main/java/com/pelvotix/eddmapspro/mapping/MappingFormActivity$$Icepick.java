/*
 * Saves and restores the activity's three @State fields (mapping, subjectPickerShown and photoUri)
 * in a Bundle through Icepick's Injector.Helper. The helper is built with this class's qualified
 * name and an empty bundler map. save writes the fields after the superclass does; restore reads
 * them before passing on.
 */
package com.pelvotix.eddmapspro.mapping;

import android.net.Uri;
import android.os.Bundle;

import com.pelvotix.eddmapspro.data.model.PendingMapping;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class MappingFormActivity$$Icepick<T extends MappingFormActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.pelvotix.eddmapspro.mapping.MappingFormActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved Bundle nothing is read, so the fields keep the values they already hold.
    if (state == null) return;
    target.mapping = (PendingMapping) H.getParcelable(state, "mapping");
    target.subjectPickerShown = H.getBoolean(state, "subjectPickerShown");
    target.photoUri = (Uri) H.getParcelable(state, "photoUri");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mapping", target.mapping);
    H.putBoolean(state, "subjectPickerShown", target.subjectPickerShown);
    H.putParcelable(state, "photoUri", target.photoUri);
  }
}
