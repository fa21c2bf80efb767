// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator between LatLng and pixels of the map view, fixed at the camera and view size of the
 * moment GoogleMap.getProjection() was called (so it may be used from any thread). At zoom z the
 * world is 256 * density * 2^z pixels wide (256 px tiles at Robolectric's default mdpi); the camera
 * target is at the centre of the view and the camera bearing turns the map (tilt is ignored).
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final int width;
    private final int height;
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        this.targetX = xOf(camera.target.longitude);
        this.targetY = yOf(camera.target.latitude);
        double bearing = Math.toRadians(camera.bearing);
        this.cos = Math.cos(bearing);
        this.sin = Math.sin(bearing);
    }

    public Point toScreenLocation(LatLng location) {
        double[] p = toScreen(location);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        LatLng nearLeft = fromScreen(0, height);
        LatLng nearRight = fromScreen(width, height);
        LatLngBounds bounds = LatLngBounds.builder()
                .include(farLeft).include(farRight).include(nearLeft).include(nearRight).build();
        if (Math.hypot(width, height) >= worldSize / 2) {
            // The view spans half the world or more: every longitude is in view.
            bounds = new LatLngBounds(new LatLng(bounds.southwest.latitude, -180.0),
                    new LatLng(bounds.northeast.latitude, 180.0));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Screen position in pixels (not rounded), on the copy of the world nearest the target. */
    double[] toScreen(LatLng location) {
        double dx = xOf(location.longitude) - targetX;
        dx -= worldSize * Math.floor(dx / worldSize + 0.5);
        double dy = yOf(location.latitude) - targetY;
        return new double[] {
                width / 2.0 + dx * cos + dy * sin,
                height / 2.0 - dx * sin + dy * cos
        };
    }

    LatLng fromScreen(double screenX, double screenY) {
        double x = screenX - width / 2.0;
        double y = screenY - height / 2.0;
        double worldX = targetX + x * cos - y * sin;
        double worldY = Math.max(0, Math.min(worldSize, targetY + x * sin + y * cos));
        double longitude = worldX / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private double xOf(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double yOf(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize;
    }
}
