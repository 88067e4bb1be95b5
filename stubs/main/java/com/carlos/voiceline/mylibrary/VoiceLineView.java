// Stand-in for the VoiceLineView (carlos) library: a small working replacement written from the app's calls.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave line across the view. Each setVolume(level) stores the level (0..100 fills the height;
 * more is drawn as 100), shifts the wave's phase and redraws; the wave tapers to the ends.
 */
public class VoiceLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF4FC3F7);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        phase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float centerY = getHeight() / 2f;
        float amplitude = Math.min(Math.max(volume, 0), 100) / 100f * (centerY - 2);
        path.reset();
        path.moveTo(0, centerY);
        for (int x = 4; x <= w; x += 4) {
            double t = (double) x / w;
            path.lineTo(x, centerY + (float) (amplitude * Math.sin(Math.PI * t) * Math.sin(4 * Math.PI * t + phase)));
        }
        canvas.drawPath(path, paint);
    }
}
