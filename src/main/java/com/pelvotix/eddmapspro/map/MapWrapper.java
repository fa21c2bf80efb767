/*
 * Wraps a map so that a clickable view can act as a marker's info window. A caller registers the
 * map and a pixel offset with init, and the marker and its view with setMarkerWithInfoWindow.
 * While that marker's window is shown, each touch is copied, shifted into the view's coordinates
 * and offered to the view first, and the map gets the touch only if the view declines it. An
 * optional touch listener can also intercept events before they reach the children.
 */
package com.pelvotix.eddmapspro.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * This class works around the issue where a MapView does not support infowindows that are, in
 * part, clickable.
 */
public class MapWrapper extends FrameLayout {
    private View.OnTouchListener listener;

    private GoogleMap map;

    private int bottomOffsetPixels;

    private Marker marker;

    private View infoWindow;

    public MapWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View.OnTouchListener listener = this.listener;
        if (listener != null) {
            // The listener's return value decides interception, and true takes the gesture away
            // from the children, including the map.
            return listener.onTouch(this, ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean infoWindowEventTaken = false;

        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {

            // Get the marker info window
            View infoWindow = this.infoWindow;

            // Offset the info window to be directly above the marker
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            // A copy is shifted so that the original event reaches the map unchanged if the info
            // window does not take it.
            MotionEvent duplicateEvent = MotionEvent.obtain(ev);
            // This places the view centred above the marker, with its bottom raised by the offset.
            // With the marker at (500,800), a 200x100 view and an offset of 40, a touch at
            // (450,700) becomes (50,40) inside the view.
            duplicateEvent.offsetLocation(-point.x + (infoWindow.getWidth() / 2), -point.y + infoWindow.getHeight() + bottomOffsetPixels);

            // Dispatch the event to the info window
            infoWindowEventTaken = infoWindow.dispatchTouchEvent(duplicateEvent);

        }
        // The short-circuit skips the normal dispatch whenever the info window consumed the touch.
        return infoWindowEventTaken || super.dispatchTouchEvent(ev);
    }
}
