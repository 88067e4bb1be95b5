package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of ColorView01..04: a colour field the subclass draws, and colorAt, the same function of
 * the point. Each touch event takes the colour at its point; getRGBArray() returns it.
 */
public abstract class ColorViewBase extends View {

    /** Hue stops, evenly spaced: red, yellow, green, cyan, blue, magenta and red again. */
    static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFF0000};

    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private float markX = -1, markY;

    public ColorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
    }

    /** Colour of the field at (x, y); a point past an edge takes the edge's colour. */
    abstract int colorAt(float x, float y);

    /** R, G and B (0 to 255) of the last touched point, in a new array; white before any touch. */
    public int[] getRGBArray() {
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Taken before super runs the touch listener, so a listener's getRGBArray() already reads
        // this event's point.
        color = colorAt(event.getX(), event.getY());
        markX = event.getX();
        markY = event.getY();
        invalidate();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the DOWN keeps the MOVE and UP events coming; a scrolling parent keeps out.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** Subclasses draw their field first, then call this to draw the ring at the touched point. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (markX >= 0) {
            markPaint.setColor(Color.WHITE);
            canvas.drawCircle(markX, markY, 14, markPaint);
            markPaint.setColor(Color.BLACK);
            canvas.drawCircle(markX, markY, 11, markPaint);
        }
    }

    static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    /** Straight blend of two colours channel by channel: t = 0 gives a, t = 1 gives b. */
    static int mix(int a, int b, float t) {
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    /** Colour at fraction f (clamped to 0..1) of a gradient of evenly spaced stops. */
    static int along(int[] colors, float f) {
        float p = clamp(f) * (colors.length - 1);
        int i = Math.min((int) p, colors.length - 2);
        return mix(colors[i], colors[i + 1], p - i);
    }
}
