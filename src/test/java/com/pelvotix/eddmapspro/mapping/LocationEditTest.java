/*
 * Drives LocationEditActivity under Robolectric: taps on its map turn fractions of the view into
 * LatLngs through the map projection, and the "lat_lng", "wkt" and "area" extras of the result are
 * checked against those points. One test opens the screen from MappingFormActivity and feeds the
 * result back to the form; the others open it directly with newIntent. open must run first, since
 * tap and square read the mapView and map it sets.
 */
package com.pelvotix.eddmapspro.mapping;

import static com.pelvotix.eddmapspro.mapping.MappingFormTest.SPOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.util.MapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Editing a mapping's location on LocationEditActivity's map. */
@RunWith(RobolectricTestRunner.class)
public class LocationEditTest {
    /**
     * The screen under test, set by each open.
     */
    private LocationEditActivity screen;
    private View mapView;
    /**
     * Delivered by the fragment's getMapAsync callback and set inside open.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.signIn();
    }

    /**
     * Builds and sets up the screen, then idles the looper twice: once for layout and once to
     * deliver the map callback.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(LocationEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mapView = screen.findViewById(R.id.map_container);
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_container))
                .getMapAsync(ready -> map = ready);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the map at a fraction of its width and height; returns where the map puts that spot. */
    private LatLng tap(double fx, double fy) {
        int x = (int) (mapView.getWidth() * fx);
        int y = (int) (mapView.getHeight() * fy);
        // The spot is read from the projection before the touch, so the returned LatLng is where
        // the screen should place the vertex or point.
        LatLng at = map.getProjection().fromScreenLocation(new Point(x, y));
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return at;
    }

    /** Taps a square's corners; returns its closed ring as one polygon's WKT: ((x y, ..., x y)). */
    private String square(double left, double top, double right, double bottom) {
        // Corners are tapped top-left, top-right, bottom-right, bottom-left, so each vertex joins
        // the polygon in ring order.
        LatLng[] corners = {tap(left, top), tap(right, top), tap(right, bottom), tap(left, bottom)};
        StringBuilder ring = new StringBuilder();
        // The first corner is repeated to close the ring, giving five points in all.
        for (LatLng v : new LatLng[]{corners[0], corners[1], corners[2], corners[3], corners[0]}) {
            // Each point is written as longitude, a space, then latitude, which gives ((x1 y1, x2
            // y2, x3 y3, x4 y4, x1 y1)).
            ring.append(ring.length() == 0 ? "((" : ", ").append(v.longitude).append(' ').append(v.latitude);
        }
        return ring.append("))").toString();
    }

    @Test
    public void movedPointIsReturnedAndTheFormKeepsItsArea() {
        // The form starts with a point at SPOT and an amount of 1.5, which must survive the point
        // edit.
        ActivityController<MappingFormActivity> form = MappingFormTest.form(MappingFormTest.kudzu(
                MappingFormTest.fromMap(SPOT, 4.0, MapUtils.toWkt(SPOT), 1.5)));
        form.get().findViewById(R.id.location_edit).performClick();
        Intent request = MappingFormTest.next(form.get(), LocationEditActivity.class);
        open(request);
        // A laid-out map view with a width greater than zero is needed for the taps to map onto
        // real spots.
        assertTrue(mapView.getWidth() > 0);

        LatLng moved = tap(0.25, 0.25);
        screen.findViewById(R.id.point_done).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(moved, result.getParcelableExtra("lat_lng"));
        assertEquals(MapUtils.toWkt(moved), result.getStringExtra("wkt"));
        // A point edit sends no area, so the form keeps its earlier amount.
        assertFalse(result.hasExtra("area"));
        // Hands the screen's result back to the form as the answer to its request.
        MappingFormTest.returnTo(form, request, shadowOf(screen).getResultCode(), result);
        assertEquals(moved.latitude, form.get().mapping.getLatitude(), 0);
        assertEquals("1.5", ((TextView) form.get().findViewById(R.id.mapping_amount)).getText().toString());
    }

    @Test
    public void drawnPolygonsAreReturnedAsOneMultipolygonWithTheirSummedArea() {
        open(LocationEditActivity.newIntent(TestSupport.app(), SPOT, MapUtils.toWkt(SPOT)));

        screen.findViewById(R.id.polygon).performClick();
        screen.findViewById(R.id.vertices).performClick();
        String first = square(0.1, 0.3, 0.4, 0.7);
        screen.findViewById(R.id.vertices).performClick();   // off: the first polygon is finished
        screen.findViewById(R.id.vertices).performClick();   // on: the next tap starts another
        // This second square is removed by the delete below and does not appear in the result.
        square(0.5, 0.1, 0.7, 0.2);
        // deleted while drawing: the next taps start a new polygon, and the first keeps its handles
        screen.findViewById(R.id.polygon_delete).performClick();
        assertEquals(1 + 4, map.getMarkers().size());   // the point's marker and the first's vertices
        String second = square(0.6, 0.3, 0.9, 0.6);
        screen.findViewById(R.id.polygon_done).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        String wkt = result.getStringExtra("wkt");
        // Only the first and third squares are returned, joined into one MULTIPOLYGON.
        assertEquals("MULTIPOLYGON (" + first + ", " + second + ")", wkt);
        List<List<LatLng>> rings = MapUtils.fromWktToRings(wkt);
        assertEquals(2, rings.size());
        assertEquals(5, rings.get(1).size());
        // The expected area is the sum of both rings' spherical areas divided by 4046.8564224 m²
        // per acre.
        double acres = (SphericalUtil.computeArea(rings.get(0)) + SphericalUtil.computeArea(rings.get(1))) / 4046.8564224;
        // The tolerance is relative: one millionth of the expected acres.
        assertEquals(acres, Double.parseDouble(result.getStringExtra("area")), acres * 1e-6);
        // The returned point is the centre that MapUtils.getCenter computes over both rings.
        assertEquals(MapUtils.getCenter(rings).latitude, ((LatLng) result.getParcelableExtra("lat_lng")).latitude, 1e-9);
    }

    @Test
    public void polygonOfTwoVerticesIsRefused() {
        open(LocationEditActivity.newIntent(TestSupport.app(), SPOT, MapUtils.toWkt(SPOT)));
        screen.findViewById(R.id.polygon).performClick();
        screen.findViewById(R.id.vertices).performClick();
        // Only two vertices are tapped, which is too few to close a polygon.
        tap(0.2, 0.3);
        tap(0.8, 0.3);

        screen.findViewById(R.id.polygon_done).performClick();

        // The screen stays open and shows the invalid polygon message instead of returning a
        // result.
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.invalid_polygon_msg), ShadowToast.getTextOfLatestToast());
    }
}
