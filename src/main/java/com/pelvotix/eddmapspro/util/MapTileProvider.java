/*
 * Serves map tiles from PNG files stored under the directory given at construction. Each request
 * turns zoom, x and y into a file path and reads the whole file into memory. The bytes are
 * returned as a 256 by 256 tile, and a file that cannot be read yields the no-tile marker.
 */
package com.pelvotix.eddmapspro.util;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapTileProvider implements TileProvider {

    private final static String TAG = "MapTileProvider";
    private final File tileDir;

    public MapTileProvider(File file) {
        tileDir = file;
    }

    @Override
    public Tile getTile(int x, int y, int z) {
        ByteArrayOutputStream buffer;
        try {
            // Zoom comes first, so x 3, y 5 at zoom 4 reads "4/3/5.png" under tileDir.
            String path = z + "/" + x + "/" + y + ".png";
            File tile = new File(tileDir, path);
            InputStream inputStream = new FileInputStream(tile);
            buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[4096];
            try {
                while ((nRead = inputStream.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            } finally {
                inputStream.close();
            }
            return new Tile(256, 256, buffer.toByteArray());
        } catch (IOException | NullPointerException e) {
            // A missing file raises FileNotFoundException, which is an IOException, so absent
            // tiles come back as NO_TILE instead of an error.
            return TileProvider.NO_TILE;
        }
    }
}
