package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Black to white, left to right: the grey level is the fraction across, so the middle gives
 * (128, 128, 128).
 */
public class ColorView03 extends ColorViewBase {

    private static final int[] GREYS = {Color.BLACK, Color.WHITE};

    public ColorView03(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int colorAt(float x, float y) {
        return along(GREYS, x / getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, GREYS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        super.onDraw(canvas);
    }
}
