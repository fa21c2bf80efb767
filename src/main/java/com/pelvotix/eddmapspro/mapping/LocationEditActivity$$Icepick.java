/*
 * Copies five fields of LocationEditActivity into and out of a Bundle through Icepick's
 * Injector.Helper, each under its field name. restore does nothing for a null bundle; otherwise it
 * reads the fields and then calls super. save calls super first and then writes them. The fields
 * are assigned directly, so they cannot be private in the activity.
 */
package com.pelvotix.eddmapspro.mapping;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class LocationEditActivity$$Icepick<T extends LocationEditActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.pelvotix.eddmapspro.mapping.LocationEditActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, and the fields keep their declared initial values.
    if (state == null) {
      return;
    }
    target.latLng = (LatLng) H.getParcelable(state, "latLng");
    target.wkt = H.getString(state, "wkt");
    target.mode = H.getInt(state, "mode");
    target.panelShown = H.getInt(state, "panelShown");
    target.isDrawingPolygonVertices = H.getBoolean(state, "isDrawingPolygonVertices");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "latLng", target.latLng);
    H.putString(state, "wkt", target.wkt);
    H.putInt(state, "mode", target.mode);
    H.putInt(state, "panelShown", target.panelShown);
    H.putBoolean(state, "isDrawingPolygonVertices", target.isDrawingPolygonVertices);
  }
}
