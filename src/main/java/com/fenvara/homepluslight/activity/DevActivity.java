/*
 * Shows the Bluetooth LE light strips held in the application-wide device list as a two-column
 * grid, finds new ones by scanning, and lets the user connect, switch, rename or delete them.
 * onCreate builds a DevAdapter over MyApplication's userDeviceList and stores it back in
 * MyApplication, so the search callback, the Bluetooth-off listener and the dialogs all change
 * that one list and refresh through that same adapter. Scanning runs once in onCreate and then
 * repeats through scanRunnable on a Handler; it pauses while MainActivity is open and stops in
 * onDestroy. Before Bluetooth is switched on, location services and location permissions are
 * checked, and the settings screen and permission prompts lead back to checkBleDevice.
 */
package com.fenvara.homepluslight.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.tools.DeviceItem;
import com.fenvara.homepluslight.view.RadarView;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Activity that owns the scan loop, the grid of devices and the confirm dialogs; the device data
 * itself lives in MyApplication, not here.
 */
public class DevActivity extends Activity {

    private GridView mGridView;
    private RadarView radarView;
    /**
     * When Bluetooth goes off, every entry is dropped from the shared list, connected ones
     * included, and the grid is redrawn empty; entries come back only when a later scan finds them
     * again.
     */
    BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {

        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            Log.e("", openOrClosed+"");
            if (!openOrClosed){
                MyApplication.getInstance().userDeviceList.clear();
                MyApplication.getInstance().adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * True while this grid is showing; set false just before MainActivity is opened with request
     * code 8 and back to true in onActivityResult, so the scan loop does not search while the
     * other screen is in use.
     */
    private boolean listInFront=true;
    /**
     * Phase flag for scanRunnable: true means the next tick may search, false means the next tick
     * only waits.
     */
    private boolean scanDue =true;
    /**
     * Created when the activity is constructed, so it posts to the main thread where the list and
     * adapter are touched.
     */
    final Handler mHandler = new Handler();
    /**
     * Two-phase loop: a tick with scanDue true and the list in front searches, clears scanDue and
     * comes back after 2000 ms; the next tick sets scanDue again and waits 8000 ms. First posted
     * 10 s after onCreate, it searches at 10 s, 20 s, 30 s and so on, so each 9 s search ends
     * before the next one starts.
     */
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (scanDue) {
                Log.e("Handler", "");
                if (!MyApplication.getInstance().bluetoothClient.isBluetoothOpened()) {
                    Log.e("Handler", "");
                }
                // With the list hidden, scanDue stays true and the loop keeps polling every 2000
                // ms, so the first tick after returning from MainActivity searches at once.
                if (listInFront) {
                    scanOnce();
                    scanDue = false;
                }
                mHandler.postDelayed(this, 2000);
            } else {
                scanDue = true;
                mHandler.postDelayed(this, 8000);
            }
            // Runs on every tick, whichever phase it is in, so changes made elsewhere to the
            // shared list reach the grid within a few seconds.
            MyApplication.getInstance().adapter.notifyDataSetChanged();
        }
    };
    /**
     * One Bluetooth LE search lasting 9000 ms, reused for every scanOnce call.
     */
    SearchRequest request = new SearchRequest.Builder()
            .searchBluetoothLeDevice(9000)
            .build();
    /**
     * Set by onSearchStarted and cleared by onSearchStopped and onSearchCanceled.
     */
    private boolean isScanning=false;
    /**
     * Callbacks of the search: each device found is added to the shared list unless it is already
     * there.
     */
    SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            Log.e("", "");
            isScanning=true;
        }

        // Devices with no name, an empty name or a name ending in "NULL" are ignored.
        @Override
        public void onDeviceFounded(SearchResult device) {

            // 设备蓝牙名称
            if(device.getName()!=null&&!device.getName().isEmpty()&&!device.getName().endsWith("NULL")){
                if (device.getName().contains("")) {
                    Log.e("dev", "" + device.getAddress());
                    // A device counts as listed when its address contains the MAC of any entry;
                    // the loop checks every entry and has no early exit.
                    boolean isListed = false;
                    for (int i = 0; i < MyApplication.getInstance().userDeviceList.size(); i++) {

                        if (device.getAddress().contains(MyApplication.getInstance().userDeviceList.get(i).getDeviceMac())) {
                            isListed = true;
                        }
                    }
                    if (isListed) {
                        Log.e("DevActivity", "" + device.getAddress());
                    }else {
                        Log.e("DevActivity", "" + device.getAddress());
                        // The model substring in the name picks the type that getView later uses
                        // for the background and icon; the branches are tested in order and the
                        // first match wins, and BS-RGB-5008 keeps type 0.
                        int type=0;
                       if( device.getName().contains("BS-RGB-5008")){

                       }else
                        if( device.getName().contains("BS-RGB-441")||device.getName().contains("BS-RGB-451")){
                            type=1;
                       }else if( device.getName().contains("BS-RGB-3501")||device.getName().contains("BS-RGB-3601")){
                            type=2;
                       }else if( device.getName().contains("")||device.getName().contains("")){
                            type=3;
                       }else if( device.getName().contains("BS-RGB-2412")||device.getName().contains("BS-RGB-2512")){
                            type=4;
                        }
                         else{

                        }
                        // A new entry starts switched on, named "LED strip", with the signal
                        // strength from the scan, and neither connected nor marked for reconnect,
                        // so the user must connect it from the grid.
                        DeviceItem deviceItem = new DeviceItem(type, device.getAddress(), device.getName());
                        deviceItem.setOnOff(true);
                        deviceItem.setDevUserNmae("LED strip");
                        deviceItem.setDevicerssi(device.rssi);
                        deviceItem.setReconnect(false);
                        deviceItem.setConnect(false);
                        // Added straight to the shared list, then its MAC goes to the
                        // application's litePalIsContainDevicex before the grid is refreshed.
                        MyApplication.getInstance().userDeviceList.add(deviceItem);
                        MyApplication.getInstance().litePalIsContainDevicex(deviceItem.getDeviceMac());
                        MyApplication.getInstance().adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onSearchStopped() {
            Log.e("", "");
            isScanning=false;
        }

        @Override
        public void onSearchCanceled() {
            Log.e("", "");
            isScanning=false;
        }
    };
    /**
     * Builds the grid, sets up the location and permission checks, and starts scanning; the
     * adapter must be in MyApplication before scanOnce runs, since search callbacks refresh the
     * grid through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour is only set on Android 6.0 and later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_device);
        radarView =  findViewById(R.id.content2);
        mGridView = findViewById(R.id.DevGridView);
        radarView.startRippleAnimation();

        // The adapter wraps the very list object held by MyApplication, so any change made to
        // userDeviceList shows after notifyDataSetChanged.
        MyApplication.getInstance().adapter = new DevAdapter(this,
                MyApplication.getInstance().userDeviceList,2);
        mGridView.setNumColumns(2);
        mGridView.setAdapter(MyApplication.getInstance().adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("Home", "onItemClick" + position);
                // Only a connected device opens MainActivity; its index goes into
                // MyApplication.ui, and an unconnected one just shows a toast.
                if (MyApplication.getInstance().userDeviceList.get(position).isConnect()) {
                    MyApplication.getInstance().ui = position;
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    listInFront=false;
                    startActivityForResult(intent, 8);
                }else {
                    Toast.makeText(getApplicationContext(),getText(R.string.isConnect),Toast.LENGTH_SHORT).show();
                }

            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("Home", "OnItemLongClickListener" + position);
                showDle(position);
                // Returning true consumes the long press, so the plain click listener does not
                // also run.
                return true;
            }
        });

        // With location services off, only the dialog pointing to the settings screen is shown;
        // permissions and Bluetooth are handled later in onActivityResult once the user comes back
        // with location on.
        if(!isLocationEnabled()){
            showcon();
        }else {
            if (!checkPermission1(getApplicationContext(), new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION})) {
                requestPermissions();
            } else {
                checkBleDevice();
            }
        }
        // Registered here and removed in onDestroy, so the listener lives exactly as long as the
        // activity.
        MyApplication.getInstance().bluetoothClient.registerBluetoothStateListener(mBluetoothStateListener);
        // A first search right away; the repeating loop only takes over 10 s later.
        scanOnce();

        mHandler.postDelayed(scanRunnable, 10000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the loop, which would otherwise keep reposting itself
        // after the activity is gone.
        mHandler.removeCallbacks(scanRunnable);
        MyApplication.getInstance().bluetoothClient.unregisterBluetoothStateListener(mBluetoothStateListener);
    }
    /**
     * Asks for fine and coarse location as two separate requests; each grant calls checkBleDevice,
     * so it can run twice, which does no harm since it only acts while Bluetooth is off. A denial
     * is only logged.
     */
    void requestPermissions(){
        AndPermission.with(this)
                .runtime()
                .permission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(permissions -> {
                    Log.e("", "");
                    checkBleDevice();
                })
                .onDenied(permissions -> {
                    Log.e("", "");
                })
                .start();
        AndPermission.with(this)
                .runtime()
                .permission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted(permissions -> {
                    Log.e("", "");
                    checkBleDevice();
                })
                .onDenied(permissions -> {
                    Log.e("", "");
                })
                .start();

    }
    /**
     * Switches Bluetooth on if it is off; nothing happens when the system has no Bluetooth
     * service, and a null adapter means the device has no Bluetooth at all.
     */
    private void checkBleDevice(){
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if ( bluetoothManager != null) {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    // enable() only starts switching on and returns false when that cannot begin;
                    // the result is only logged.
                    if (!adapter.enable())
                    {
                        Log.i("quanxian","蓝牙打开失败");
                    }
                    else {
                        Log.i("quanxian","");
                    }
                }

            }
            else{
                Log.i("quanxian","");
            }
        }
    }


    /**
     * Returns false at the first permission the package does not hold, checked through
     * PackageManager by package name; an empty array gives true.
     */
    public static boolean checkPermission1(
            Context context, String[] permissions) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED != pm.checkPermission(permission, packageName)) {
                Log.w("", "required permission not granted . permission = " + permission);
                return false;
            }
        }

        return true;
    }
    /**
     * Dialog asking the user to turn on location; one button closes it, the other opens the
     * location settings with request code 293, which onActivityResult picks up.
     */
    private void showcon() {
        getLayoutInflater();
        View view = LayoutInflater.from(this).inflate(R.menu.dialog_positioning, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        view.findViewById(R.id.returnsx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.updata).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 293);
                dialog.dismiss();
            }
        });
        // The dialog is shown before its window gets the custom view, because an AlertDialog
        // installs its own layout when first shown and would replace a view set earlier.
        dialog.show();
        // Not cancelable, so back or an outside tap cannot close it; one of its two buttons must
        // be used.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(view);
        // 获取对话框当前的参值
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Dialog width is 80 percent of the display width, e.g. 1080 px gives 864 px; the cast
        // truncates any fraction.
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
        // 设置透明背景
        window.setBackgroundDrawableResource(R.mipmap.touming);
        dialog.show();
    }
    /**
     * From Android 4.4 reads the location mode and treats anything but off as enabled, with a
     * missing setting counting as off; older systems count location as on when the
     * allowed-providers string is non-empty.
     */
    public boolean isLocationEnabled() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 8 is the return from MainActivity, so scanning resumes on the next loop tick.
        if(requestCode==8){
            listInFront=true;
        }
        // Back from the location settings: what onCreate skipped while location was off.
        if(requestCode==293&&isLocationEnabled()){
            if (!checkPermission1(getApplicationContext(), new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION})) {
                requestPermissions();
            } else {
                checkBleDevice();
            }
        }


    }
    /**
     * Drops every unconnected entry and then starts a search, so unconnected devices stay only
     * while scans keep finding them. Example: [A connected, B not, C not, D connected] removes B
     * at index 1, steps back, removes C now at index 1, and leaves [A, D].
     */
    void scanOnce() {
        for (int a=0;a<MyApplication.getInstance().userDeviceList.size();a++){
            if(!MyApplication.getInstance().userDeviceList.get(a).isConnect()){
                MyApplication.getInstance().userDeviceList.remove(a);
                // the next item has shifted into this index
                a--;
            }
        }
        MyApplication.getInstance().bluetoothClient.search(request, searchResponse);
    }


    /**
     * Grid adapter over the shared device list; each cell shows the user name, Bluetooth name and
     * MAC and holds the on/off, connect and rename controls.
     */
    public class DevAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private Context mContext;
        private List<DeviceItem> mArrayList = null;

        /**
         * Caches the cell's child views in the view's tag, so a recycled cell needs no
         * findViewById calls.
         */
        class ViewHolder {
            LinearLayout linearLayout;
            ImageView devIocImg;
            TextView  devNameText;
            ImageView devChangeNameImg;

            TextView bleNameText;
            TextView bleConText;
            ImageView devConImg;
            Switch devOnOff;
            LinearLayout DevConImgLay;
        }

        private int itemType=0;
        public DevAdapter(Context context, List<DeviceItem> arrayList,int itemType){
            this.mContext = context;
            this.mArrayList = arrayList;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.itemType=itemType;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty grid.
            return mArrayList == null? 0: mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList == null ? null : mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one cell; since cells are recycled, every branch sets the background, icon, switch
         * state and connect icon again so no state is left from the device shown in it before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DeviceItem mBean = (DeviceItem) getItem(position);
            ViewHolder holder = null;
            if(convertView == null){
                convertView =  LayoutInflater.from(mContext).inflate(R.layout.layout_item_dev, parent, false);
                holder = new ViewHolder();
                holder.linearLayout = convertView.findViewById(R.id.devbj);
                holder.devIocImg = convertView.findViewById(R.id.DevIocImg);
                holder.devNameText = convertView.findViewById(R.id.DevName);
                holder.devChangeNameImg = convertView.findViewById(R.id.DevBianji);
                 holder.bleNameText = convertView.findViewById(R.id.BleName);
                 holder.bleConText = convertView.findViewById(R.id.DevCon);
                holder.devConImg = convertView.findViewById(R.id.DevConImg);
                holder.devOnOff = convertView.findViewById(R.id.btn_onoff);
                holder.DevConImgLay = convertView.findViewById(R.id.DevConImgLay);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.devNameText.setText(mBean.getDevUserNmae());
            holder.devNameText.setText(mBean.getDevUserNmae());
            holder.devChangeNameImg.setImageResource(R.mipmap.bianji);
            holder.bleNameText.setText(mBean.getDeviceName());
            holder.bleConText.setText(mBean.getDeviceMac());
            // A connected device gets a background and icon chosen by its type, 0 to 4, and the
            // connected icon.
            if(mBean.isConnect()){

                if(mBean.getMyitemType()==0){
                    holder.linearLayout.setBackgroundResource(R.mipmap.devbj1);
                    holder.devIocImg.setImageResource(R.mipmap.led3);
                }else  if(mBean.getMyitemType()==1){
                    holder.linearLayout.setBackgroundResource(R.mipmap.devbj7);
                    holder.devIocImg.setImageResource(R.mipmap.led6);
                }else  if(mBean.getMyitemType()==2){
                    holder.linearLayout.setBackgroundResource(R.mipmap.devbj4);
                    holder.devIocImg.setImageResource(R.mipmap.led2);
                }
                else  if(mBean.getMyitemType()==3){
                    holder.linearLayout.setBackgroundResource(R.mipmap.devbj3);
                    holder.devIocImg.setImageResource(R.mipmap.led4);
                }
                else  if(mBean.getMyitemType()==4){
                    holder.linearLayout.setBackgroundResource(R.mipmap.devbj2);
                    holder.devIocImg.setImageResource(R.mipmap.led7);
                }

                holder.devOnOff.setChecked(mBean.isOnOff());
                holder.devConImg.setImageResource(R.mipmap.con1);
            }else{
                if(mBean.getMyitemType()==2){
                    holder.linearLayout.setBackgroundResource(R.mipmap.devbj0);
                    holder.devIocImg.setImageResource(R.mipmap.led1);
                }else{
                    holder.linearLayout.setBackgroundResource(R.mipmap.devbj0);
                    holder.devIocImg.setImageResource(R.mipmap.led5);
                }
                holder.devOnOff.setChecked(mBean.isOnOff());

                holder.devConImg.setImageResource(R.mipmap.con2);
            }
            // Reads the entry at tap time rather than the one bound when the cell was drawn; for a
            // connected device it sends one of two fixed frames, chosen by whether the type is 2,
            // stores the opposite on/off state and saves the entry through litePalDevChange. An
            // unconnected device gets nothing sent or stored, and the next redraw resets the
            // switch from isOnOff.
            holder.devOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem mBean=MyApplication.getInstance().userDeviceList.get(position);
                    if(mBean.isConnect()){
                        if(mBean.isOnOff()){
                            if(mBean.getMyitemType()==2){
                                MyApplication.getInstance().writeByteToMacLight(mBean.getDeviceMac(),new byte[] {(byte)0xcd, 0x35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});
                            }else {
                                MyApplication.getInstance().writeByteToMacLight(mBean.getDeviceMac(),new byte[] {(byte)0xcd, 0x50, (byte)0x80, 0x60, 0x05, 0, 0, 0, 0, (byte)0xff, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});
                            }
                            MyApplication.getInstance().userDeviceList.get(position).setOnOff(false);
                        }else{
                            if(mBean.getMyitemType()==2){
                                MyApplication.getInstance().writeByteToMacLight(mBean.getDeviceMac(),new byte[] {(byte)0xcd, 0x34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});
                            }else {
                                MyApplication.getInstance().writeByteToMacLight(mBean.getDeviceMac(),new byte[] {(byte)0xcd, 0x50, (byte)0x80, 0x60, 0x05, (byte)0xff, (byte)0xff, (byte)0xff, 0, (byte)0xff, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});
                            }
                            MyApplication.getInstance().userDeviceList.get(position).setOnOff(true);
                        }
                        MyApplication.getInstance().litePalDevChange(MyApplication.getInstance().userDeviceList.get(position));
                    }
                }
            });
            // Toggles the connection: a connected device is marked disconnected and not to
            // reconnect before disconnectDeviceByMac is called; an unconnected one is only marked
            // for reconnect and passed to connectDevice, with isConnect left unchanged here.
            holder.DevConImgLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem mBean=MyApplication.getInstance().userDeviceList.get(position);
                    if(mBean.isConnect()){
                        Log.e("", "");
                        MyApplication.getInstance().userDeviceList.get(position).setConnect(false);
                        MyApplication.getInstance().userDeviceList.get(position).setReconnect(false);
                        MyApplication.getInstance().disconnectDeviceByMac(mBean.getDeviceMac());
                        MyApplication.getInstance().adapter.notifyDataSetChanged();
                    }else{
                        Log.e("", "");
                        MyApplication.getInstance().userDeviceList.get(position).setReconnect(true);
                        MyApplication.getInstance().connectDevice(mBean.getDeviceMac());
                    }
                }
            });
            // Opens the rename dialog with the name bound when this cell was drawn and the cell's
            // position.
            holder.devChangeNameImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showName( mBean.getDevUserNmae(),position);
                    MyApplication.getInstance().adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
        /**
         * Rename dialog: the text field starts with the current name, and confirming stores the
         * new text on the entry at pos, saves it through litePalDevChange and refreshes the grid;
         * an empty text is stored as it is.
         */
        private void showName(String name,int pos) {
            getLayoutInflater();
            View view = LayoutInflater.from(mContext).inflate(R.menu.dialog_dev_name, null);
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            EditText editText = view.findViewById(R.id.changeName);
            editText.setText(name);
            // Clearing this flag lets the soft keyboard open for the text field, since an
            // AlertDialog can set it when built.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The flag is cleared again on each touch down; returning false leaves the
                    // normal touch handling of the text field in place.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                    return false;
                }

            });
            view.findViewById(R.id.returnsx).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.updata).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().userDeviceList.get(pos).setDevUserNmae(editText.getText().toString());
                    MyApplication.getInstance().litePalDevChange(MyApplication.getInstance().userDeviceList.get(pos));
                    MyApplication.getInstance().adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            // Shown before the custom view is set, and cancelable, unlike the location dialog.
            dialog.show();
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setContentView(view);
            // 获取对话框当前的参值
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
            dialog.getWindow().setAttributes(p);
            // 设置透明背景
            window.setBackgroundDrawableResource(R.mipmap.touming);
            dialog.show();

        }
    }
    /**
     * Delete confirmation for the entry at position; confirming passes its MAC to
     * deleteDeviceByMac, then refreshes the grid.
     */
    private void showDle(int position) {
        getLayoutInflater();
        View view = LayoutInflater.from(this).inflate(R.menu.dialog_dev_dle, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        view.findViewById(R.id.returnsx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.updata).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.getInstance().deleteDeviceByMac(MyApplication.getInstance().userDeviceList.get(position).getDeviceMac());
                MyApplication.getInstance().adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(view);
        // 获取对话框当前的参值
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
        // 设置透明背景
        window.setBackgroundDrawableResource(R.mipmap.touming);
        dialog.show();

    }
}
