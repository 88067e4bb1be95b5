/*
 * Holds the data for one light device and is persisted through LitePal, since it extends
 * LitePalSupport. It stores the name, MAC, item type, OadInfo string, signal value, connection,
 * on/off and reconnect flags, devUserNmae, two TimeData values and a list of DiyItem presets.
 * Every member besides the constructor is a plain getter or setter with no checks.
 */
package com.fenvara.homepluslight.tools;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class DeviceItem extends LitePalSupport {

    private String deviceName="";
    private String deviceMac="";
    private int myitemType=0;
    private String OadInfo="";
    private int devicerssi =0;
    private boolean isOadDevice=false;
    private boolean isConnect =false;
    private String devUserNmae = "";
    /**
     * Starts true, so a new device counts as on until set otherwise.
     */
    private boolean onOff = true;
    private boolean reconnect = false;

    /**
     * guanData and kaiData both begin as TimeData(false,0,0,0) from the constructor; their setters
     * store the given object itself.
     */
    private TimeData guanData;
    private TimeData kaiData;

    /**
     * Public and also returned by getDiyList, so every caller works on this same list; setDiyList
     * swaps the reference rather than copying.
     */
    public List<DiyItem> diyList;

    /**
     * The only constructor; fields not passed in keep their declared defaults.
     */
    public DeviceItem(int myitemType, String deviceMac, String deviceName) {
        this.myitemType = myitemType;
        this.deviceMac = deviceMac;
        this.deviceName=deviceName;
        guanData = new TimeData(false,0,0,0);
        kaiData = new TimeData(false,0,0,0);
        diyList = new ArrayList<>();
    }

    public List<DiyItem> getDiyList() {
        return diyList;
    }

    public void setDiyList(List<DiyItem> diyList) {
        this.diyList = diyList;
    }

    public void setKaiData(TimeData kaiData) {
        this.kaiData = kaiData;
    }

    public void setGuanData(TimeData guanData) {
        this.guanData = guanData;
    }

    public TimeData getKaiData() {
        return kaiData;
    }

    public TimeData getGuanData() {
        return guanData;
    }
    public boolean isOadDevice() {
        return isOadDevice;
    }
    public boolean isOnOff() {
        return onOff;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getMyitemType() {
        return myitemType;
    }

    public String getOadInfo() {
        return OadInfo;
    }
    public boolean isConnect() {
        return isConnect;
    }
    public int getDevicerssi() {
        return devicerssi;
    }
    public String getDevUserNmae() {
        return devUserNmae;
    }
    public boolean isReconnect() {
        return reconnect;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setMyitemType(int myitemType) {
        this.myitemType = myitemType;
    }

    public void setOadInfo(String oadInfo) {
        OadInfo = oadInfo;
    }

    public void setOadDevice(boolean oadDevice) {
        isOadDevice = oadDevice;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }
    public void setDevicerssi(int devicerssi) {
        this.devicerssi = devicerssi;
    }
    public void setDevUserNmae(String devUserNmae) {
        this.devUserNmae = devUserNmae;
    }
    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }
    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

}
