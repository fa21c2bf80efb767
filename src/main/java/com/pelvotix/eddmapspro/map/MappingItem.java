/*
 * Pairs a mapping id with the map shape drawn for it. Each single-shape constructor leaves the
 * other two shapes null. remove clears whichever shapes are present from the map. Equality and
 * hashing use only the id, so two items for the same mapping match in sets and maps whatever
 * shapes they hold.
 */
package com.pelvotix.eddmapspro.map;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

public class MappingItem {
    public final long mappingId;
    public final Marker marker;
    public final Polyline polyline;
    public final Polygon polygon;

    public MappingItem(long mappingId, Marker marker) {
        this(mappingId, marker, null, null);
    }

    public MappingItem(long mappingId, Polyline polyline) {
        this(mappingId, null, polyline, null);
    }

    public MappingItem(long mappingId, Polygon polygon) {
        this(mappingId,
                null, null, polygon);
    }

    public MappingItem(long mappingId, Marker marker, Polyline polyline, Polygon polygon) {
        this.mappingId = mappingId;
        this.marker = marker;
        this.polyline = polyline;
        this.polygon = polygon;
    }

    public void remove() {
        if (marker != null) {
            marker.remove();
        }
        if (polyline != null) {
            polyline.remove();
        }
        if (polygon != null) {
            polygon.remove();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MappingItem that = (MappingItem) o;

        // Shapes are ignored here, which keeps equals consistent with hashCode.
        return mappingId == that.mappingId;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same value Long.hashCode gives, so id 5
        // hashes to 5.
        return (int) (mappingId ^ (mappingId >>> 32));
    }
}
