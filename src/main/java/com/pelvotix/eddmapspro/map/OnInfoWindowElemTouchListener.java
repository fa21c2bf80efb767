package com.pelvotix.eddmapspro.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a marker's info window. The map shows an info window as a
 * picture, so MapWrapper forwards touches to the window's view; this listener turns a press and
 * release inside the button into onClickConfirmed, showing the pressed background meanwhile (the
 * info window is shown again so the change is seen).
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    // How long the pressed state shows before the click is confirmed
    private static final long CONFIRM_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches inside the button count; one that leaves it cancels the press.
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, CONFIRM_DELAY_MS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            endPress();
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            if (marker != null) marker.showInfoWindow();
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawableNormal);
            if (marker != null) marker.showInfoWindow();
            return true;
        }
        return false;
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /**
     * Called after the button was pressed and released inside its bounds.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
