/*
 * Checks the selected device's firmware against a remote JSON manifest and, if a newer version
 * exists, downloads the image and streams it to the device over BLE. onCreate starts two things at
 * once: the manifest fetch and the notification setup. The device reports its current version in a
 * notification, and whichever side finishes later decides, through the handler, whether the
 * upgrade UI appears. Message 0x115 shows that UI and chains to 0x114, which downloads the image
 * into mFileBuffer. Tapping upgrade then posts 0x112, which writes a 16-byte header and, if that
 * write succeeds, sends the rest as numbered packets.
 */
package com.fenvara.homepluslight.activity;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.tools.DeviceItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device is taken from the application's shared device list at index ui. Every BLE call
 * re-reads that entry's MAC rather than keeping a copy.
 */
public class OadActivity1 extends Activity implements View.OnClickListener {
    private String binname = "";
    private DeviceItem deviceItem;
    private static String TAG = "oadBle";
    private ProgressBar progressBar2;
    private Button update_btn;
    private int oadposition = 0;
    private boolean oadbiging = false;

    private ArrayList<String> filebin;
    /**
     * GATT service that holds both the command and the data characteristics used by every read,
     * write and notify in this class.
     */
    private static final String SERVICE_UUID = "F000FFC0-0451-4000-B000-000000000000";

    private static final String CMD_UUID = "F000FFC2-0451-4000-B000-000000000000"; // write cmd(oad命令)

    private static final String DATA_UUID = "F000FFC1-0451-4000-B000-000000000000"; // write(升级包数据，写大量数据)
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902), which holds the notify and
     * indicate enable bits for DATA_UUID.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private String[] rs;
    String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            //设置颜色
            window.setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_oad);
        filebin=new ArrayList<String>();
        progressBar2 =findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        findViewById(R.id.back_btn).setOnClickListener(this);
        update_btn=findViewById(R.id.update_btn);
        update_btn.setOnClickListener(this);
        deviceItem = MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui);
        TextView name = findViewById(R.id.oadDevName);
        name.setText(deviceItem.getDeviceName());
        update_true=findViewById(R.id.update_true);
        updata_tisi1=findViewById(R.id.updata_tisi1);
        updata_info=findViewById(R.id.updata_info);
        updata_tisi2=findViewById(R.id.updata_tisi2);
        updata_tisixx=findViewById(R.id.updata_tisixx);
        uiUp(false);
        // The manifest URL comes from preferences and falls back to a built-in address when the
        // key is absent.
        loadJson(getSharedPreferences("data", MODE_PRIVATE).getString("upgradeUrl", "https://firmware.example/u_file/fileUpload/2020-12/08/upgrade.json"));
        setNotification();
        //连接状态监听
        MyApplication.getInstance().bluetoothClient.registerConnectStatusListener(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),mBleConnectStatusListener);
    }

    /**
     * Firmware image. It stays null until getbin has read the whole response, and the upgrade
     * button checks it before starting.
     */
    byte[] mFileBuffer;
    /**
     * Byte count of mFileBuffer, written together with it. doInBackground derives the packet count
     * from this value.
     */
    int dataSize;
    /**
     * Background threads and BLE callbacks never touch views directly; they post what-codes here,
     * and this handler makes every view change.
     */
    Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {

            // 0x110 is posted after the last packet is queued, and nothing is done with it here.
            if (msg.what == 0x110) {
                //升级结束
            }else if(msg.what == 0x111){
                // 0x111 arrives 2 s after a reconnect and re-enables notifications, which also
                // re-requests the version.
                setNotification();
            }else if(msg.what == 0x112)
            {

                loadFile();

                Log.i(TAG,"开始升级");
            }else if(msg.what == 0x113)
            {
                // Every acknowledged packet lands here. Clearing isUP means later taps on the
                // upgrade button do nothing once the transfer is running.
                Log.i(TAG,"更新进度条");
                update_btn.setText(getString(R.string.UpgradeSw));
                update_btn.setBackgroundResource(R.drawable.round_theme3);
                isUP=false;
                // arg1 is the 0–100 percentage computed in doInBackground.
                progressBar2.setProgress(msg.arg1);
            }else if(msg.what == 0x114)
            {
                Log.i(TAG,"获取文件");
                getbin(ulrUpdata);
            }else if(msg.what == 0x115)
            {
                Log.i(TAG,"更新UI");
                // A newer version was found, so the new-version layout is shown and the download
                // starts straight away through 0x114.
                uiUp(true);
                Message msgss = Message.obtain();
                msgss.what =0x114;
                handler.sendMessage(msgss);
            }else if(msg.what == 0x116)
            {
                Log.i(TAG,"更新UI");
                uiUp(false);
            }

        }
    };
    private TextView update_true;
    private TextView updata_tisi1;
    private TextView updata_tisi2;
    private TextView updata_tisixx;
    private TextView updata_info;
    /**
     * Version from the manifest for this device. It is 0 until loadJson parses a matching entry.
     */
    private int sw_ver=0;
    /**
     * Version the device reported as the first byte of a notification. It is 0 until a
     * notification arrives, so if loadJson finishes first, any positive sw_ver counts as newer.
     */
    private int qiansw_ver=0;
    /**
     * Release notes from matching manifest entries. The list is only appended to, so a second
     * matching entry adds its lines after the first.
     */
    private List<String> infoUp=new ArrayList<>();
    /**
     * Image URL taken from the bin_scr field of the last matching manifest entry.
     */
    private String ulrUpdata="";
    /**
     * Gate for the upgrade button. It is true only after uiUp(true), and it is cleared by
     * uiUp(false) or by the first progress update.
     */
    private boolean isUP = false;
/**
 * Switches between the new-version layout and the up-to-date layout. With isUps true, the heading
 * shows both versions: qiansw_ver 3 and sw_ver 5 give V1.0.3 and V1.0.5. The notes are joined with
 * a blank line after each one.
 */
private void uiUp(boolean isUps)
{   String text="";
    if(isUps) {
        update_true.setText(getString(R.string.DetectedNewVersion));
        update_true.setTextColor(Color.RED);
        updata_tisi1.setText(getString(R.string.NewVerInfo)+"V1.0."+qiansw_ver+getString(R.string.NewVerInfo1)+"V1.0."+sw_ver);
        updata_tisixx.setText(getString(R.string.NewVerInfo2));
        for(int i=0;i<infoUp.size();i++)
        {
            text=text+infoUp.get(i)+"\n\n";
        }
        Log.i(TAG,"txt:"+text);
        updata_info.setText(text);
        updata_tisi2.setText(getString(R.string.UpDataInfo2));
        isUP = isUps;
        update_btn.setText(getString(R.string.Upgrade));
        update_btn.setBackgroundResource(R.drawable.round_theme2);
    }else {
        update_true.setText(getString(R.string.NewVer));
        update_true.setTextColor(Color.GREEN);
        updata_tisi1.setText("");
        updata_tisi2.setText("");
        updata_tisixx.setText("");
        updata_info.setText("");
        isUP = isUps;
        update_btn.setText(getString(R.string.Upgrade));
        update_btn.setBackgroundResource(R.drawable.round_theme3);
    }
}
    /**
     * Fetches the manifest on a new thread with 15 s connect and read timeouts. A non-200 response
     * or any exception changes no state and is only logged.
     */
    private void loadJson(String filepath)
    {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(filepath);
                    Log.i(TAG, "获取网络文件:" + filepath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoInput(true);
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        //定义BufferedReader输入流来读取URL的响应
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        // Lines are joined without separators. JSON still parses because newlines
                        // between tokens are only whitespace.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        try {
                            JSONObject json = new JSONObject(sb.toString());
                            // The updata value is turned into text and parsed again as an array,
                            // so it may be either a JSON array or a string that holds one.
                            String updata=json.get("updata").toString();
                            JSONArray entries = new JSONArray(updata);
                            for (int i=0;i<entries.length();i++) {
                                JSONObject entry=(JSONObject)entries.get(i);
                                String typr=entry.getString("dev_typr");
                                // This is a substring match: an entry applies when its dev_typr
                                // contains the device name. Several entries can match, and the
                                // last one sets sw_ver and the download URL.
                                if(typr.contains(deviceItem.getDeviceName())) {
                                    sw_ver = entry.getInt("sw_ver");
                                    JSONArray infoArray = entry.getJSONArray("ota_info");
                                    ulrUpdata = entry.getString("bin_scr");
                                    for (int j = 0; j < infoArray.length(); j++) {
                                        String infos = infoArray.get(j).toString();
                                        infoUp.add(infos);
                                        Log.i(TAG, "ota_info---" + infos);
                                    }
                                    // A message is posted only when the manifest version is newer.
                                    // Otherwise the UI stays as the notification path set it.
                                    if (qiansw_ver < sw_ver) {
                                        Message msg = Message.obtain();
                                        msg.what =0x115;
                                        handler.sendMessage(msg);
                                        Log.i(TAG, "sw_ver---" + sw_ver);
                                    }
                                }
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    Log.i(TAG, "获取网络文件:" + sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Writes one packet to the data characteristic. The write is asynchronous, so the returned
     * true says nothing about the outcome; only a successful callback sets oadbiging.
     */
    private boolean sendbbyte(byte[] messg)
    {
        boolean writeFlag = true;
        MyApplication.getInstance().bluetoothClient.write(
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),
                UUID.fromString(SERVICE_UUID),
                UUID.fromString(DATA_UUID),
                messg, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code == REQUEST_SUCCESS) {
                           oadbiging = true;
                        }
                    }
                });
        return writeFlag;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                // Before closing, this device's status events are handed back to the
                // application-wide listener, so reconnect handling stops targeting this finished
                // activity.
                mBleConnectStatusListener=null;
                MyApplication.getInstance().bluetoothClient.registerConnectStatusListener(deviceItem.getDeviceMac(),mBleConnectStatusListener);
                MyApplication.getInstance().bluetoothClient.registerConnectStatusListener(deviceItem.getDeviceMac(),MyApplication.getInstance().mBleConnectStatusListener);
                finish();
                break;
            case R.id.update_btn:
                Log.i(TAG,"update_btn");
                // Requires both a newer version (isUP) and a fully downloaded image. Otherwise the
                // tap is only logged.
                if(isUP && mFileBuffer != null) {
                    Message msg = Message.obtain();
                    msg.what = 0x112;
                    handler.sendMessage(msg);
                }
                break;
        }
    }
    /**
     * Subscribes to the data characteristic and writes back to its CCCD the value just read from
     * it. It then sends 0x00 and, 300 ms later, 0x01 on the same characteristic. The device's
     * replies arrive in onNotify, which takes the first byte as the current version.
     */
    private void setNotification() {
        MyApplication.getInstance().bluetoothClient.notify(
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),
                UUID.fromString(SERVICE_UUID),
                UUID.fromString(DATA_UUID),
                new BleNotifyResponse() {
                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        // value[0] is a signed byte, so a reported version above 127 reads as
                        // negative here.
                        qiansw_ver=value[0];
                            // Re-decides the UI on every notification. For example, device 3
                            // against manifest 5 posts 0x115, which also starts the download; 5
                            // against 5 posts 0x116.
                            if(qiansw_ver<sw_ver) {
                                Message msg = Message.obtain();
                                msg.what =0x115;
                                handler.sendMessage(msg);
                            Log.i(TAG, "sw_ver---" + sw_ver);
                        }else
                            {
                                Message msg = Message.obtain();
                                msg.what =0x116;
                                handler.sendMessage(msg);
                            Log.i(TAG, "sw_ver---" + sw_ver);
                        }
                        String content = bytes2HexString(value);
                        Log.i(TAG,"notify:"+content);
                    }

                    @Override
                    public void onResponse(int code) {
                        if (code == REQUEST_SUCCESS) {
                            Log.i(TAG,"onResponse"+code);
                        }
                    }
                });
        // Reads the CCCD and writes the same bytes straight back, whatever result code the read
        // returned.
        MyApplication.getInstance().bluetoothClient.readDescriptor(
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),
                UUID.fromString(SERVICE_UUID),
                UUID.fromString(DATA_UUID),
                UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG), new BleReadResponse() {
                    @Override
                    public void onResponse(int code, byte[] data) {
                        MyApplication.getInstance().bluetoothClient.writeDescriptor(
                                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),
                                UUID.fromString(SERVICE_UUID),
                                UUID.fromString(DATA_UUID),
                                UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG),
                                data,
                                new BleWriteResponse() {
                                    @Override
                                    public void onResponse(int code) {
                                        Log.i(TAG,"onResponse222"+code);
                                    }
                                });
                    }
                });



        // Runs on its own thread so the 300 ms pause between the two writes does not block the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] messg = new byte[1];
                messg[0]=0x00;
                sendbbyte(messg);
                boolean success=false;
                Log.i(TAG,"success0"+success);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                messg[0]=0x01;
                sendbbyte(messg);
                Log.i(TAG,"success1"+success);
            }
        }).start();
    }



    /**
     * Downloads the image on a new thread with 15 s timeouts, buffering 1 KB reads in memory. A
     * non-200 code or an IOException leaves mFileBuffer as it was, so the upgrade button stays
     * inactive.
     */
    private void getbin(String pathUrl)
    {
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputStream is = null;
                try {
                    URL url = new URL(pathUrl);
                    Log.i(TAG,pathUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoInput(true);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int len;
                    int responseCode = conn.getResponseCode();
                    if(responseCode == 200){
                        is = conn.getInputStream();
                        // mFileBuffer is set only once the whole file is read; until then an upgrade is refused.
                        byte[] buffer =new byte[1024];
                        while((len = is.read(buffer)) != -1){
                            out.write(buffer, 0, len);
                        }
                        dataSize = out.size();
                        Log.i(TAG,"dataSize:"+dataSize);
                        mFileBuffer = out.toByteArray();
                    }else {
                        Log.i(TAG,"resonpseCode:"+responseCode);
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.i(TAG,"获取文件异常"+e);
                }
            }
        }.start();
    }

    /**
     * Reconnects with up to 3 connect retries and 3 service-discovery retries, with 30 s and 20 s
     * timeouts. This activity's listener is registered first so the next status change reaches it.
     */
    public void connectDevice(String mac) {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(30000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(20000)
                .build();
        MyApplication.getInstance().bluetoothClient.registerConnectStatusListener(mac, mBleConnectStatusListener);
        Log.e("蓝牙", "连接到设备");
        MyApplication.getInstance().bluetoothClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                Log.e("蓝牙" + "Code:" + code, "结果1:" + profile);
                // The connected flag here follows the result code only. STATUS_CONNECTED in the
                // listener is what triggers the notification setup.
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setConnect(code == REQUEST_SUCCESS);
            }
        });
    }

    // 连接状态变化：连上后重新开启通知，断开后重连
    private BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Events that arrive after finish() are ignored, so a closing activity neither
            // reconnects nor posts to its handler.
            if (!OadActivity1.this.isFinishing()) {
                Log.e("蓝牙", "添加设备-设备名" + mac + "连接" + status);
                if (status == STATUS_CONNECTED) {
                    Log.e("蓝牙", "添加设备-设备名" + mac + "连接成功");
                    //保存连接成功的设备
                    MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setConnect(true);
                    // Notification setup is deferred by 2 s through 0x111 rather than run inside
                    // this callback.
                    handler.sendEmptyMessageDelayed(0x111, 2000);
                } else if (status == STATUS_DISCONNECTED) {
                    MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setConnect(false);
                    // Any disconnect starts a new connect attempt straight away.
                    connectDevice(mac);
                }
            }
        }
    };
    /**
     * Starts the transfer by writing the image's first 16 bytes to the data characteristic. Only a
     * successful write continues into doInBackground. mFileBuffer must hold at least 16 bytes, or
     * arraycopy throws. The method always returns false.
     */
    private boolean loadFile() {

        byte[] packBuf = new byte[16];
        System.arraycopy(mFileBuffer, 0, packBuf, 0, 16);
        final String content = bytes2HexString(packBuf);
        Log.d(TAG, "发送数据1:"+content);
        MyApplication.getInstance().bluetoothClient.write(
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),
                UUID.fromString(SERVICE_UUID),
                UUID.fromString(DATA_UUID),
                packBuf, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code == REQUEST_SUCCESS) {
                            oadbiging = true;
                            Log.d(TAG,"发送数据1"+"REQUEST_SUCCESS:"+code);
                            doInBackground();
                        }
                    }
                });
        return false;
        }
    /**
     * Produces two uppercase hex digits per byte with no separators. Masking with 0xFF stops sign
     * extension, so (byte)0xFF gives FF rather than FFFFFFFF, and 0x0A is padded to 0A.
     */
    public String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase();
    }
    /**
     * Runs the packet loop on a new thread. It waits 200 ms after the header write and drops the
     * notification on the command characteristic. It then sends every 16-byte slice of the image
     * as an 18-byte packet with writeNoRsp.
     */
    private void doInBackground()
    {
        new Thread(){
            public void run() {


                super.run();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"unnotifyxxxxxxxxxxxxxxxxx");
        MyApplication.getInstance().bluetoothClient.unnotify(
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),
                UUID.fromString(SERVICE_UUID),
                UUID.fromString(CMD_UUID), new BleUnnotifyResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code == REQUEST_SUCCESS) {
                            Log.d(TAG,"分的包数REQUEST_SUCCESS");
                        }
                    }
                });
        // Ceiling division: a dataSize of 100 gives 6 full blocks plus a 4-byte remainder, so 7
        // packets.
        int lastBlockSize = dataSize % 16;
        int lastBlockNum = dataSize / 16;
        if (lastBlockSize != 0) {
            lastBlockNum++;
        }
        Log.d(TAG,"分的包数"+lastBlockNum);
                for (int b = 0; b < lastBlockNum; b++) {
            // 每包：2字节包序号(小端) + 16字节数据
            byte[] packBuf = new byte[18];
            // Block index, low byte first: b 300 (0x012C) becomes 2C 01. The two bytes hold
            // indices up to 65535.
            packBuf[0]=(byte) (b & 0xFF);
            packBuf[1]=(byte) ((b >> 8) & 0xFF);
            Log.d(TAG,"正在发包"+b+"/"+lastBlockNum);
            // The last block copies only the bytes that remain and leaves the rest of the packet
            // zero. With 100 bytes, b 6 copies 4 bytes and pads 12 zeros.
            System.arraycopy(mFileBuffer, 16*b, packBuf, 2, Math.min(16, mFileBuffer.length - 16*b));

            final String content = bytes2HexString(packBuf);
            Log.d(TAG, "发送包内容"+content);

            final int finalI = b;
            final int finalLastBlockNum = lastBlockNum;
            // The 20 ms sleep after each call is the only pacing between packets in this loop.
            MyApplication.getInstance().bluetoothClient.writeNoRsp(
                    MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),
                    UUID.fromString(SERVICE_UUID),
                    UUID.fromString(CMD_UUID),
                    packBuf, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if (code == REQUEST_SUCCESS) {
                                Message msg = Message.obtain();
                                msg.what =0x113;
                                // Percentage of packets acknowledged: b 2 of 7 gives (3/7)*100,
                                // truncated to 42.
                                msg.arg1=(int) (((float ) (finalI +1)/ finalLastBlockNum)*100f);
                                handler.sendMessage(msg);
                            }
                        }
                    });
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Posted once every packet has been queued, not after all write callbacks have arrived.
        handler.sendEmptyMessage(0x110);
      }
    }.start();
    }
    private void showErr() {

    }
}
