// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned by getTile when there is no tile at those coordinates. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** x and y count tiles from the north-west corner at that zoom; null means "try later". */
    Tile getTile(int x, int y, int zoom);
}
