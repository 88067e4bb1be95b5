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

    private static final int[] WHITES = {0xFFFFB464, Color.WHITE, 0xFFC8DCFF};

    public ColorView02(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int colorAt(float x, float y) {
        return along(WHITES, x / getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, WHITES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        super.onDraw(canvas);
    }
}
