/*
 * Location helpers: one tests whether two map bounds overlap, the other checks whether the GPS
 * provider is switched on.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLngBounds;

public class LocationUtils {
  public static boolean intersects(LatLngBounds a, LatLngBounds b) {
    if (a == null || b == null) {
      return false;
    }

    // Two ranges overlap when each one starts no later than the other ends, so touching edges
    // count. Longitudes are compared as plain numbers, with no wrap-around at ±180.
    boolean intersectsLat = a.northeast.latitude >= b.southwest.latitude
        && a.southwest.latitude <= b.northeast.latitude;
    boolean intersectsLng = a.northeast.longitude >= b.southwest.longitude
        && a.southwest.longitude <= b.northeast.longitude;
    return intersectsLat && intersectsLng;
  }

  public static boolean isGPSEnabled(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Reports only the GPS provider setting, not whether a location fix is actually available.
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
