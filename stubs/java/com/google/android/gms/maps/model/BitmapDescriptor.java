// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * A marker or overlay image as BitmapDescriptorFactory described it; nothing is drawn. Unlike the
 * real class, two descriptors for the same resource id, the same Bitmap object or the same
 * default-marker hue are equal, so a test can compare a marker's icon with
 * BitmapDescriptorFactory.fromResource(R.drawable.x).
 */
public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final Float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, Float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BitmapDescriptor)) return false;
        BitmapDescriptor other = (BitmapDescriptor) o;
        return resourceId == other.resourceId && bitmap == other.bitmap
                && Objects.equals(hue, other.hue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceId, System.identityHashCode(bitmap), hue);
    }

    @Override
    public String toString() {
        if (bitmap != null) {
            return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        }
        if (hue != null) {
            return "BitmapDescriptor{defaultMarker hue " + hue + "}";
        }
        return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
    }
}
