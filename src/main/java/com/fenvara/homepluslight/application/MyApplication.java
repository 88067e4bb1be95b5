/*
 * Holds app-wide BLE light state: one BluetoothClient, the in-memory device list the screens use,
 * and a copy saved as JSON in SharedPreferences. Connecting registers a shared status listener,
 * marks the device connected and reconnect-eligible, saves it, and subscribes to notifications
 * that are forwarded on EventBus. The listener reconnects a device that drops while still flagged
 * for reconnect. Commands are 20-byte frames written to one characteristic, and OAD data goes to a
 * second one. Devices are matched by MAC with String.contains, and every save reloads the stored
 * list before writing it back.
 */
package com.fenvara.homepluslight.application;

import android.app.Application;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.fenvara.homepluslight.activity.DevActivity;
import com.fenvara.homepluslight.eventbus.EventType;
import com.fenvara.homepluslight.eventbus.MessageEvent;
import com.fenvara.homepluslight.tools.DeviceItem;
import com.fenvara.homepluslight.tools.MyTimer;
import com.fenvara.homepluslight.ui.timer;
import com.fenvara.homepluslight.ui2.music1;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application object is created.
     */
    private static MyApplication myApplication;
    /**
     * Refreshed by the status listener on each connect event, so it must be assigned before any
     * device connects.
     */
    public  DevActivity.DevAdapter adapter;
    public boolean switchIsOn = true;

    public static MyApplication getInstance() {
        return myApplication;
    }
    /**
     * Live devices shown in the UI; the connect flag here is what every write method checks.
     */
    public List<DeviceItem> userDeviceList = new ArrayList<DeviceItem>();
    /**
     * Mirror of the saved JSON list; litePalIsContainDevice overwrites it from preferences
     * whenever stored data exists.
     */
    public List<DeviceItem> mySaveList = new ArrayList<DeviceItem>();

    /**
     * Index into userDeviceList of the device that writeByteToLight targets; it must be in range
     * when that method runs.
     */
    public int ui = 0;
    public int mainItme = 0;
    public boolean oad = false;

    public int mickSleep = 20;
    public music1 musicFragment = null;
    public int addDiy = 0;

    public BluetoothClient bluetoothClient;
    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        // Created once here; every BLE call in this class goes through this client.
        if (bluetoothClient == null) {
            bluetoothClient = new BluetoothClient(this);
        }
        MyTimer.initTimer();

        if(!bluetoothClient.isBluetoothOpened()) {
            bluetoothClient.openBluetooth();
        }
    }

    /**
     * Returns the last saved index whose MAC contains mac, or -1. As a side effect it replaces
     * mySaveList with the stored list when preferences hold data; with no stored data the
     * in-memory list is kept as it is. Example: stored MACs A and B with mac B gives 1.
     */
    public int litePalIsContainDevice(String mac) {
        int deviceIndex = -1;
        // 局部数据存储
        SharedPreferences prefs = getSharedPreferences("DEV_LIST", MODE_PRIVATE);
        String databaseString = prefs.getString("LIST_DATA","");
        if(!(databaseString.equals(""))){
            mySaveList = new Gson().fromJson(databaseString,new TypeToken<List<DeviceItem>>(){}.getType());
            for (int i = 0; i < mySaveList.size(); i++) {
                if (mySaveList.get(i).getDeviceMac().contains(mac)) {
                    deviceIndex = i;
                }
            }
        }
        return deviceIndex;
    }

    /**
     * Same lookup as litePalIsContainDevice, but it also copies each matching saved record into
     * userDeviceList while keeping the live device's name. It then calls connectDevice for records
     * flagged for reconnect, so it restores auto-connect for known devices.
     */
    public int litePalIsContainDevicex(String mac) {
        int deviceIndex = -1;
        // 局部数据存储
        SharedPreferences prefs = getSharedPreferences("DEV_LIST", MODE_PRIVATE);
        String databaseString = prefs.getString("LIST_DATA","");
        if(!(databaseString.equals(""))){
            mySaveList = new Gson().fromJson(databaseString,new TypeToken<List<DeviceItem>>(){}.getType());
            for (int i = 0; i < mySaveList.size(); i++) {
                if (mySaveList.get(i).getDeviceMac().contains(mac)) {
                    deviceIndex = i;
                    for(int j = 0; j < userDeviceList.size();j++) {
                        if(userDeviceList.get(j).getDeviceMac().contains(mac)) {
                            mySaveList.get(i).setDeviceName(userDeviceList.get(j).getDeviceName());
                            userDeviceList.set(j, mySaveList.get(i));
                            if(userDeviceList.get(j).isReconnect()) {
                                connectDevice(mac);
                            }
                        }
                    }

                }
            }
        }

        return deviceIndex;
    }

    public void setTime(String mac) {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day ranges from 0 for Sunday to
        // 6 for Saturday. Command 160 is sent as the byte 0xA0.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        SetTimeToBLE(mac, 160, day, hour, min, second);
    }

    /**
     * Only registers the status listener; unlike connectDevice it starts no connection.
     */
    public void connectDeviceList(String mac) {
        bluetoothClient.registerConnectStatusListener(mac, mBleConnectStatusListener);
    }

    // 连接device入口列表
    public void connectDevice(String deviceMac) {
        // Registering before connect lets the listener see the first status change; repeat calls
        // register the same listener again.
        bluetoothClient.registerConnectStatusListener(deviceMac, mBleConnectStatusListener);

        Log.e("", "");
         bluetoothClient.connect(deviceMac, options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    Log.e(deviceMac+""+code,""+data);
                    // Only a successful connect updates flags; a failed one leaves the device
                    // state and saved data as they were.
                    if (code != REQUEST_SUCCESS) return;
                    for (int i = 0; i < userDeviceList.size(); i++) {
                        if (userDeviceList.get(i).getDeviceMac().contains(deviceMac)) {
                            userDeviceList.get(i).setConnect(true);
                            // Setting reconnect true makes the status listener reconnect this
                            // device if it later drops.
                            userDeviceList.get(i).setReconnect(true);
                            litePalDevChange(userDeviceList.get(i));
                        }
                    }
                    // Subscribes every connected device, not just this one, and forwards each
                    // notification as a Light_Timer_State event.
                    writenotifyToLight(new BleNotifyResponse() {
                        @Override
                        public void onNotify(UUID service, UUID character, byte[] value) {
                            EventBus.getDefault().post(new MessageEvent(EventType.Light_Timer_State, value));
                        }

                        @Override
                        public void onResponse(int code) {
                        }
                    });
                }
            });
    }

     /**
      * Built as a field initializer, so it is ready before onCreate; it allows up to 3 connect
      * retries with a 30 s timeout and 3 service-discovery retries with a 20 s timeout.
      */
     BleConnectOptions options = new BleConnectOptions.Builder()
                    .setConnectRetry(3)
                    .setConnectTimeout(30000)
                    .setServiceDiscoverRetry(3)
                    .setServiceDiscoverTimeout(20000)
                    .build();

    public void litePalDevChange(DeviceItem devItem) {
        // This lookup reloads mySaveList from preferences first, so the update lands on the latest
        // stored copy.
        int savedIndex = litePalIsContainDevice(devItem.getDeviceMac());
        if (savedIndex >= 0) {
            mySaveList.set(savedIndex, devItem);
            Log.e("", "");
        } else {
            mySaveList.add(devItem);
            Log.e("", "");
        }
        //　将数据存进手机
        // 局部数据存储
        SharedPreferences sp = getSharedPreferences("DEV_LIST",MODE_PRIVATE);
        //实例化Gson
        String json = new Gson().toJson(mySaveList);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LIST_DATA",json);
        // commit writes synchronously, so the data is on disk before later reads of DEV_LIST.
        editor.commit();
        Log.e("",""+json);
    }


    /**
     * Clearing reconnect before disconnecting stops the status listener's disconnected branch from
     * reconnecting the device. The cleared flags are saved first.
     */
    public void disconnectDeviceByMac(String mac){//断开某个设备
        for (int i = 0; i < userDeviceList.size(); i++) {
            if (userDeviceList.get(i).getDeviceMac().contains(mac)) {
                userDeviceList.get(i).setConnect(false);
                userDeviceList.get(i).setReconnect(false);
                litePalDevChange(userDeviceList.get(i));
            }
        }
        bluetoothClient.disconnect(mac);
    }

    /**
     * The device is removed only from userDeviceList; its saved record stays in preferences with
     * reconnect cleared.
     */
    public void deleteDeviceByMac(String mac){//删除并断开某个设备
        disconnectDeviceByMac(mac);
        for (int i = 0; i < userDeviceList.size(); i++) {
            if (userDeviceList.get(i).getDeviceMac().contains(mac)) {
                userDeviceList.remove(i);
            }
        }
        bluetoothClient.disconnect(mac);
    }

    public void deleteAllDeviceByMac(){//删除并断开所有设备
        // deleteDeviceByMac shrinks the list, so always take the first entry
        while (!userDeviceList.isEmpty()) {
            // Each call matches at least entry 0, because a MAC contains itself, so the list
            // shrinks on every pass and the loop ends.
            deleteDeviceByMac(userDeviceList.get(0).getDeviceMac());
        }
    }

    /**
     * Shared by every registered device; it matches with mac.contains(itemMac), the reverse of the
     * direction used by the other methods.
     */
    public BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            Log.e("",""+mac+""+status);
            for (int i = 0; i < MyApplication.getInstance().userDeviceList.size(); i++) {
                if (mac.contains(userDeviceList.get(i).getDeviceMac())) {
                    if (status == STATUS_CONNECTED) {
                        //设备已连接
                        Log.e("",""+mac+"");
                        userDeviceList.get(i).setConnect(true);
                        MyApplication.getInstance().adapter.notifyDataSetChanged();
                    }else if (status == STATUS_DISCONNECTED) {
                        //设备已断开
                        Log.e("",""+mac+""+userDeviceList.get(i).isReconnect());
                        userDeviceList.get(i).setConnect(false);
                        if (userDeviceList.get(i).isReconnect()){
                            Log.e("","");
                            // Reconnect goes through connectDevice, which registers this listener
                            // again and, on success, saves and resubscribes.
                            connectDevice(mac);
                        }
                    }
                }
            }

        }
    };

    public void writeByteToLight(byte[] byteArray) {
        for (int i = 0; i < userDeviceList.size(); i++) {
            DeviceItem deviceItem = userDeviceList.get(i);
            // The target MAC is taken from entry ui, and every connected entry whose MAC contains
            // it receives the frame.
            if (deviceItem.getDeviceMac().contains(getInstance().userDeviceList.get(getInstance().ui).getDeviceMac())) {
                if (deviceItem.isConnect()) {
                    bluetoothClient.write(deviceItem.getDeviceMac(), UUID.fromString(serviceUUIDC0), UUID.fromString(characterUUIDC1),
                                 byteArray, new BleWriteResponse() {
                                    @Override
                                    public void onResponse(int code) {
                                        if (code == REQUEST_SUCCESS) {
                                            Log.e("","");
                                            //发送数据成功
                                        }
                                    }
                                }
                    );
                }
            }
        }
    }

    /**
     * Writes to the given mac once per matching connected entry, so duplicate entries cause
     * duplicate writes.
     */
    public void writeByteToMacLight(String mac,byte[] byteArray) {
            for (int i = 0; i < userDeviceList.size(); i++) {
                DeviceItem deviceItem = userDeviceList.get(i);
                if (deviceItem.getDeviceMac().contains(mac)) {
                    if (deviceItem.isConnect()) {
                        bluetoothClient.write(mac, UUID.fromString(serviceUUIDC0), UUID.fromString(characterUUIDC1),
                                byteArray, new BleWriteResponse() {
                                    @Override
                                    public void onResponse(int code) {
                                        if (code == REQUEST_SUCCESS) {
                                            Log.e("","");
                                            //发送数据成功
                                        }
                                    }
                                }
                        );
                    }
                }
            }
    }

    public void setRGBToAllLight(int r, int g, int b){
        // Applies a 2.7 power curve to each channel. For example, r=128 gives (128/255)^2.7 ≈
        // 0.156, then ×255 ≈ 39.7, which rounds to 40; 255 stays 255 and 0 stays 0.
        double fr = Math.pow(r / 255.0, 2.7);
        double fg = Math.pow(g / 255.0, 2.7);
        double fb = Math.pow(b / 255.0, 2.7);

        // Math.min caps each channel at 255 before the cast; the cast to byte keeps the low 8
        // bits, so 255 becomes 0xff.
        byte[] data = new byte[]{(byte)0xcd, 0x50, (byte)0x80, 0x60, 0x05,
                (byte)Math.min(255, Math.round(fr * 255)), (byte)Math.min(255, Math.round(fg * 255)), (byte)Math.min(255, Math.round(fb * 255)),
                0x00, (byte)0xff, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x12};

        // Despite the method name, the frame goes only to the device selected by ui through
        // writeByteToLight.
        getInstance().writeByteToLight(data);
    }


    /**
     * Returns false only when PackageManager reports the permission as denied, and logs which one.
     */
    public static boolean checkPermission(Context context, String permission) {
        int result = context.getPackageManager().checkPermission(permission,
                context.getPackageName());
        if (result == PackageManager.PERMISSION_DENIED) {
            Log.w("", "required permission not granted . permission = " + permission);
            return false;
        }
        return true;
    }

    public static byte[] intToByte4(int i) {
        return timer.intToByte4(i);
    }


    /**
     * Saves each matching device before sending; day, hour, min and second occupy bytes 8 to 11 of
     * the frame.
     */
    public void SetTimeToBLE(final String deviceMac, int command,int day,int hour,int min,int second){
        for (int i = 0; i < userDeviceList.size(); i++) {
            if (userDeviceList.get(i).getDeviceMac().contains(deviceMac)) {
                litePalDevChange(userDeviceList.get(i));
            }
        }

        byte[] data = new byte[]{(byte)0xcd, (byte)command, 0x00, 0x00,
                0x04, 0x00, 0x00, 0x00, (byte)day,(byte)hour,(byte)min,(byte)second,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x12};

        getInstance().writeByteToMacLight(deviceMac,data);

    }



    public void SetAlarmToBLE(final boolean isStart) {//开灯/关灯
        // 获取日历对象的实例
        Calendar calendar = Calendar.getInstance();

        // 设置默认时区
        calendar.setTimeZone(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//小时
        int minute = calendar.get(Calendar.MINUTE);//分钟
        int second = calendar.get(Calendar.SECOND);



        System.out.println(year);//打印当前年份
        System.out.println(month);//打印当前月份
        System.out.println(day);//打印当前月份中的天
        System.out.println(weekday);//打印当前星期中的第几天，注意星期一至星期日依次为2,3,4,5,6,7,1
        System.out.println(hour);//打印当前小时数
        System.out.println(minute);//打印当前分钟数


        String defaultDisplayName = TimeZone.getDefault().getDisplayName();
        Log.e("",defaultDisplayName);
        Log.e("",""+hour);
        Log.e("",""+minute);
        Log.e("",""+second);

        // 得到当前时刻的秒数
        int nowTime = hour * 60 * 60 + minute * 60 + second;
        int startTime = 0;
        if (isStart) {
            startTime = MyTimer.startHour * 60 * 60 + MyTimer.startmin * 60;
        } else {
            startTime = MyTimer.endHour * 60 * 60 + MyTimer.endMin * 60;
        }
        int setTime;
        // If the target time has already passed today, it rolls to tomorrow. Example: now 23:00:00
        // is 82800 and start 07:00 is 25200, so 86400 − 82800 + 25200 = 28800 (8 h). An equal time
        // gives 0.
        if (startTime < nowTime) {
            setTime = 24 * 60 * 60 - nowTime + startTime;
        } else {
            setTime = startTime - nowTime;
        }
        Log.e("",setTime+"");
        Log.e("byte1",""+intToByte4(1)[0]);
        Log.e("byte2",""+intToByte4(1)[1]);
        Log.e("byte3",""+intToByte4(1)[2]);
        Log.e("byte4",""+intToByte4(1)[3]);
        // One of four frames is chosen by isStart and the matching MyTimer on-flag; only the two
        // set frames carry setTime.
        if (isStart) {
            if(MyTimer.isStartTimerOn) {
                Log.e("","开灯：设置时间");
                // setTime fills bytes 8 to 11 with the intToByte4 result in reverse element order,
                // 3, 2, 1, then 0.
                byte[] data = new byte[]{(byte)0xcd, 0x50, (byte)0x83, 0x00,
                        0x04, 0x00, 0x00, 0x00, intToByte4(setTime)[3],intToByte4(setTime)[2],intToByte4(setTime)[1],intToByte4(setTime)[0],
                        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, 0x00, 0x00, 0x00, 0x12};
                getInstance().writeByteToLight(data);
            }else {
                Log.e("","开灯：取消定时");
                byte[] data = new byte[]{(byte)0xcd, 0x50, (byte)0x84, 0x00,
                        0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x12};
                getInstance().writeByteToLight(data);
            }
        }else {
            if(MyTimer.isEndTimerOn){
                Log.e("","关灯：设置时间");
                byte[] data = new byte[]{(byte)0xcd, 0x50, (byte)0x81, 0x00,
                        0x04, 0x00, 0x00, 0x00, intToByte4(setTime)[3],intToByte4(setTime)[2],intToByte4(setTime)[1],intToByte4(setTime)[0],
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x12};
                getInstance().writeByteToLight(data);
            }else {
                Log.e("","关灯：取消时间");
                byte[] data = new byte[]{(byte)0xcd, 0x50, (byte)0x82, 0x00,
                        0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x12};
                getInstance().writeByteToLight(data);
            }
        }
    }

    /**
     * C1 carries command frames and notifications, C2 carries OAD data, and 2902 is the standard
     * client characteristic configuration descriptor.
     */
    String serviceUUIDC0 = "F000FFC0-0451-4000-B000-000000000000";
    String characterUUIDC1 = "F000FFC1-0451-4000-B000-000000000000";
    String characterUUIDC2 = "F000FFC2-0451-4000-B000-000000000000";
    String descriptorUUID2902 = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Subscribes to C1 on every connected device with the same response object, so all
     * notifications reach one handler.
     */
    public void writenotifyToLight(BleNotifyResponse mBleNotifyResponse) {
        for (int i = 0; i < userDeviceList.size(); i++) {
            DeviceItem deviceItem = userDeviceList.get(i);
            if (deviceItem.isConnect()) {
                bluetoothClient.notify(deviceItem.getDeviceMac(),
                        UUID.fromString(serviceUUIDC0),
                        UUID.fromString(characterUUIDC1),
                        mBleNotifyResponse
                );

            }
        }
    }

    /**
     * Writes ENABLE_NOTIFICATION_VALUE to the configuration descriptor of C1 on each connected
     * device.
     */
    public void writeDescriptoToLight() {
        for (int i = 0; i < userDeviceList.size(); i++) {
            DeviceItem deviceItem = userDeviceList.get(i);
            if (deviceItem.isConnect()) {
                bluetoothClient.writeDescriptor(deviceItem.getDeviceMac(),
                        UUID.fromString(serviceUUIDC0),
                        UUID.fromString(characterUUIDC1),
                        UUID.fromString(descriptorUUID2902),
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                        new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code == REQUEST_SUCCESS) {
                                    Log.e("","writeDescriptor ");
                                    //发送数据成功
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Same as writeDescriptoToLight but for the C2 characteristic, which carries the OAD data.
     */
    public void writeDescrip2toToLight() {
        for (int i = 0; i < userDeviceList.size(); i++) {
            DeviceItem deviceItem = userDeviceList.get(i);
            if (deviceItem.isConnect()) {
                bluetoothClient.writeDescriptor(deviceItem.getDeviceMac(),
                        UUID.fromString(serviceUUIDC0),
                        UUID.fromString(characterUUIDC2),
                        UUID.fromString(descriptorUUID2902),
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                        new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code == REQUEST_SUCCESS) {
                                    Log.e("","writeDescriptor ");
                                    //发送数据成功
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Writes the command to C1 on every connected device, with no filter for OAD-capable devices.
     */
    public void writeOadCmdToLight(byte[] byte_command) {
        for (int i = 0; i < userDeviceList.size(); i++) {
            DeviceItem deviceItem = userDeviceList.get(i);
            if (deviceItem.isConnect()) {
                bluetoothClient.write(deviceItem.getDeviceMac(),
                        UUID.fromString(serviceUUIDC0),
                        UUID.fromString(characterUUIDC1),
                        byte_command,
                        new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code == REQUEST_SUCCESS) {
                                    Log.e("","write OK ");
                                    //发送数据成功
                                }
                            }
                        }

                );
            }
        }
    }

    /**
     * Stops C2 notifications only on devices that are both connected and marked as OAD devices.
     */
    public void UnnotifyToLight() {
        for (int i = 0; i < userDeviceList.size(); i++) {
            DeviceItem deviceItem = userDeviceList.get(i);
            if (deviceItem.isConnect()) {
                if (deviceItem.isOadDevice()) {
                    //closes notify
                    bluetoothClient.unnotify(deviceItem.getDeviceMac(),
                            UUID.fromString(serviceUUIDC0),
                            UUID.fromString(characterUUIDC2),
                            new BleUnnotifyResponse() {
                                @Override
                                public void onResponse(int code) {
                                }
                            }


                    );
                }
            }
        }
    }

    /**
     * Uses writeNoRsp on C2 for connected OAD devices. The oad flag is set from each device's
     * callback, so with several devices the last callback to arrive decides its value.
     */
    public void writeOadByteToLight(byte[] byte_data) {
        for (int i = 0; i < userDeviceList.size(); i++) {
            DeviceItem deviceItem = userDeviceList.get(i);
            if (deviceItem.isConnect()) {
                if (deviceItem.isOadDevice()) {
                    //sends OAD data
                    bluetoothClient.writeNoRsp(deviceItem.getDeviceMac(),
                            UUID.fromString(serviceUUIDC0),
                            UUID.fromString(characterUUIDC2),
                            byte_data,
                            new BleWriteResponse() {
                                @Override
                                public void onResponse(int code) {
                                    if (code == REQUEST_SUCCESS) {
                                        Log.e("","");
                                        MyApplication.this.oad = true;
                                        //写oad数据成功
                                    } else {
                                        Log.e("","");
                                        MyApplication.this.oad = false;
                                    }

                                }
                            }

                    );
                }
            }
        }
    }



}
