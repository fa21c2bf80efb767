/*
 * Saves and restores six MainActivity fields through a Bundle, storing each one through the Helper
 * under its field name. save lets the parent injector write first and then adds these fields.
 * restore reads these fields first and then hands the rest to the parent.
 */
package com.pelvotix.eddmapspro.map;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class MainActivity$$Icepick<T extends MainActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.pelvotix.eddmapspro.map.MainActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the fields keep whatever values they already have.
    if (state == null) {
      return;
    }
    // Each key here must match the key used in save, or the restored field falls back to what the
    // Helper returns for an absent key.
    target.mode = H.getInt(state, "mode");
    target.panelShown = H.getInt(state, "panelShown");
    target.isDrawingPolygonVertices = H.getBoolean(state, "isDrawingPolygonVertices");
    target.photoUri = (Uri) H.getParcelable(state, "photoUri");
    target.userLocation = (Location) H.getParcelable(state, "userLocation");
    target.checkForDataSetDone = H.getBoolean(state, "checkForDataSetDone");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mode", target.mode);
    H.putInt(state, "panelShown", target.panelShown);
    H.putBoolean(state, "isDrawingPolygonVertices", target.isDrawingPolygonVertices);
    H.putParcelable(state, "photoUri", target.photoUri);
    H.putParcelable(state, "userLocation", target.userLocation);
    H.putBoolean(state, "checkForDataSetDone", target.checkForDataSetDone);
  }
}
