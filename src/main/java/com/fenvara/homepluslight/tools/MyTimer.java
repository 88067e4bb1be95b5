/*
 * Keeps a start timer and an end timer (hour, minute and on flag) both in static fields and in the
 * private SharedPreferences file "data", so other code can read the statics directly. initTimer
 * fills the statics from storage and should run before they are read. Each setter writes storage
 * and updates the statics together.
 */
package com.fenvara.homepluslight.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvara.homepluslight.application.MyApplication;

public class MyTimer {
    public static int endHour;
    public static int endMin;
    public static int startHour;
    public static int startmin;
    public static boolean isStartTimerOn;
    public static boolean isEndTimerOn;

    //设置开始
    public static void setStarTimer(int h, int min, boolean isOn) {
        SharedPreferences.Editor sh = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sh.putInt("startHour", h);
        sh.putInt("startMin", min);
        sh.putBoolean("isStartOn", isOn);
        MyTimer.startHour = h;
        MyTimer.startmin = min;
        MyTimer.isStartTimerOn = isOn;
        // apply writes to disk in the background, but the static fields are already updated, so
        // readers in this process see the new values at once.
        sh.apply();
    }


    public static void setEndTimer(int h, int min, boolean isOn) {
        if(MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)==null){return;}
        SharedPreferences.Editor sh = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sh.putInt("endHour", h);
        sh.putInt("endMin", min);
        sh.putBoolean("isEndOn", isOn);
        MyTimer.endHour = h;
        MyTimer.endMin = min;
        MyTimer.isEndTimerOn = isOn;
        sh.apply();
    }

    public static void initTimer() {
        if(MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)==null){return;}
        SharedPreferences data = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Keys that were never saved give 0 for the times and false for the flags.
        MyTimer.startHour = data.getInt("startHour", 0);
        MyTimer.startmin = data.getInt("startMin", 0);
        MyTimer.isStartTimerOn = data.getBoolean("isStartOn", false);
        MyTimer.endHour = data.getInt("endHour", 0);
        MyTimer.endMin = data.getInt("endMin", 0);
        MyTimer.isEndTimerOn = data.getBoolean("isEndOn", false);
    }

}
