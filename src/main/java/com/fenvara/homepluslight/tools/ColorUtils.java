package com.fenvara.homepluslight.tools;

import android.graphics.Color;

public class ColorUtils {
    /**
     * 24 full colours round the hue circle, 15 degrees apart, starting at red.
     */
    public static final int[] COLOR_LIST24 = new int[24];

    static {
        for (int i = 0; i < 24; i++) {
            COLOR_LIST24[i] = Color.HSVToColor(new float[]{i * 15f, 1f, 1f});
        }
    }
}
