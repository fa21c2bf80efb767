package com.pelvotix.eddmapspro.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

/**
 * Tiles from an MBTiles file: an SQLite database whose table "tiles" holds each tile's image in
 * tile_data, keyed by zoom_level, tile_column and tile_row. Rows count from the south (TMS), so
 * the map's y is flipped.
 */
public class MapBoxOfflineTileProvider implements TileProvider {
    private static final int TILE_SIZE = 256;

    private final SQLiteDatabase database;

    public MapBoxOfflineTileProvider(File file) {
        database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * For example, zoom 3, x 2, y 1 reads tile_row 6 (2^3 - 1 - 1). A missing tile, or a request
     * that arrives after close, gives NO_TILE.
     */
    @Override
    public synchronized Tile getTile(int x, int y, int z) {
        if (!database.isOpen()) return TileProvider.NO_TILE;
        final int row = (1 << z) - 1 - y;
        try (Cursor cursor = database.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[] {String.valueOf(z), String.valueOf(x), String.valueOf(row)})) {
            if (cursor.moveToFirst()) {
                return new Tile(TILE_SIZE, TILE_SIZE, cursor.getBlob(0));
            }
        }
        return TileProvider.NO_TILE;
    }

    /**
     * Closes the MBTiles database. Call when the provider is replaced or the map is left.
     */
    public synchronized void close() {
        database.close();
    }
}
