/*
 * Runs the control screen for the one light that MyApplication marks as selected (its
 * userDeviceList entry at index ui), with five bottom tabs mapped onto a NoScrollViewPager.
 * onCreate must first inflate the layout and then run initView, because resetImg, initEvent and
 * InitViewPager all use the views that initView looks up. The tab bar, the pager callback and
 * onClick keep one tab highlighted by calling resetImg and then lighting the chosen tab. A
 * Bluetooth status listener watches the device's MAC, records the connected flag in the shared
 * device entry, reconnects after a drop and shows a reconnect dialog. MyApplication.mainItme holds
 * the chosen tab index, which the settings popup reads and which is reset to 0 when leaving.
 */
package com.fenvara.homepluslight.activity;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.ui.color;
import com.fenvara.homepluslight.ui.mic;
import com.fenvara.homepluslight.ui.mode;
import com.fenvara.homepluslight.ui.music;
import com.fenvara.homepluslight.ui.timer;
import com.fenvara.homepluslight.ui2.color1;
import com.fenvara.homepluslight.ui2.mic1;
import com.fenvara.homepluslight.ui2.mode1;
import com.fenvara.homepluslight.ui2.music1;
import com.fenvara.homepluslight.ui2.timer1;
import com.fenvara.homepluslight.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks for itself, so a single onClick switch handles the five tab containers and the
 * two top-bar icons.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Clickable containers of the five bottom tabs, from left to right.
     */
    private LinearLayout mlay1;
    private LinearLayout mlay2;
    private LinearLayout mlay3;
    private LinearLayout mlay4;
    private LinearLayout mlay5;
    /**
     * Tab icons. Each has an active image and an inactive variant whose name ends in 2.
     */
    private ImageButton img1;
    private ImageButton img2;
    private ImageButton img3;
    private ImageButton img4;
    private ImageButton img5;
    /**
     * Tab labels, coloured main_but_Color1 when active and main_but_Color2 when inactive.
     */
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
    private TextView txt5;
    private NoScrollViewPager viewPager;
    /**
     * Holds exactly five pages, filled once in InitViewPager, and the pager adapter indexes it
     * directly.
     */
    private List<Fragment> fragments;
    /**
     * Null until the first disconnect builds it in showcon. After that the same dialog is shown
     * again instead of building a new one.
     */
    private AlertDialog dialog;
    private ImageView devlist;
    private ImageView devset;
    /**
     * Top-bar title. Only onClick changes it, so swiping or setting the page by code leaves it as
     * it was.
     */
    private TextView toptxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blacks out the status bar, only on Android 6.0 and later.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.BLACK); //修改颜色
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_main);
        // Must stay ahead of the next three calls, since each of them uses fields that initView
        // sets.
        initView();
        resetImg();
        initEvent();
        InitViewPager();
        // Looks up the selected device by index ui and watches its MAC. This throws if ui is not a
        // valid index into userDeviceList.
        MyApplication.getInstance().bluetoothClient.registerConnectStatusListener(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(), mBleConnectStatusListener);
        // Lights the first tab and sets its title, to match page 0, which the pager shows first.
        img1.setBackgroundResource(R.mipmap.color);
        txt1.setTextColor(getResources().getColor(R.color.main_but_Color1));
        toptxt.setText(getResources().getString(R.string.title_color));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared tab index, so code that reads mainItme later finds the first tab.
        MyApplication.getInstance().mainItme = 0;
    }

    /**
     * Receives the library's connection status events for the watched MAC. The device it updates
     * is found through ui, not through the mac argument.
     */
    private BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Drops any event that arrives after the activity is finishing or destroyed, so no
            // dialog is shown on a window that is gone.
            if (isDestroy(MainActivity.this)) return;
            Log.e("蓝牙","添加设备-设备名"+mac+"连接"+status);
            // 16: connected, 32: disconnected
            if (status == STATUS_CONNECTED) {
                Log.e("蓝牙","添加设备-设备名"+mac+"连接成功");
                // Closes the reconnect dialog, if one was ever built, once the link is back.
                if (dialog!=null) dialog.dismiss();
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setConnect(true);
            }
            else if (status == STATUS_DISCONNECTED) {
                MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setConnect(false);
                // Starts a reconnect straight away, then tells the user. The first drop builds the
                // dialog through showcon, and any later drop reopens the same dialog.
                connectDevice(mac);
                if (dialog!=null) dialog.show();
                else showcon(mac);
            }
        }
    };
    public void connectDevice(String mac) {
        // Gives up to 3 connect retries with a 30 s timeout each, and up to 3 service-discovery
        // retries with a 20 s timeout each.
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(3)
                    .setConnectTimeout(30000)   // 连接超时30s
                    .setServiceDiscoverRetry(3)
                    .setServiceDiscoverTimeout(20000)
                    .build();

        // Registers the status listener for this MAC before connecting, so the status change that
        // the connect causes reaches onConnectStatusChanged.
        MyApplication.getInstance().bluetoothClient.registerConnectStatusListener(mac, mBleConnectStatusListener);
            //开始连接
            Log.e("蓝牙","连接到设备");
            MyApplication.getInstance().bluetoothClient.connect(mac, options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    Log.e("蓝牙Code:"+code,"结果1:"+data);
                    // Only REQUEST_SUCCESS marks the device connected. Any other result code marks
                    // it disconnected.
                    MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setConnect(code == REQUEST_SUCCESS);
                }
            });

    }
    /**
     * True for a null activity, for one that is finishing, and, on API 17 and later (where
     * isDestroyed exists), for one already destroyed.
     */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }
    private void showcon(final String mac){
        getLayoutInflater();
        // Inflates the dialog body with no parent, and later sets it as the dialog window's whole
        // content.
        View view = LayoutInflater.from(this).inflate(R.menu.dialog_dev_con, null);
        dialog = new AlertDialog.Builder(this).create();
        view.findViewById(R.id.returnsx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button to give up on this device: hands the MAC to the application's device-list
                // flow, resets the tab index and closes this screen.
                MyApplication.getInstance().connectDeviceList(mac);
                MyApplication.getInstance().mainItme = 0;
                finish();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.updata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry button. It starts a connect only while the shared flag still says
                // disconnected, so pressing it after a reconnect does nothing but close the
                // dialog.
                if (!MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).isConnect())
                connectDevice(mac);
                dialog.dismiss();
            }
        });
        // The dialog is shown before its window content is set, so that the custom view replaces
        // the default content that show installs.
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();

        window.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dialog width is 80% of the screen width, cast down. For example, 1080 px gives 864 px.
        lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(R.mipmap.touming);
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.mainVP);
        fragments = new ArrayList<>();
        // Item type 2 selects the five ui2 fragments. Any other type selects the five ui
        // fragments. Both sets follow the same order: color, mode, music, mic, timer.
        if (MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getMyitemType()!=2) {
            Log.i("main", "UI0");
            fragments.add(new color());
            fragments.add(new mode());
            fragments.add(new music());
            fragments.add(new mic());
            fragments.add(new timer());
        }else {
            Log.i("main", "UI1");
            fragments.add(new color1());
            fragments.add(new mode1());
            fragments.add(new music1());
            fragments.add(new mic1());
            fragments.add(new timer1());
        }
        // A limit of 5 keeps every page's fragment alive next to the current one, so switching
        // tabs does not rebuild pages.
        viewPager.setOffscreenPageLimit(5);
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instance made above, so the adapter never builds a new fragment
                // itself.
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                // The count is fixed at 5, and getItem indexes fragments directly. Both branches
                // above must therefore add exactly five fragments.
                return 5;
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        // Keeps the highlighted tab in step with the shown page when the page changes by code. It
        // leaves the title and mainItme unchanged.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Greys every tab first, so only the case below stays lit.
                resetImg();
                switch (position) {
                    case 0:
                        img1.setBackgroundResource(R.mipmap.color);
                        txt1.setTextColor(getResources().getColor(R.color.main_but_Color1));
                        break;
                    case 1:
                        img2.setBackgroundResource(R.mipmap.liangdu);
                        txt2.setTextColor(getResources().getColor(R.color.main_but_Color1));
                        break;
                    case 2:
                        img3.setBackgroundResource(R.mipmap.misc);
                        txt3.setTextColor(getResources().getColor(R.color.main_but_Color1));
                        break;
                    case 3:
                        img4.setBackgroundResource(R.mipmap.shangcheng);
                        txt4.setTextColor(getResources().getColor(R.color.main_but_Color1));
                        break;
                    case 4:
                        img5.setBackgroundResource(R.mipmap.yonghu);
                        txt5.setTextColor(getResources().getColor(R.color.main_but_Color1));
                        break;
                }
                super.onPageSelected(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        resetImg();
        switch (v.getId()) {
            case R.id.lay_color:
                img1.setBackgroundResource(R.mipmap.color);
                txt1.setTextColor(getResources().getColor(R.color.main_but_Color1));
                toptxt.setText(getResources().getString(R.string.title_color));
                viewPager.setCurrentItem(0);
                MyApplication.getInstance().mainItme = 0;
                break;
            case R.id.lay_smart:
                img2.setBackgroundResource(R.mipmap.liangdu);
                txt2.setTextColor(getResources().getColor(R.color.main_but_Color1));
                toptxt.setText(getResources().getString(R.string.title_mode));
                viewPager.setCurrentItem(1);
                MyApplication.getInstance().mainItme = 1;
                break;
            case R.id.lay_rhythm:
                img3.setBackgroundResource(R.mipmap.misc);
                txt3.setTextColor(getResources().getColor(R.color.main_but_Color1));
                toptxt.setText(getResources().getString(R.string.title_music));
                viewPager.setCurrentItem(2);
                MyApplication.getInstance().mainItme = 2;
                break;
            case R.id.lay_mall:
                img4.setBackgroundResource(R.mipmap.shangcheng);
                txt4.setTextColor(getResources().getColor(R.color.main_but_Color1));
                toptxt.setText(getResources().getString(R.string.title_mic));
                MyApplication.getInstance().mainItme = 3;
                viewPager.setCurrentItem(3);
                break;
            case R.id.lay_my:
                img5.setBackgroundResource(R.mipmap.yonghu);
                txt5.setTextColor(getResources().getColor(R.color.main_but_Color1));
                toptxt.setText(getResources().getString(R.string.title_timer));
                MyApplication.getInstance().mainItme = 4;
                viewPager.setCurrentItem(4);
                break;
            case R.id.devlist:
                // Goes back to the device list with the current device's MAC, resetting the tab
                // index before this activity finishes.
                MyApplication.getInstance().connectDeviceList(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac());
                MyApplication.getInstance().mainItme = 0;
                finish();
                break;
            case R.id.devset:
                // Opens the settings popup anchored on the icon that was tapped.
                showAction(v);
                break;
        }
    }
    /**
     * Needs setContentView to have run first. Otherwise findViewById returns null and later calls
     * on these fields fail.
     */
    private void initView() {
        mlay1 = (LinearLayout) findViewById(R.id.lay_color);
        mlay2 = (LinearLayout) findViewById(R.id.lay_smart);
        mlay3 = (LinearLayout) findViewById(R.id.lay_rhythm);
        mlay4 = (LinearLayout) findViewById(R.id.lay_mall);
        mlay5 = (LinearLayout) findViewById(R.id.lay_my);
        img1 = (ImageButton) findViewById(R.id.ibtn_color);
        img2 = (ImageButton) findViewById(R.id.ibtn_smart);
        img3 = (ImageButton) findViewById(R.id.ibtn_rhythm);
        img4 = (ImageButton) findViewById(R.id.ibtn_mall);
        img5 = (ImageButton) findViewById(R.id.ibtn_my);
        txt1 = (TextView) findViewById(R.id.txt_color);
        txt2 = (TextView) findViewById(R.id.txt_smart);
        txt3 = (TextView) findViewById(R.id.txt_rhythm);
        txt4 = (TextView) findViewById(R.id.txt_mall);
        txt5 = (TextView) findViewById(R.id.txt_my);
        devlist = (ImageView) findViewById(R.id.devlist);
        devset = (ImageView) findViewById(R.id.devset);
        toptxt = (TextView) findViewById(R.id.devmode);
    }
    /**
     * Sends all seven clickable views to this activity's onClick.
     */
    private void initEvent() {
        mlay1.setOnClickListener(this);
        mlay2.setOnClickListener(this);
        mlay3.setOnClickListener(this);
        mlay4.setOnClickListener(this);
        mlay5.setOnClickListener(this);
        devlist.setOnClickListener(this);
        devset.setOnClickListener(this);
    }
    /**
     * Puts every tab in its inactive look. Callers then light exactly one tab.
     */
    private void resetImg() {
        img1.setBackgroundResource(R.mipmap.color2);
        img2.setBackgroundResource(R.mipmap.liangdu2);
        img3.setBackgroundResource(R.mipmap.misc2);
        img4.setBackgroundResource(R.mipmap.shangcheng2);
        img5.setBackgroundResource(R.mipmap.yonghu2);
        txt1.setTextColor(getResources().getColor(R.color.main_but_Color2));
        txt2.setTextColor(getResources().getColor(R.color.main_but_Color2));
        txt3.setTextColor(getResources().getColor(R.color.main_but_Color2));
        txt4.setTextColor(getResources().getColor(R.color.main_but_Color2));
        txt5.setTextColor(getResources().getColor(R.color.main_but_Color2));

    }

    /**
     * Asks for coarse location at run time with request code 1, which onRequestPermissionsResult
     * matches.
     */
    public void checkBlePermission() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            Log.i("quanxian","BLE已申请权限");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is cancelled, is logged the same way
                // as a refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("quanxian","同意申请");
                } else {
                    Log.i("quanxian","拒绝申请");
                }
                return;
            }
        }
    }
    /**
     * Tries to turn the adapter on when it is present but off. Whether enable succeeds is only
     * logged, and nothing else depends on it.
     */
    private void checkBleDevice(){
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            BluetoothAdapter adapter =manager.getAdapter();
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    boolean enabled = adapter.enable();
                    if (!enabled) {
                        Log.i("quanxian","蓝牙打开失败");
                    }else{
                        Log.i("quanxian","蓝牙已打开");
                    }
                }
            }else{
                Log.i("quanxian","同意申请");
            }
        }
    }
    /**
     * Builds the menu_01 popup each time it is opened. Each of the four items starts its own
     * activity.
     */
    private void showAction(View anchor){
        PopupMenu pop = new PopupMenu(this, anchor);
        pop.getMenuInflater().inflate(R.menu.menu_01, pop.getMenu());
        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu1) {
                    Intent intent = new Intent(MainActivity.this,
                            AboutActivity.class);
                    startActivity(intent);
                } else if (item.getItemId() == R.id.menu2) {
                    // Shake mode is refused with a toast while the shared index is 2 or 3, the
                    // music and mic tabs in onClick.
                    if (MyApplication.getInstance().mainItme==2||MyApplication.getInstance().mainItme==3)
                    {
                        Toast.makeText(getApplicationContext(), R.string.notallowshake,Toast.LENGTH_LONG).show();
                    }else {
                        Intent intent = new Intent(MainActivity.this,
                                ShakeActivity.class);
                        startActivity(intent);
                    }
                }else if (item.getItemId() == R.id.menu3){
                    Intent intent = new Intent(MainActivity.this,
                            InstrucationActivity.class);
                    startActivity(intent);
                }else if (item.getItemId() == R.id.menu4){
                    Intent intent = new Intent(MainActivity.this,
                            OadActivity1.class);
                    startActivity(intent);
                }
                // Returns false for every item, including the four handled above.
                return false;
            }
        });
        pop.show();
    }

}
