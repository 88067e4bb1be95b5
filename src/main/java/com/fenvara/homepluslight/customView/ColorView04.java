package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

/**
 * Colour wheel centred in the view, radius half the shorter side. Hue by angle, clockwise from
 * the right (3 o'clock red, 5 o'clock yellow, 7 green, 9 cyan, 11 blue, 1 magenta); saturation by
 * distance, white at the centre and full colour at the rim and beyond.
 */
public class ColorView04 extends ColorViewBase {

    public ColorView04(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // y grows downwards, so the angle grows clockwise on screen, as SweepGradient draws.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        return mix(Color.WHITE, along(HUES, (float) (angle / 360)), clamp((float) Math.hypot(dx, dy) / radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        canvas.drawCircle(cx, cy, radius, mPaint);
        // White from opaque at the centre to clear at the rim: the same blend colorAt computes.
        mPaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, mPaint);
        super.onDraw(canvas);
    }
}
