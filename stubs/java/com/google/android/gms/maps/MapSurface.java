// Plain stand-in for Google Maps (play-services-maps) for this host, with only the members the app
// and android-maps-utils call.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The view of a SupportMapFragment: an empty FrameLayout that gives its size to the GoogleMap and
 * turns the touches it receives into taps, long presses, marker drags and pans (see GoogleMap),
 * plus the my-location button (content description "My Location", top right, shown while
 * my-location is on).
 */
final class MapSurface extends FrameLayout {
    private final GoogleMap map;
    private final View myLocationButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean tracking;
    private boolean moved;
    private boolean longPressed;
    private boolean dragging;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            dragging = map.longPressAt(downX, downY);
        }
    };

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        myLocationButton = new View(context);
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setOnClickListener(v -> map.onMyLocationButtonClick());
        myLocationButton.setVisibility(GONE);
        int size = Math.round(48 * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        int margin = Math.round(12 * density);
        params.setMargins(margin, margin, margin, margin);
        addView(myLocationButton, params);
    }

    void showMyLocationButton(boolean show) {
        myLocationButton.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                tracking = true;
                moved = false;
                longPressed = false;
                dragging = false;
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                if (dragging) {
                    map.dragTo(x, y);
                } else if (!longPressed) {
                    if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                        handler.removeCallbacks(longPress);
                    }
                    if (moved) {
                        map.panBy(lastX - x, lastY - y);
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (tracking) {
                    tracking = false;
                    if (dragging) {
                        map.dragEnd();
                    } else if (!moved && !longPressed) {
                        map.tapAt(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (tracking && dragging) {
                    map.dragEnd();
                }
                tracking = false;
                break;
            // Other actions, such as a second finger going down, are ignored, so this view has no
            // pinch-zoom, rotate or tilt gestures, unlike the real map view.
            default:
                break;
        }
        return true;
    }
}
