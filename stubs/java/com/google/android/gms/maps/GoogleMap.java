// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjectOwner;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map a SupportMapFragment hands out. Nothing is drawn: it keeps the markers, shapes, overlays,
 * camera, UI settings and listeners it is given, and answers the touches its view receives.
 *
 * <ul>
 * <li>Camera: moveCamera and animateCamera apply at once (zoom kept within 2..21 and the zoom
 * preferences); OnCameraChangeListener then OnCameraIdleListener are called in one post on the
 * main looper (several changes before the looper runs give one call). The first layout of the view
 * also gives one such call, as the map "loads".</li>
 * <li>Touches on the fragment's view (see Projection for the pixel geometry): a tap on an open
 * info window calls OnInfoWindowClickListener; a tap on a visible marker calls
 * OnMarkerClickListener, and unless that returns true opens the marker's info window and centres
 * the camera on it; a tap on a visible clickable polygon/polyline calls its listener; any other
 * tap closes the info window and calls OnMapClickListener. A marker takes taps in a 48 dp square
 * placed by its anchor (by default the square stands on the marker's position). A press held for
 * the long-press timeout opens a drag of a draggable marker (OnMarkerDragListener; moves drag it,
 * lifting ends it), or calls OnInfoWindowLongClickListener over an info window, or
 * OnMapLongClickListener elsewhere. A drag elsewhere pans the camera when scroll gestures are on.
 * An info window stands centred on the top edge of its marker's square, sized by the measured view
 * the InfoWindowAdapter returned (or a TextView of title and snippet).</li>
 * <li>My location: with setMyLocationEnabled(true) (needs a location permission) and the view
 * alive, GPS fixes from LocationManager.GPS_PROVIDER go to getMyLocation() and
 * OnMyLocationChangeListener; the view then shows a button with content description
 * "My Location" whose click calls OnMyLocationButtonClickListener (and, unless it returns true,
 * centres the camera on the last fix).</li>
 * </ul>
 *
 * Test hooks (not in the real API): getMarkers(), getPolygons(), getPolylines(),
 * getTileOverlays() and getInfoWindowView().
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final float MARKER_TOUCH_DP = 48f;
    private static final float LINE_TOUCH_DP = 12f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }

    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    @Deprecated
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Owner owner = new Owner();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, float[]> markerAnchors = new IdentityHashMap<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private boolean cameraEventPending;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnPolygonClickListener polygonClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnGroundOverlayClickListener groundOverlayClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    private Marker infoWindowMarker;
    private View infoWindowView;

    private MapSurface surface;
    private int width;
    private int height;
    private float density = 1f;

    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;

    private Marker draggedMarker;
    private double dragOffsetX;
    private double dragOffsetY;

    GoogleMap() {
    }

    // ---- objects ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        markerAnchors.put(marker, new float[] {options.getAnchorU(), options.getAnchorV()});
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(owner, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(owner, options);
        polylines.add(polyline);
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(owner, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(owner, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, polygon, polyline, ground overlay and tile overlay. */
    public void clear() {
        infoWindowMarker = null;
        infoWindowView = null;
        draggedMarker = null;
        markers.clear();
        markerAnchors.clear();
        polygons.clear();
        polylines.clear();
        groundOverlays.clear();
        tileOverlays.clear();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.change.apply(camera), true);
    }

    /** As moveCamera: the stand-in has no animation. */
    public void animateCamera(CameraUpdate update) {
        setCamera(update.change.apply(camera), true);
    }

    public Projection getProjection() {
        return new Projection(camera, width, height, density);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        if (maxZoomPreference < this.minZoomPreference) {
            maxZoomPreference = this.minZoomPreference;
        }
        setCamera(camera, false);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference));
        if (minZoomPreference > this.maxZoomPreference) {
            minZoomPreference = this.maxZoomPreference;
        }
        setCamera(camera, false);
    }

    private void setCamera(CameraPosition position, boolean notifyUnchanged) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        CameraPosition next = zoom == position.zoom ? position
                : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        boolean changed = !next.equals(camera);
        camera = next;
        if (changed || notifyUnchanged) {
            postCameraEvents();
        }
    }

    private void postCameraEvents() {
        if (cameraEventPending) {
            return;
        }
        cameraEventPending = true;
        handler.post(() -> {
            cameraEventPending = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Map type, indoor maps and buildings change only what is drawn, and nothing is drawn here.
    public void setMapType(int type) {
    }

    public boolean setIndoorEnabled(boolean enabled) {
        // Always returns true here, whatever is asked; the real map returns whether indoor maps
        // could be enabled.
        return true;
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    // ---- my location ----

    /** Throws SecurityException without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION. */
    public void setMyLocationEnabled(boolean enabled) {
        // The permission is checked only while a view is attached, so enabling before attach
        // succeeds without it; the real map throws SecurityException on any enabling call that
        // lacks the permission.
        if (enabled && surface != null) {
            Context context = surface.getContext();
            if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(),
                    Process.myUid()) != PackageManager.PERMISSION_GRANTED
                    && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(
                        "my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
        updateLocationUpdates();
        if (surface != null) {
            surface.showMyLocationButton(enabled);
        }
    }

    /** The last GPS fix since my-location was enabled, or null. */
    @Deprecated
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    private void updateLocationUpdates() {
        boolean wanted = myLocationEnabled && surface != null;
        if (wanted && locationListener == null) {
            locationManager = (LocationManager) surface.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onMyLocationFix(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Fixes come only from GPS_PROVIDER, with no minimum time or distance between them;
            // the real my-location layer uses its own default location source instead.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f,
                    locationListener, Looper.getMainLooper());
        } else if (!wanted && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private void onMyLocationFix(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    // ---- listeners ----

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    /** Kept only: no caller makes a ground overlay clickable. */
    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        groundOverlayClickListener = listener;
    }

    @Deprecated
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    @Deprecated
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    // ---- test hooks (not in the real API) ----

    /** Test hook: the markers on the map, oldest first (a copy). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the polygons on the map, oldest first (a copy). */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** Test hook: the polylines on the map, oldest first (a copy). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Test hook: the tile overlays on the map, oldest first (a copy). */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    /**
     * Test hook: the measured and laid-out view of the open info window (the InfoWindowAdapter's
     * view, or the default TextView), or null when no info window is open.
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    // ---- the view (SupportMapFragment / MapSurface) ----

    void attach(MapSurface view) {
        surface = view;
        density = view.getResources().getDisplayMetrics().density;
        updateLocationUpdates();
        view.showMyLocationButton(myLocationEnabled);
    }

    void detach(MapSurface view) {
        if (surface == view) {
            surface = null;
            updateLocationUpdates();
        }
    }

    void onSizeChanged(int newWidth, int newHeight) {
        boolean loaded = (width == 0 || height == 0) && newWidth > 0 && newHeight > 0;
        width = newWidth;
        height = newHeight;
        if (loaded) {
            postCameraEvents();
        }
    }

    void onMyLocationButtonClick() {
        boolean consumed = myLocationButtonClickListener != null
                && myLocationButtonClickListener.onMyLocationButtonClick();
        Location location = getMyLocation();
        if (!consumed && location != null) {
            animateCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    void tapAt(float x, float y) {
        if (infoWindowMarker != null && inside(infoWindowBox(getProjection(), infoWindowMarker), x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
            if (!consumed && markers.contains(marker)) {
                showInfoWindow(marker);
                // The real map animates this move to the marker; here the camera jumps to it at
                // once.
                setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt,
                        camera.bearing), true);
            }
            return;
        }
        Polygon polygon = polygonAt(x, y);
        if (polygon != null) {
            if (polygonClickListener != null) {
                polygonClickListener.onPolygonClick(polygon);
            }
            return;
        }
        Polyline polyline = polylineAt(x, y);
        if (polyline != null) {
            if (polylineClickListener != null) {
                polylineClickListener.onPolylineClick(polyline);
            }
            return;
        }
        infoWindowMarker = null;
        infoWindowView = null;
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreen(x, y));
        }
    }

    /** Returns true when a marker drag started. */
    boolean longPressAt(float x, float y) {
        Projection projection = getProjection();
        if (infoWindowMarker != null && inside(infoWindowBox(projection, infoWindowMarker), x, y)) {
            if (infoWindowLongClickListener != null) {
                infoWindowLongClickListener.onInfoWindowLongClick(infoWindowMarker);
            }
            return false;
        }
        Marker marker = markerAt(x, y);
        if (marker == null) {
            if (mapLongClickListener != null) {
                mapLongClickListener.onMapLongClick(projection.fromScreen(x, y));
            }
            return false;
        }
        if (!marker.isDraggable()) {
            return false;
        }
        double[] at = projection.toScreen(marker.getPosition());
        dragOffsetX = at[0] - x;
        dragOffsetY = at[1] - y;
        draggedMarker = marker;
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
        return true;
    }

    void dragTo(float x, float y) {
        Marker marker = draggedMarker;
        if (marker == null) {
            return;
        }
        marker.setPosition(getProjection().fromScreen(x + dragOffsetX, y + dragOffsetY));
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
        }
    }

    void dragEnd() {
        Marker marker = draggedMarker;
        draggedMarker = null;
        if (marker != null && markerDragListener != null) {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    void panBy(float dx, float dy) {
        if (!uiSettings.isScrollGesturesEnabled()) {
            return;
        }
        LatLng target = getProjection().fromScreen(width / 2.0 + dx, height / 2.0 + dy);
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing), true);
    }

    // ---- hit tests, in view pixels ----

    private static boolean inside(double[] box, double x, double y) {
        return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
    }

    /** left, top, right, bottom of the square in which a marker takes taps. */
    private double[] markerBox(Projection projection, Marker marker) {
        // Taps are tested against this fixed square rather than against the bounds of the marker's
        // icon, as the real map does.
        double side = MARKER_TOUCH_DP * density;
        float[] anchor = markerAnchors.get(marker);
        double[] at = projection.toScreen(marker.getPosition());
        double left = at[0] - side * anchor[0];
        double top = at[1] - side * anchor[1];
        return new double[] {left, top, left + side, top + side};
    }

    private double[] infoWindowBox(Projection projection, Marker marker) {
        double[] box = markerBox(projection, marker);
        double centreX = (box[0] + box[2]) / 2;
        double halfWidth = infoWindowView.getWidth() / 2.0;
        return new double[] {centreX - halfWidth, box[1] - infoWindowView.getHeight(),
                centreX + halfWidth, box[1]};
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker marker : markers) {
            if (marker.isVisible() && inside(markerBox(projection, marker), x, y)
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        return hit;
    }

    private Polygon polygonAt(float x, float y) {
        Projection projection = getProjection();
        Polygon hit = null;
        for (Polygon polygon : polygons) {
            if (!polygon.isVisible() || !polygon.isClickable()
                    || (hit != null && polygon.getZIndex() < hit.getZIndex())) {
                continue;
            }
            boolean in = contains(projection, polygon.getPoints(), x, y);
            for (List<LatLng> hole : polygon.getHoles()) {
                in &= !contains(projection, hole, x, y);
            }
            if (in) {
                hit = polygon;
            }
        }
        return hit;
    }

    private static boolean contains(Projection projection, List<LatLng> ring, double x, double y) {
        boolean in = false;
        int n = ring.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double[] a = projection.toScreen(ring.get(i));
            double[] b = projection.toScreen(ring.get(j));
            if ((a[1] > y) != (b[1] > y)
                    && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    private Polyline polylineAt(float x, float y) {
        Projection projection = getProjection();
        Polyline hit = null;
        for (Polyline polyline : polylines) {
            if (!polyline.isVisible() || !polyline.isClickable()
                    || (hit != null && polyline.getZIndex() < hit.getZIndex())) {
                continue;
            }
            double tolerance = Math.max(polyline.getWidth() / 2, LINE_TOUCH_DP * density);
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                double[] a = projection.toScreen(points.get(i - 1));
                double[] b = projection.toScreen(points.get(i));
                if (distanceToSegment(x, y, a, b) <= tolerance) {
                    hit = polyline;
                    break;
                }
            }
        }
        return hit;
    }

    private static double distanceToSegment(double x, double y, double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0
                : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / lengthSquared));
        return Math.hypot(x - (a[0] + t * dx), y - (a[1] + t * dy));
    }

    // ---- info windows ----

    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            if (TextUtils.isEmpty(marker.getTitle()) || surface == null) {
                return;
            }
            TextView text = new TextView(surface.getContext());
            text.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        infoWindowMarker = marker;
        infoWindowView = view;
    }

    private final class Owner implements MapObjectOwner {
        @Override
        public void removeObject(Object object) {
            if (object instanceof Marker) {
                hideInfoWindow((Marker) object);
                if (draggedMarker == object) {
                    draggedMarker = null;
                }
                markers.remove(object);
                markerAnchors.remove(object);
            } else if (object instanceof Polygon) {
                polygons.remove(object);
            } else if (object instanceof Polyline) {
                polylines.remove(object);
            } else if (object instanceof GroundOverlay) {
                groundOverlays.remove(object);
            } else if (object instanceof TileOverlay) {
                tileOverlays.remove(object);
            }
        }

        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    }
}
