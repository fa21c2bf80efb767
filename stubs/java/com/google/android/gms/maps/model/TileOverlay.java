// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps.model;

/**
 * A tile layer kept by a GoogleMap. Nothing asks its provider for tiles here; a test can do so
 * through getTileProvider(), a test hook that the real class does not have.
 */
public final class TileOverlay {
    private final MapObjectOwner owner;
    private final TileProvider tileProvider;
    private final float zIndex;

    /** Made by GoogleMap.addTileOverlay; not for app or test code. */
    public TileOverlay(MapObjectOwner owner, TileOverlayOptions options) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("TileOverlayOptions needs a tile provider");
        }
        this.owner = owner;
        this.tileProvider = options.tileProvider;
        this.zIndex = options.zIndex;
    }

    /** Test hook (not in the real API): the provider given in TileOverlayOptions. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.removeObject(this);
    }
}
