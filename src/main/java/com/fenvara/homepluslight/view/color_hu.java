/*
 * Custom view that draws a thick coloured stroke with a check-mark image centred along its top
 * edge. The check state, shape mode and colour come from XML attributes and can be changed through
 * setters, each of which triggers a redraw. A click toggles the check state. The mode controls
 * both the size set in onMeasure and the shape drawn in onDraw: mode 1 is a square with a
 * horizontal band, while modes 2 and 3 are twice as tall and draw a half-circle with straight runs
 * in opposite directions.
 */
package com.fenvara.homepluslight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvara.homepluslight.R;

public class color_hu extends View implements View.OnClickListener {


    private int color_hu_color;


    private int color_hu_mode;

    public void setColor_hu_chek(boolean color_hu_chek) {
        this.color_hu_chek = color_hu_chek;
        invalidate();
    }

    private boolean color_hu_chek = false;



    public void setColor_hu_mode(int color_hu_mode) {
        this.color_hu_mode = color_hu_mode;
        invalidate();
    }

    public void setColor_hu_color(int color_hu_color) {
        this.color_hu_color = color_hu_color;
        invalidate();
    }

    public color_hu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // The attributes are read by index within the color_hu styleable. Index 0 is the check
        // flag (default true), index 1 the colour (default opaque white), and index 2 the mode
        // (default 1).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.color_hu);

        color_hu_chek=a.getBoolean(0,true);
        color_hu_mode=a.getInt(2,1);
        color_hu_color=a.getColor(1,0xffffffff);
        a.recycle();


    }

    public boolean isColor_hu_chek() {
        return color_hu_chek;
    }

    public int getColor_hu_mode() {
        return color_hu_mode;
    }

    public int getColor_hu_color() {
        return color_hu_color;
    }


    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mRect = new Rect();


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both branches ignore the height spec and derive height from the width. Mode 1 is square.
        // Other modes are twice as tall: a 200 px width gives 400 px height.
        if(color_hu_mode==1)
        {
           int chooseSize= MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(chooseSize,MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(chooseSize,MeasureSpec.EXACTLY));
        }else {
            int chooseSize= MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(chooseSize,MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(chooseSize*2,MeasureSpec.EXACTLY));
        }
    }

    /**
     * EXACTLY returns the spec size, AT_MOST returns the smaller of 40 and the spec size, and
     * UNSPECIFIED keeps 40.
     */
    private int measure(int measureSpec) {
        int result = 40;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        mPaint.setStrokeWidth(30);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color_hu_color);
        mPaint.setAntiAlias(true);
        int centerX = width / 2;
        int centerY = height / 2;


        // The radius is half the width. In modes 2 and 3 the view is twice as tall, so the circle
        // spans from a quarter to three quarters of the height.
        float rr = width / 2.0f;


          if(color_hu_mode==1)
          {
              // A zero-height rectangle stroked 30 px wide, placed at y = centerX. This equals the
              // vertical centre only because mode 1 is measured square.
              canvas.drawRect(0, centerX, width, centerX, mPaint);
          }else  if(color_hu_mode==2)
          {
              // Worked example with width 200 (height 400): centerY is 200 and rr is 100. The
              // circle is centred at (70, 200), the lines run along y = 100 and y = 300 from x = 0
              // to 70, and the 180° arc starting at 270° bulges right to x = 170.
              RectF rectF=new RectF(centerX-30-rr,centerY-rr,centerX-30+rr,centerY+rr);
              canvas.drawRect(0,centerY-rr,centerX-30,centerY-rr,mPaint);
              canvas.drawArc(rectF,270,180,false,mPaint);
              canvas.drawRect(0,centerY+rr,centerX-30,centerY+rr,mPaint);


            }
          else  if(color_hu_mode==3)
          {
              // Mirror of mode 2: the circle centre moves 30 px right of centre, the arc covers
              // 90° to 270° (the left half), and the lines run rightward to the full width.
              RectF rectF=new RectF(centerX+30-rr,centerY-rr,centerX+30+rr,centerY+rr);
              canvas.drawRect(centerX+30,centerY-rr,width,centerY-rr,mPaint);
              canvas.drawArc(rectF,90,180,false,mPaint);
              canvas.drawRect(centerX+30,centerY+rr,width,centerY+rr,mPaint);
          }
        Bitmap bittop;
          if(color_hu_chek)
          {
              // The bitmap is decoded from resources on every draw. With any mode other than 1–3
              // only this image is drawn.
              bittop = BitmapFactory.decodeResource(getResources(), R.mipmap.duiy);
          }
          else bittop=BitmapFactory.decodeResource(getResources(),R.mipmap.duin);
        canvas.drawBitmap(bittop, centerX - bittop.getWidth() / 2, 0, null);

    }

    @Override
    public void onClick(View view) {
        color_hu_chek=!color_hu_chek;
        invalidate();
    }
}
