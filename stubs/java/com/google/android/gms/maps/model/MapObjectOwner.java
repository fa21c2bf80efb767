// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps.model;

/**
 * Not part of the real API: the way a marker, shape or overlay of this stand-in reaches the
 * GoogleMap that holds it (the two live in different packages). Only GoogleMap implements it;
 * neither the app nor tests use it.
 */
public interface MapObjectOwner {
    /** Takes a Marker, Polygon, Polyline, GroundOverlay or TileOverlay off the map. */
    void removeObject(Object object);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
