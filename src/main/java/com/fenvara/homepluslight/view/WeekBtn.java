/*
 * Draws a day-of-week button whose content is inflated from week_btn_layout and clipped to rounded
 * corners. The two-argument constructor inflates the layout, sets up the paints and radius, finds
 * the container and label, and starts unselected. onLayout stores the view's bounds, which draw
 * then uses as the rounded mask. The selection and colour setters act only on the inflated
 * container and label.
 */
package com.fenvara.homepluslight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvara.homepluslight.R;

public class WeekBtn extends RelativeLayout {
    private final RectF roundRect = new RectF();
    /**
     * Corner radius in pixels. It starts as 40 and init multiplies it by screen density, so on a
     * density-3 screen it becomes 120 px.
     */
    private float rect_adius = 40;
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    TextView textView;
    RelativeLayout relativeLayout;

    public WeekBtn(Context context) {
        super(context);
    }

    public WeekBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.week_btn_layout, this);
        init();
        relativeLayout = findViewById(R.id.container);
        textView = findViewById(R.id.text_tip);
        setSelect(false);

    }

    public WeekBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the child pixels only where the white rounded shape in the layer below is
        // opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(0xFFFFFFFF);
        float density = getResources().getDisplayMetrics().density;
        // Runs once, from the inflating constructor. setCorner later replaces the value without
        // density scaling.
        rect_adius = rect_adius * density;
    }

    public void setCorner(float corner) {
        // The value is used as raw pixels, unlike the density-scaled default.
        this.rect_adius = corner;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        // draw uses this rect for both layers and the rounded shape. Until the first layout it is
        // empty.
        roundRect.set(0, 0, w, h);
    }

    // Clips the drawn content to a rounded rectangle
    @Override
    public void draw(Canvas canvas) {
        // The outer layer gets the opaque white rounded shape. The inner layer holds the children
        // and is merged onto it with SRC_IN when the first restore runs. The second restore then
        // puts the clipped result onto the screen canvas.
        canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(roundRect, rect_adius, rect_adius, zonePaint);
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    public void setSelect(boolean isSelect) {
        if (isSelect) {
            relativeLayout.setBackgroundColor(Color.rgb(0, 0, 255));
            textView.setTextColor(Color.WHITE);
        } else {
            relativeLayout.setBackgroundColor(Color.rgb(255, 255, 255));
            textView.setTextColor(Color.BLACK);
        }

    }
    /**
     * Only the value 1 counts as selected. Any other byte gives the unselected look, whose grey
     * background has alpha 66 of 255 and so is partly see-through.
     */
    public void setSelect(byte isSelect) {
        if (isSelect==1) {
            relativeLayout.setBackgroundColor(Color.rgb(0, 0, 255));
            textView.setTextColor(Color.WHITE);
        } else {
            relativeLayout.setBackgroundColor(Color.argb(66, 66, 66, 66));
            textView.setTextColor(Color.BLACK);
        }
    }

    public void setWeekString(String str) {
        textView.setText(str);
    }

    /**
     * Needs at least three entries, read as red, green and blue in that order. Each is expected in
     * 0–255.
     */
    public void setBackGroundColor(int[] colors) {


        relativeLayout.setBackgroundColor(Color.rgb(colors[0], colors[1], colors[2]));
        Log.d("颜色ss"+colors[0]+":"+colors[1],colors[2]+"2");
    }
}
