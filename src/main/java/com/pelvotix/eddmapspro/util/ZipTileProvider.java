/*
 * Supplies map tiles from a zip archive by reading the PNG stored under zoom/x/y.png and returning
 * its bytes as a 256x256 Tile.
 */
package com.pelvotix.eddmapspro.util;

import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipTileProvider implements TileProvider {

    private static final String TAG = "ZipTileProvider";

    private final ZipResourceFile zrf;

    public ZipTileProvider(ZipResourceFile zrf) {
        this.zrf = zrf;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        try {
            // For zoom 5, x 10 and y 12 the entry read is "5/10/12.png".
            String path = zoom + "/" + x + "/" + y + ".png";

            final InputStream inputStream = zrf.getInputStream(path);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[4096];

            try {
                while ((nRead = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, nRead);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            data = outputStream.toByteArray();
            return new Tile(256, 256, data);
        } catch (IOException | NullPointerException e) {
            Log.e(TAG, "Tile not found", e);
        }
        return NO_TILE;
    }
}
