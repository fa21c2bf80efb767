// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps;

/**
 * The map's UI switches. Only scrolling (a one-finger drag on the map view) is acted on here;
 * the zoom/rotate gesture and zoom control switches are taken and ignored. Taps and long presses
 * work whatever the gesture switches say, as on a device.
 */
public final class UiSettings {
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
