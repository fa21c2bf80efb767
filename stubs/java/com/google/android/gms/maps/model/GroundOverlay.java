// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps.model;

/** An image laid over a rectangle of the map, kept by a GoogleMap; nothing is drawn. */
public final class GroundOverlay {
    private final MapObjectOwner owner;
    private boolean visible;

    /** Made by GoogleMap.addGroundOverlay; not for app or test code. */
    public GroundOverlay(MapObjectOwner owner, GroundOverlayOptions options) {
        if (options.image == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.bounds == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        this.owner = owner;
        this.visible = options.visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.removeObject(this);
    }
}
