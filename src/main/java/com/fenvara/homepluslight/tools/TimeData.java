/*
 * Holds one timer entry: an on/off flag, a week value, an hour and a minute, each with a plain
 * getter and setter.
 */
package com.fenvara.homepluslight.tools;

public class TimeData {
    private boolean  OnOff;
    /**
     * The only constructor assigns Week, so this starting value is always replaced.
     */
    private int      Week=65535;
    private int      Hour;
    private int      Minute;

    public boolean isOnOff() {
        return OnOff;
    }

    public int getWeek() {
        return Week;
    }

    public int getHour() {
        return Hour;
    }

    public int getMinute() {
        return Minute;
    }

    public void setOnOff(boolean onOff) {
        OnOff = onOff;
    }

    public void setWeek(int week) {
        Week = week;
    }

    public void setHour(int hour) {
        Hour = hour;
    }

    public void setMinute(int minute) {
        Minute = minute;
    }

    public TimeData(boolean onOff, int week, int hour, int minute) {
        OnOff = onOff;
        Week = week;
        Hour = hour;
        Minute = minute;
    }
}
