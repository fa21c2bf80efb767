// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Moves the target, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(c -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    /** Moves the target and sets the zoom, keeping tilt and bearing. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(c -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(c -> cameraPosition);
    }
}
