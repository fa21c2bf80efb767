/*
 * Lets the user set a location on a hybrid Google map, either as a single point or as one or more
 * polygons, and returns it to the caller. A LatLng and a WKT string arrive as extras. onMapReady
 * draws polygons when the WKT is non-empty and not a POINT, and otherwise places a marker at the
 * LatLng. An int mode, set by the radio buttons and the edit toggle, decides what taps, MapWrapper
 * touches and marker drags do. polygons and polygonMarkers stay linked because each vertex
 * handle's tag holds its vertex's last position. The done buttons return the center, the WKT and,
 * for polygons, the area in acres.
 */
package com.pelvotix.eddmapspro.mapping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.map.MapWrapper;
import com.pelvotix.eddmapspro.util.MapUtils;
import com.pelvotix.eddmapspro.util.UiUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationEditActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = "LocationEditActivity";
    /**
     * These keys are used three ways: for the input extras, for the entries in
     * onSaveInstanceState, and for the result intent.
     */
    static final String EXTRA_LAT_LNG = "lat_lng";
    static final String EXTRA_WKT = "wkt";
    /**
     * These are the values of mode. In NORMAL_MODE, taps, touches and drags leave the shapes
     * unchanged, because each handler acts only in its own mode.
     */
    private static final int NORMAL_MODE = 0;
    private static final int DRAW_POINT_MODE = 1;
    private static final int DRAW_POLYGON_FREEFORM_MODE = 2;
    private static final int DRAW_POLYGON_VERTICES_MODE = 3;
    private static final int EDIT_POLYGON_MODE = 4;
    private Marker marker;
    /**
     * latLng and wkt are package-private because LocationEditActivity$$Icepick assigns them
     * directly.
     */
    LatLng latLng;
    String wkt;
    /**
     * These are the vertex handles. Each handle's tag is the LatLng of the vertex it stands for,
     * and editPolygon and onPolygonDeleteClicked match handles to vertices by that tag.
     */
    private MarkerManager.Collection polygonMarkers;

    // View references
    MapWrapper mapContainerView;
    RadioGroup shapeModeView;
    RadioGroup polygonDrawingModeView;
    LinearLayout polygonButtonsView;
    TextView latLngDisplayView;
    ToggleButton polygonEditBtn;

    // Panel ids
    private static final int POINT_PANEL = R.id.latlng_display;
    private static final int POLYGON_PANEL = R.id.polygon_buttons;
    private GoogleMap map;
    /**
     * A null list and an empty list both mean there is no polygon, and the code checks for both.
     */
    private ArrayList<Polygon> polygons;
    private Polyline drawingPolyline;
    private boolean isDrawing;
    /**
     * This is the last screen position that produced a freeform vertex, plus the id of the finger
     * being tracked. -1 means no finger is tracked.
     */
    private float lastTouchX;
    private float lastTouchY;
    private int activePointerId;

    // Restored state
    int mode = NORMAL_MODE;
    int panelShown = POINT_PANEL;
    /**
     * This is true while a vertices-mode polygon is still open, so the next tap extends that
     * polygon instead of starting a new one.
     */
    boolean isDrawingPolygonVertices = false;

    public static Intent newIntent(Context context, LatLng latLng, String wkt) {
        Intent intent = new Intent(context, LocationEditActivity.class);
        intent.putExtra(EXTRA_LAT_LNG, latLng);
        intent.putExtra(EXTRA_WKT, wkt);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_edit);

        mapContainerView=(MapWrapper) findViewById(R.id.map_container);
        latLngDisplayView=(TextView)findViewById(R.id.latlng_display);
        shapeModeView=(RadioGroup)findViewById(R.id.shape_mode);
        polygonDrawingModeView=(RadioGroup)findViewById(R.id.polygon_drawing_mode);
        polygonButtonsView=(LinearLayout)findViewById(R.id.polygon_buttons);
        polygonEditBtn=(ToggleButton)findViewById(R.id.polygon_edit_btn);

        findViewById(R.id.point_done).setOnClickListener(this::onPointDoneClicked);
        findViewById(R.id.polygon_delete).setOnClickListener(this::onPolygonDeleteClicked);
        findViewById(R.id.polygon_done).setOnClickListener(this::onPolygonDoneClicked);
        findViewById(R.id.point).setOnClickListener(this::onShapeModeClicked);
        findViewById(R.id.polygon).setOnClickListener(this::onShapeModeClicked);
        findViewById(R.id.freeform).setOnClickListener(this::onPolygonDrawModeClicked);
        findViewById(R.id.vertices).setOnClickListener(this::onPolygonDrawModeClicked);

        // Check for extras
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_LAT_LNG)) {
                latLng = extras.getParcelable(EXTRA_LAT_LNG);
            }
            if (extras != null && extras.containsKey(EXTRA_WKT)) {
                wkt = extras.getString(EXTRA_WKT);
            }
        } else {
            latLng = savedInstanceState.getParcelable(EXTRA_LAT_LNG);
            wkt = savedInstanceState.getString(EXTRA_WKT);
        }

        setTitle("Edit location");

        //set change listener
        polygonEditBtn.setOnCheckedChangeListener(this::onPolygonEditButtonToggle);
        // Initialize map
        initMapIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The marker's position is saved instead of latLng, so a point the user moved survives
        // recreation.
        LatLng savedLatLng = marker != null ? marker.getPosition() : latLng;
        // Before the map is ready, the incoming WKT is kept as it is. After that, the WKT is
        // rebuilt from the live polygons. In point mode, or with no polygons, null is saved, so
        // the next start falls back to the point.
        String savedWkt = map == null ? wkt : null;
        if (map != null && mode != DRAW_POINT_MODE && polygons != null && polygons.size() > 0) {
            List<List<LatLng>> rings = new ArrayList<>();
            for (Polygon polygon : polygons) {
                rings.add(polygon.getPoints());
            }
            savedWkt = MapUtils.toWkt(rings);
        }
        outState.putParcelable(EXTRA_LAT_LNG, savedLatLng);
        outState.putString(EXTRA_WKT, savedWkt);
    }

    private void initMapIfNeeded() {
        // Attempt to fetch existing MapFragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may still hold the map fragment, so a new one is
        // added only when none is found.
        SupportMapFragment mapFragment = (SupportMapFragment)
                fragmentManager.findFragmentById(R.id.map_container);

        // Create MapFragment if needed
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(R.id.map_container, mapFragment)
                    .commitAllowingStateLoss();
        }

        // Retrieve map
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        //Marker Manager
        MarkerManager markerManager = new MarkerManager(map);
        polygonMarkers = markerManager.newCollection();
        // Both a drag step and the end of a drag go to editPolygon, which does nothing outside
        // edit mode.
        polygonMarkers.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {
                editPolygon(marker);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                editPolygon(marker);
            }
        });

        this.map = map;
        this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // Set map map click listener
        this.map.setOnMapClickListener(this::onMapClick);
        // A long press is handled exactly like a tap.
        this.map.setOnMapLongClickListener(this::onMapClick);
        // The listener below draws freeform shapes and returns false for every event.
        mapContainerView.setListener(mapTouchListener);

        //draw polygon
        if (!TextUtils.isEmpty(wkt) && !wkt.contains("POINT")) {
            List<List<LatLng>> rings = MapUtils.fromWktToRings(wkt);

            polygons = new ArrayList<>();
            // Each ring becomes its own green polygon. Its vertices get draggable handles, which
            // stay hidden until vertices or edit mode shows them.
            for (List<LatLng> ring : rings) {
                Polygon polygon = this.map.addPolygon(new PolygonOptions()
                    .strokeWidth(5)
                    .strokeColor(Color.GREEN)
                    .fillColor(Color.argb(51, 0, 255, 0))
                    .addAll(ring));
                polygons.add(polygon);
                for (LatLng p: ring){
                    polygonMarkers.addMarker(new MarkerOptions().position(p).draggable(true).visible(false)).setTag(p);
                }
            }
            // A hidden marker is placed at the center of the rings. It becomes the visible point
            // if the user switches to point mode.
            LatLng center = MapUtils.getCenter(rings);
            marker = this.map.addMarker(new MarkerOptions().position(center));
            marker.setVisible(false);

            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 18));
            updateLatLngDisplay(center);

            shapeModeView.check(R.id.polygon);
            showPanel(POLYGON_PANEL);
            // Loaded polygons start in NORMAL_MODE, so taps leave them alone until the user picks
            // a drawing mode.
            mode = NORMAL_MODE;
            polygonEditBtn.setVisibility(View.VISIBLE);
        }
        // Restore Latitude/Longitude marker from extras
        else if (latLng != null) {
            // If both wkt and latLng are null, nothing is drawn and mode keeps its current value.
            marker = this.map.addMarker(new MarkerOptions().position(latLng));
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            updateLatLngDisplay(latLng);

            shapeModeView.check(R.id.point);
            showPanel(POINT_PANEL);
            mode = DRAW_POINT_MODE;
            polygonEditBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A tap (or long press) moves the point in point mode, and adds a vertex in vertices mode.
     */
    void onMapClick(LatLng latLng) {
        if (mode == DRAW_POINT_MODE) {
            // In point mode, the first tap creates the marker and each later tap moves it.
            if (marker == null) marker = map.addMarker(new MarkerOptions().position(latLng));
            else marker.setPosition(latLng);
            updateLatLngDisplay(latLng);
        } else if (mode == DRAW_POLYGON_VERTICES_MODE) {
            if (polygons == null) polygons = new ArrayList<>();
            // A new polygon starts when there is none yet, or when the previous vertices run has
            // ended, for example after leaving the mode or deleting a polygon.
            if (polygons.size() == 0 || !isDrawingPolygonVertices) {
                polygons.add(map.addPolygon(new PolygonOptions().strokeWidth(5).strokeColor(Color.GREEN).fillColor(Color.argb(51, 0, 255, 0)).add(latLng)));
            } else {
                Polygon polygon = polygons.get(polygons.size() - 1);
                List<LatLng> points = polygon.getPoints();
                // While two or fewer points are stored, the new point is simply appended.
                if (points.size() > 2) points.remove(points.size() - 1);    // drop the closing point
                points.add(latLng);
                polygon.setPoints(points);
            }
            // Every tap adds a visible, draggable handle tagged with the tapped position, so the
            // vertex can be edited or deleted later.
            polygonMarkers.addMarker(new MarkerOptions().position(latLng).draggable(true)).setTag(latLng);
            isDrawingPolygonVertices = true;
        }
    }

    private void updateLatLngDisplay(LatLng latLng) {
        // The default locale decides the decimal separator. For example, 12.3456789 and -45.6 show
        // as (12.345679, -45.600000) in an English locale.
        String display = String.format(Locale.getDefault(), "lat/lng:\n" +
                "(%.6f, %.6f)", latLng.latitude, latLng.longitude);
        latLngDisplayView.setText(display);
    }

    private void showPanel(int panel) {
        // The panel is recorded in panelShown, which the injector saves.
        panelShown = panel;
        if (panel == POINT_PANEL) {
            latLngDisplayView.setVisibility(View.VISIBLE);
            polygonButtonsView.setVisibility(View.GONE);
        } else if (panel == POLYGON_PANEL) {
            latLngDisplayView.setVisibility(View.GONE);
            polygonButtonsView.setVisibility(View.VISIBLE);
        }
    }

    void onShapeModeClicked(View view) {
        //Event handler for point and polygon selection
        int id = view.getId();
        if (id == R.id.point) {
            mode = DRAW_POINT_MODE;
            showPanel(POINT_PANEL);
            // Point mode hides the polygons and their handles but keeps them in their lists, so
            // choosing polygon again shows them as they were.
            if (marker != null) marker.setVisible(true);
            if (polygons != null) {
                for (Polygon polygon:polygons) {
                    polygon.setVisible(false);
                }
                //hide markers
                for (Marker m:polygonMarkers.getMarkers()) {
                    m.setVisible(false);
                }
            }
            polygonEditBtn.setVisibility(View.GONE);
            //re-enable map gestures,may have been disabled
            map.getUiSettings().setAllGesturesEnabled(true);
        } else if (id == R.id.polygon) {
            // Choosing polygon returns to NORMAL_MODE, turns off the edit toggle and clears the
            // drawing radio, so no draw mode stays selected. setChecked here is not a press, so
            // the toggle handler ignores it.
            mode = NORMAL_MODE;
            showPanel(POLYGON_PANEL);

            if (marker != null) marker.setVisible(false);
            if (polygons != null) {
                for (Polygon polygon:polygons) {
                    polygon.setVisible(true);
                }
            }

            //set normal
            polygonEditBtn.setChecked(false);
            polygonEditBtn.setVisibility(View.VISIBLE);
            polygonDrawingModeView.clearCheck();
        }
    }

    void onPolygonDrawModeClicked(View view) {
        // old_mode is kept so onDrawModeChanged can close out the mode being left.
        int old_mode = mode;
        int id = view.getId();
        if (id == R.id.freeform) {
            // Tapping the mode that is already active turns it off: the radio is cleared and mode
            // goes back to NORMAL_MODE.
            if (old_mode != DRAW_POLYGON_FREEFORM_MODE) {
                //freeform mode
                FlurryAgent.logEvent("free_form_enabled");
                setDrawMode(DRAW_POLYGON_FREEFORM_MODE);
            } else {
                //normal mode
                ((RadioGroup) view.getParent()).clearCheck();
                setDrawMode(NORMAL_MODE);
            }
        } else if(id == R.id.vertices) {
            if (old_mode != DRAW_POLYGON_VERTICES_MODE) {
                //vertices mode
                FlurryAgent.logEvent("vertices_enabled");
                setDrawMode(DRAW_POLYGON_VERTICES_MODE);
            } else {
                //normal mode
                ((RadioGroup) view.getParent()).clearCheck();
                setDrawMode(NORMAL_MODE);
            }
        }

        onDrawModeChanged(old_mode, mode);
        //re-enable map gestures,may have been disabled
        map.getUiSettings().setAllGesturesEnabled(mode == NORMAL_MODE || mode==DRAW_POLYGON_VERTICES_MODE);
        //set normal
        polygonEditBtn.setChecked(false);

    }

    //common method to set draw mode
    private void setDrawMode(int newMode){
        mode = newMode;
    }

    private void onDrawModeChanged(int old_mode, int mode) {
        // This runs only when leaving freeform or vertices mode. A last polygon with three or
        // fewer stored points is removed with a toast, which is the same limit
        // onPolygonDoneClicked applies.
        if(old_mode == LocationEditActivity.DRAW_POLYGON_FREEFORM_MODE && mode != LocationEditActivity.DRAW_POLYGON_FREEFORM_MODE
         || old_mode == LocationEditActivity.DRAW_POLYGON_VERTICES_MODE && mode != LocationEditActivity.DRAW_POLYGON_VERTICES_MODE ){
            if (polygons != null && polygons.size() != 0) {
                Polygon lastPolygon = polygons.get(polygons.size() - 1);
                 if (lastPolygon.getPoints().size() <= 3) {
                    // Remove it entirely
                    lastPolygon.remove();
                    polygons.remove(lastPolygon);

                    UiUtils.showLongToast(this, R.string.invalid_polygon_msg);
                }
            }
            // Leaving vertices mode closes the open polygon, so the next vertices session starts a
            // new one.
            if(old_mode == DRAW_POLYGON_VERTICES_MODE){
                isDrawingPolygonVertices = false;
            }
        }

        //marker manage
        for (Marker m: polygonMarkers.getMarkers()) {
            m.setVisible(mode == DRAW_POLYGON_VERTICES_MODE);
        }
    }

    /**
     * Does nothing until a point marker exists.
     */
    void onPointDoneClicked(View view) {
        // A point result carries WKT from MapUtils.toWkt and a null area, so no "area" extra is
        // added.
        if (marker == null) return;
        LatLng latlng = marker.getPosition();
        String wkt = MapUtils.toWkt(latlng);
        saveLocationInResult(latlng, wkt, null);
    }

    void onPolygonDeleteClicked(View view) {
        if (polygons == null || polygons.size() == 0) {
            return;
        }
        // Remove the last polygon created
        int lastIndex = polygons.size() - 1;
        // The removed polygon's points are read before it is removed, so its handles can be found
        // afterwards by their tags.
        List<LatLng> removedPoints = polygons.get(lastIndex).getPoints();
        polygons.get(lastIndex).remove();
        polygons.remove(lastIndex);
        // Make sure we don't still have an empty List
        if (polygons.size() == 0) {
            // Later checks test for both null and empty, so either one means no polygons.
            polygons = null;
        }
        // The next vertex tap starts a new polygon instead of extending an older one.
        isDrawingPolygonVertices = false;

        //polygon vertices cleanup: only the removed polygon's handles; the others stay editable
        for (Marker m:new ArrayList<>(polygonMarkers.getMarkers())) {
            if (removedPoints.contains(m.getTag())) polygonMarkers.remove(m);
        }
    }

    void onPolygonDoneClicked(View view) {
        //auto uncheck and enable gestures
        polygonDrawingModeView.clearCheck();
        setDrawMode(NORMAL_MODE);
        map.getUiSettings().setAllGesturesEnabled(true);

        if (polygons == null  || polygons.size() == 0) {
            return;
        }

        //UI feedback: invalid
         //at least three points
        for (Polygon polygon:polygons) {
            // One polygon with three or fewer stored points blocks the whole result, and the
            // activity stays open.
            if (polygon.getPoints().size()<=3) {
                Toast.makeText(this, R.string.invalid_polygon_msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        double area = 0.0;
        List<List<LatLng>> holes = new ArrayList<>();
        for (Polygon polygon:polygons) {
            // SphericalUtil gives square metres, and the areas of all polygons are added together.
            // Every ring goes into both the center calculation and the WKT.
            area += SphericalUtil.computeArea(polygon.getPoints());
            holes.add(polygon.getPoints());
        }
        LatLng polygonCenter = MapUtils.getCenter(holes);
        String result = MapUtils.toWkt(holes);
        // Square metres to acres
        saveLocationInResult(polygonCenter, result, String.valueOf(area  / 4046.8564224));
    }

    /**
     * area is null for point results, and then no "area" extra is added. WKT is added only when
     * not null.
     */
    private void saveLocationInResult(LatLng center, String wkt, String area) {
        Intent result = new Intent();
        // The center is always included; it is the point for point results and the rings' center
        // for polygons.
        result.putExtra(EXTRA_LAT_LNG, center);
        if (wkt != null) {
            result.putExtra(EXTRA_WKT, wkt);
        }
        if (area != null) result.putExtra("area", area);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Continuous freeform polygon drawing
     */
    private final View.OnTouchListener mapTouchListener = (view, event)->{
        // Only freeform mode reacts here; in every other mode the event passes with no effect.
        if(mode ==  LocationEditActivity.DRAW_POLYGON_FREEFORM_MODE ){
            int action = event.getActionMasked();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    //create new polygon, marker and polyline when user first presses down
                    //and they are in freeform mode
                    int pointerIndex = event.getActionIndex();
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    // Remember where we started (for dragging)
                    lastTouchX = x;
                    lastTouchY = y;
                    // Save the ID of this pointer (for dragging)
                    activePointerId = event.getPointerId(0);
                    // A new stroke first removes the newest polygon and its vertex handles, so
                    // each stroke replaces the previous shape.
                    onPolygonDeleteClicked(null);

                    // Screen pixels are turned into LatLng through the map's current projection.
                    Point point = new Point((int)x, (int)y);
                    Marker marker = polygonMarkers.addMarker(new MarkerOptions()
                            .position(map.getProjection().fromScreenLocation(point))
                            .draggable(true)
                            .visible(false));
                    marker.setTag(map.getProjection().fromScreenLocation(point));
                    drawingPolyline = map.addPolyline(new PolylineOptions()
                            .add(map.getProjection().fromScreenLocation(point))
                            .width(5)
                            .color(Color.GREEN));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerIndex2 = event.getActionIndex();
                    if(event.getPointerId(pointerIndex2) == activePointerId) {
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers, and its position becomes the new reference point.
                        int newPointerIndex = pointerIndex2 == 0 ? 1 : 0; // may be too naive?
                        // Remember where we started (for dragging)
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        // Save the ID of this pointer (for dragging)
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int pointerIndex3 = event.findPointerIndex(activePointerId);
                    // Find the index of the active pointer and fetch its position
                    final float x2 = event.getX(pointerIndex3);
                    final float y2 = event.getY(pointerIndex3);
                    // Only add a vertex once the pointer has moved far enough

                    if(Math.abs(x2 - lastTouchX) > 20 ||
                            Math.abs(y2 - lastTouchY) > 20) {
                        lastTouchX = x2;
                        lastTouchY = y2;
                        Point point2 = new Point((int)x2, (int)y2);
                        // Each freeform vertex also gets a hidden handle tagged with its position,
                        // so it can be edited later.
                        Marker marker2 = polygonMarkers.addMarker(new MarkerOptions()
                                .position(map.getProjection().fromScreenLocation(point2))
                                .draggable(true)
                                .visible(false));
                        marker2.setTag(map.getProjection().fromScreenLocation(point2));
                        if (drawingPolyline != null) {
                            List<LatLng> points=drawingPolyline.getPoints();
                            points.add(map.getProjection().fromScreenLocation(point2));
                            drawingPolyline.setPoints(points);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Invalid pointer id
                    activePointerId = -1;
                    break;
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    // When the finger lifts, the polyline's points become a new polygon and the
                    // polyline is removed. The size check happens later, in onDrawModeChanged or
                    // onPolygonDoneClicked.
                    if (drawingPolyline != null) {
                        List<LatLng> points=drawingPolyline.getPoints();
                        if (polygons == null) {
                            polygons = new ArrayList<>();
                        }

                        polygons.add(map.addPolygon(new PolygonOptions()
                                .strokeWidth(5)
                                .strokeColor(Color.GREEN)
                                .fillColor(Color.argb(51, 0, 255, 0))
                                .addAll(points)));
                        drawingPolyline.remove();
                        drawingPolyline = null;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
            }
        }

        // Returning false for every event leaves handling open to the rest of the touch chain.
        return false;
    };

    /**
     * Allow polygon editing
     *
     * @param buttonView the toggled edit button
     * @param bEditPolygon whether edit mode was switched on
     */
    public void onPolygonEditButtonToggle(CompoundButton buttonView, boolean bEditPolygon) {
        // isPressed is false for setChecked calls made from code, so those calls do not change the
        // mode or the handles.
        if(!buttonView.isPressed()) return;
        //vertices markers would aid in editing the already created polygon
        if (polygons == null  || polygons.size() == 0) {
            polygonEditBtn.setChecked(false);
        } else {
            if(bEditPolygon) {//switch edit mode
                setDrawMode( EDIT_POLYGON_MODE);
                //re-enable map gestures,may have been disabled
                map.getUiSettings().setAllGesturesEnabled(true);
                //unselect mapping mode
                polygonDrawingModeView.clearCheck();
            } else if (mode == EDIT_POLYGON_MODE) {
                setDrawMode(NORMAL_MODE);
            }

            // Every handle is shown or hidden with the toggle. A handle sitting on the first
            // polygon's first vertex is titled "1", shows its info window and cannot be dragged,
            // while all others can be dragged.
            List<LatLng> vertices = polygons.get(0).getPoints();
            for (Marker m:polygonMarkers.getMarkers()) {
                m.setVisible(bEditPolygon);
                //UI feedback to prompt user to start editing
                if (vertices.indexOf(m.getPosition()) == 0 ) {
                    m.setTitle("1");
                    //force marker UI update
                    m.showInfoWindow();
                    //polygon starting point
                    m.setDraggable(false);
                } else {
                    m.setDraggable(true);
                }
            }
        }
    }

    //marker drag during edit
    public void editPolygon(Marker marker) {
        try {
            if (mode == EDIT_POLYGON_MODE && polygons!=null && polygons.size() > 0) {
                // The tag holds the vertex's position before this drag step. The first polygon
                // containing that position is edited, and the first polygon is the default.
                LatLng oldPos = (LatLng) marker.getTag();
                Polygon p = polygons.get(0);
                for (Polygon candidate : polygons) {
                    if (candidate.getPoints().contains(oldPos)) {
                        p = candidate;
                        break;
                    }
                }
                List<LatLng> points = p.getPoints();
                // If no vertex equals the tag, indexOf returns -1 and remove throws. The catch
                // below then shows a toast instead of changing the polygon.
                int old_index = points.indexOf(oldPos);
                points.remove(old_index);
                points.add(old_index, marker.getPosition());
                // Only the first polygon's vertex 0 is pinned; another's also moves its closing point.
                if (old_index == 0) points.set(points.size() - 1, marker.getPosition());
                p.setPoints(points);

                //keep track of the changes by saving this new point for the same marker instance
                marker.setTag(marker.getPosition());
            }
        } catch (Exception e) {
            Toast.makeText(this, "something went wrong", Toast.LENGTH_LONG).show();
        }
    }
}
