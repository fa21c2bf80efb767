/*
 * Darkens everything outside a centred square, leaving a clear box whose top sits 10% of the view
 * height down. The side of the box is the smaller of 80% of the width and 70% of the height. Four
 * translucent black rectangles cover the rest of the view.
 */
package com.pelvotix.eddmapspro.mapmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BoxView extends View {

    private Paint paint;

    public BoxView(Context context) {
        super(context);
        init(null, 0);
    }

    public BoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // A single Paint is created once and reused on every draw.
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Find the width and height of the drawable area
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float padTop = viewHeight * .1f;
        // For a 1000x1600 view, the side is min(800, 1120) = 800, padLeft is 100, the top band is
        // 0 to 160 and the box spans 160 to 960.
        float width = (float) Math.min(viewWidth * 0.8, viewHeight * 0.7);
        float height = width;
        float padLeft = (viewWidth - width) / 2;
        float padRight = padLeft;

        // 4 translucent rectangles around the box
        paint.setARGB(102, 0, 0, 0);

        // Top rectangle
        float left = 0;
        float top = 0;
        float right = viewWidth;
        float bottom = padTop;
        canvas.drawRect(left, top, right, bottom, paint);

        // Left rectangle
        left = 0;
        // The side strips cover only the box height, so they do not overlap the top and bottom
        // bands and darken any area twice.
        top = bottom;
        right = padLeft;
        bottom = top + height;
        canvas.drawRect(left, top, right, bottom, paint);

        // Bottom rectangle
        left = 0;
        // The bottom band starts where the box ends and runs to the bottom edge of the view.
        top = bottom;
        right = viewWidth;
        bottom = viewHeight;
        canvas.drawRect(left, top, right, bottom, paint);

        // Right rectangle
        left = viewWidth - padRight;
        top = padTop;
        right = viewWidth;
        bottom = padTop + height;
        canvas.drawRect(left, top, right, bottom, paint);
    }

}
