// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polygon kept by a GoogleMap. equals/hashCode are identity. */
public final class Polygon {
    private final MapObjectOwner owner;
    private List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int strokeColor;
    private final int fillColor;
    private boolean visible;
    private boolean clickable;
    private float zIndex;

    /** Made by GoogleMap.addPolygon; not for app or test code. */
    public Polygon(MapObjectOwner owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.holes = new ArrayList<>();
        for (List<LatLng> hole : options.holes) {
            holes.add(new ArrayList<>(hole));
        }
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.visible = options.visible;
        this.clickable = options.clickable;
    }

    /**
     * A new, modifiable copy of the outline. An outline of three or more points comes back closed:
     * when its last point differs from its first, the first is repeated at the end (so a
     * triangle gives four points).
     */
    public List<LatLng> getPoints() {
        List<LatLng> copy = new ArrayList<>(points);
        if (copy.size() >= 3 && !copy.get(0).equals(copy.get(copy.size() - 1))) {
            copy.add(copy.get(0));
        }
        return copy;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /** Copies of the holes as given. */
    public List<List<LatLng>> getHoles() {
        List<List<LatLng>> copy = new ArrayList<>();
        for (List<LatLng> hole : holes) {
            copy.add(new ArrayList<>(hole));
        }
        return copy;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        owner.removeObject(this);
    }
}
