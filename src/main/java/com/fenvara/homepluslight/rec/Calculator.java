package com.fenvara.homepluslight.rec;

public class Calculator {
    public static float dbstart = 0;
    public static float dblast = 0;

    // Smooths the incoming level towards the new value by 20% per call
    public static void setDbCount(float value) {
        // Moves 20% of the way toward value: dblast 10 and value 20 give 12.
        float calcData = dblast + (value - dblast) * 0.2f;
        dblast = calcData;
        dbstart = calcData;
    }
}
