package com.fenvara.homepluslight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider over a gradient of evenly spaced colours. The indicator's centre runs from
 * x = height/2 (first colour) to x = width - height/2 (last colour); getColor() is the gradient's
 * colour there.
 */
public class ColorPickerView extends View {

    public enum Orientation {
        HORIZONTAL
    }

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.WHITE, Color.BLACK};
    private int indicatorColor = Color.WHITE;
    /** Indicator position along the track: 0 at the first colour, 1 at the last. */
    private float position;
    private OnColorPickerChangeListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setOrientation(Orientation orientation) {
        // HORIZONTAL is the only orientation: the track always runs left to right.
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Colour under the indicator, interpolated between the two nearest stops. For example, with
     * stops white and black, position 0.5 gives 0xFF808080.
     */
    public int getColor() {
        float p = position * (colors.length - 1);
        int i = Math.min((int) p, colors.length - 2);
        float t = p - i;
        int a = colors[i];
        int b = colors[i + 1];
        return Color.rgb(mix(Color.red(a), Color.red(b), t), mix(Color.green(a), Color.green(b), t),
                mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            listener.onStopTrackingTouch(this);
            return true;
        }
        float r = getHeight() / 2f;
        position = Math.max(0f, Math.min(1f, (event.getX() - r) / (getWidth() - 2 * r)));
        invalidate();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            listener.onStartTrackingTouch(this);
        }
        // Reported on every event, the lift included, so the last colour reported is the one at
        // the release point.
        listener.onColorChanged(this, getColor());
        if (action == MotionEvent.ACTION_UP) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        // The stops span the indicator's range; CLAMP extends the end colours under the ends.
        mPaint.setShader(new LinearGradient(r, 0, w - r, 0, colors, null, Shader.TileMode.CLAMP));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(0, h / 3, w, h * 2 / 3, h / 6, h / 6, mPaint);
        mPaint.setShader(null);
        float x = r + position * (w - 2 * r);
        mPaint.setColor(indicatorColor);
        canvas.drawCircle(x, r, r * 0.8f, mPaint);
        // A grey outline keeps a white indicator visible over the white end of a track.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xFF808080);
        canvas.drawCircle(x, r, r * 0.8f, mPaint);
    }
}
