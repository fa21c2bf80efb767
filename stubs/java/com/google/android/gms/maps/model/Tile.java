// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps.model;

/** One map tile: its size in pixels and its encoded image bytes. */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
