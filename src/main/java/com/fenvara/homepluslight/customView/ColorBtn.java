package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round colour swatch. The hook is a check mark in black or white, whichever reads on the colour.
 * Type 2 (the warm/cold slot) has an orange ring, type 3 (the black/white slot) a grey one.
 */
public class ColorBtn extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hook = new Path();
    private int color = Color.WHITE;
    private boolean showHook;
    private int btnType;

    public ColorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackGroundColor(int r, int g, int b) {
        color = Color.rgb(r, g, b);
        invalidate();
    }

    public void setBackGroundColor(int[] rgb) {
        setBackGroundColor(rgb[0], rgb[1], rgb[2]);
    }

    public void setShowHook(boolean showHook) {
        this.showHook = showHook;
        invalidate();
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float ring = r / 6;
        mPaint.setStyle(Paint.Style.FILL);
        if (btnType == 2 || btnType == 3) {
            mPaint.setColor(btnType == 2 ? 0xFFFF8A00 : 0xFF606060);
            canvas.drawCircle(cx, cy, r, mPaint);
        }
        mPaint.setColor(color);
        canvas.drawCircle(cx, cy, r - ring, mPaint);
        if (showHook) {
            // Black on light colours, white on dark ones (by perceived brightness).
            boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 150000;
            mPaint.setColor(light ? Color.BLACK : Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ring);
            hook.reset();
            hook.moveTo(cx - r / 2, cy);
            hook.lineTo(cx - r / 8, cy + r / 3);
            hook.lineTo(cx + r / 2, cy - r / 3);
            canvas.drawPath(hook, mPaint);
        }
    }
}
