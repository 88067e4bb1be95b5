package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Full colour field: hue runs left to right (red, yellow, green, cyan, blue, magenta, red), and
 * going down each hue fades to white, full colour at the top and white at the bottom.
 */
public class ColorView01 extends ColorViewBase {

    public ColorView01(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int colorAt(float x, float y) {
        // For example, the point a sixth across and half down is yellow blended half with white:
        // (255, 255, 128).
        return mix(along(HUES, x / getWidth()), Color.WHITE, clamp(y / getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mPaint);
        // White from clear at the top to opaque at the bottom: the same blend colorAt computes.
        mPaint.setShader(new LinearGradient(0, 0, 0, h, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mPaint);
        super.onDraw(canvas);
    }
}
