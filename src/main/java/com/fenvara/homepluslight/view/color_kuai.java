/*
 * Fills a square view with a single colour as a rounded rectangle, with the colour taken from XML
 * and changeable through a setter that redraws. Its size is forced to a square as wide as the
 * width spec. Drawing uses the paint's default fill style with a fixed 16 px corner radius,
 * independent of density.
 */
package com.fenvara.homepluslight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvara.homepluslight.R;

public class color_kuai extends View {



    private int color_hu_color;


    public void setColor_hu_color(int color_hu_color) {
        this.color_hu_color = color_hu_color;
        invalidate();
    }

    public int getColor_hu_color() {
        return color_hu_color;
    }

    public color_kuai(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.color_kuai);
        // Index 0 of the color_kuai styleable supplies the fill colour, defaulting to opaque
        // white.
        color_hu_color=a.getColor(0,0xffffffff);
        a.recycle();
    }



    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so a 120 px wide slot yields a 120 × 120 view.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(color_hu_color);
        RectF rectF=new RectF();
        rectF.set(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(rectF,16,16,mPaint);

    }

}
