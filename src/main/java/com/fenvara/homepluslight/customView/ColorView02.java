package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Warm to cold white, left to right: warm white (255, 180, 100), pure white in the middle, cold
 * white (200, 220, 255).
 */
public class ColorView02 extends ColorViewBase {

    private final int[] stops;

    public ColorView02(Context context, AttributeSet attrs) {
        this(context, attrs, new int[]{0xFFFFB464, Color.WHITE, 0xFFC8DCFF});
    }

    /** A field that runs left to right through these evenly spaced stops. */
    ColorView02(Context context, AttributeSet attrs, int[] stops) {
        super(context, attrs);
        this.stops = stops;
    }

    @Override
    int colorAt(float x, float y) {
        return along(stops, x / getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, stops, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        super.onDraw(canvas);
    }
}
