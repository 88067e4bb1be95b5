package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Black to white, left to right: the grey level is the fraction across, so the middle gives
 * (128, 128, 128).
 */
public class ColorView03 extends ColorView02 {

    public ColorView03(Context context, AttributeSet attrs) {
        super(context, attrs, new int[]{Color.BLACK, Color.WHITE});
    }
}
