/*
 * Turns microphone levels into colours. The fragment binds and starts MikeService, receives each
 * sound level through a callback, moves it onto its handler's thread, and turns it into a
 * loudness-scaled colour for MyApplication.setRGBToAllLight. setUserVisibleHint starts the service
 * when the page is shown while mainItme is 3, asking for the record-audio permission first if
 * needed, and may release it when the page is hidden. init creates the intent and connection that
 * startMic and stopMic use. isStop records whether the binding is held, so binds and unbinds stay
 * paired. A dialog warns when notifications are off, checked by reflection per SDK level.
 */
package com.fenvara.homepluslight.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.tools.CheckAudioPermission;
import com.fenvara.homepluslight.tools.ColorUtils;
import com.fenvara.homepluslight.tools.MikeService;
import com.yanzhenjie.permission.AndPermission;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class mic extends Fragment implements View.OnClickListener {

    private static final int REQUEST_RECORD_AUDIO = 1;
    private String[] data = {"1", "2", "3", "4"};


    /**
     * Mirrors the on/off button: true while the mic is meant to run.
     */
    private boolean isOn = false;
    /**
     * True while the fragment holds no binding to MikeService. It starts true, so stopMic attempts
     * no unbind before init has bound the service.
     */
    private boolean isStop = true;
    private static final int REQUEST_READ_STORAGE = 1;
    MikeServiceConn mikeServiceConn;
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    MikeService.MyBinder binder = null;
    private Intent serviceIntent;
    private View mContentView;
    private SeekBar seekBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    /**
     * 判断自己所处的生命周期
     **/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only acts when page 3 is the current main page and the view exists; before onCreateView
        // has run, onCreateView calls init itself, which starts the mic.
        if (isVisibleToUser) {
            //判断当前页面

            if (MyApplication.getInstance().mainItme == 3 && mContentView != null) {
                //检查权限
                if (CheckAudioPermission.isHasPermission(getContext())) {//如果有录音权限
                    Log.i("mike", "3333setUserVisibleHint1");
                    // Setting isStop to true makes startMic bind and start the service whatever
                    // state init left, including right after init has just bound it.
                    init();
                    isStop = true;
                    startMic();

                } else {

                    //获取权限

                    AndPermission.with(this)
                            .runtime()
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .onGranted(permissions -> {
                                Log.e("权限", "录音权限");
                                // Same start sequence as above, run once the user grants the
                                // permission.
                                init();
                                isStop = true;
                                startMic();
                            })
                            .onDenied(permissions -> {
                                Log.e("权限", "拒绝录音权限");
                            })
                            .start();
                }
            }


            Log.i("mike", "2333setUserVisibleHint1");
        } else {
            // Unbinding is only attempted with permission granted, page 3 current and the
            // connection still bound (the on/off button may have released it already).
            if (CheckAudioPermission.isHasPermission(getContext())) {  //如果有录音权限,释放资源
                if (MyApplication.getInstance().mainItme == 3 && !isStop) {

                    // Both calls are needed: the service was bound and also started, and Android
                    // destroys it only once it is both unbound and stopped.
                    getContext().unbindService(mikeServiceConn);
                    getContext().stopService(serviceIntent);
                    isStop = true;

                }
                Log.i("mike", "3333setUserVisibleHint2");
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_mic, container, false);

        // Without the permission, init waits for setUserVisibleHint, which asks for it.
        if (CheckAudioPermission.isHasPermission(getContext())) {//如果有录音权限
            init();

        }

        return mContentView;
    }

    private void init() {
        // The null check makes this run once per fragment instance. serviceIntent and mikeServiceConn
        // are created here, so startMic and stopMic depend on init having run.
        if (mikeServiceConn == null) {
            mikeServiceConn = new MikeServiceConn();
            serviceIntent = new Intent(getContext(), MikeService.class);
            // BIND_AUTO_CREATE creates the service if needed. startService also keeps it running
            // as a started service, independent of the binding.
            getContext().bindService(serviceIntent, mikeServiceConn, Context.BIND_AUTO_CREATE);
            getContext().startService(serviceIntent);
            Log.i("mike", "mike server onCreate");
            isStop = false;
            // Called inside the one-time block, so the notification prompt can appear only on the
            // first init of this fragment.
            tongzhi();

            InitView();


        }

    }




    //提示通知
    private  void  tongzhi(){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
        boolean isEnabled =  notificationManager.areNotificationsEnabled();

        // The dialog appears only when areNotificationsEnabled reports notifications off for this
        // app.
        if (!areNotificationsEnabled(getContext())){
            AlertDialog alertDialog = null;
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("请在“通知”中打开通知权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent i = new Intent();
                            // Branches are tried from top to bottom. API 26 and up send the
                            // package extra; 21 to 25 send the app_package and app_uid extras; 19
                            // opens the app details page; and 15 to 18 and 20 open the app details
                            // page with a new-task flag.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                                i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                i.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
                                i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                i.putExtra("app_package", getActivity().getPackageName());
                                i.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                //这种方案适用于 API 19, 即4.4
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                //这种方案适用于 API 15
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));

                            }
                            startActivity(i);
                        }
                    })
                    .create();
            alertDialog.show();
            // getButton returns the buttons only after show, so the colours are set after it.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        }

    }
    public static boolean areNotificationsEnabled(Context context) {

        NotificationManagerCompat notificationManagerCompat=NotificationManagerCompat.from(context);
       boolean isopen= notificationManagerCompat.areNotificationsEnabled();
        // Below API 19 notifications count as enabled; 19 to 25 use the app-ops check, and 26 and
        // up use the notification-service check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return isEnableV19(context);
        } else {
            return isEnableV26(context);
        }
    }

    private static boolean isEnableV19(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and OP_POST_NOTIFICATION are reached through reflection.
            // OP_POST_NOTIFICATION is read as a static field, so the argument passed to get is
            // ignored.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Counts as enabled only when the mode equals MODE_ALLOWED; any reflection failure
            // goes to the catch and reports disabled.
            return ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService and areNotificationsEnabledForPackage are looked up as declared methods
            // and made accessible. Any failure reports enabled, the opposite default to
            // isEnableV19.
            Method getServiceMethod = mNotificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object sService =  getServiceMethod.invoke(mNotificationManager);

            Method method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage"
                    , String.class, Integer.TYPE);
            method.setAccessible(true);
            return (boolean) method.invoke(sService, pkg, uid);
        } catch (Exception e) {
            return true;
        }

    }


    private void InitView() {
        mContentView.findViewById(R.id.onoff_on_btn).setOnClickListener(this);
        seekBar =mContentView.findViewById(R.id.seekbar01);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("wweeew",seekBar.getProgress()+"");
                // The bar is stored inverted: progress 30 saves mickSleep 90, and the setProgress
                // below turns 90 back into 30.
                MyApplication.getInstance().mickSleep=120-seekBar.getProgress();
            }
        });
        // Restores the bar from the saved mickSleep, so this mapping must stay the inverse of the
        // one in onStopTrackingTouch.
        seekBar.setProgress(120-MyApplication.getInstance().mickSleep);
        Log.e("页面切换", "打开");
        // Runs during init after the service is bound, so isStop is already false and startMic
        // only updates the button and isOn.
        startMic();
    }
    @Override

    public void onClick(View v) {
        Log.i("wweeew", v.getId() + "");
        if (v.getId() == R.id.onoff_on_btn) {

            // startMic and stopMic keep isOn, so a tap stops a running mic and starts a stopped one.
            if (isOn) {

                isOn = false;
                stopMic();
            } else {

                isOn = true;
                startMic();
            }

        }


    }

    private void startMic() {
        Log.e("按钮", "onoff_on_btn");
        mContentView.findViewById(R.id.onoff_on_btn).setBackground(getResources().getDrawable(R.mipmap.ic_mic_off));
        // Binding only while isStop is true keeps mikeServiceConn bound at most once at a time.
        if (isStop) {
            Log.i("mike", "mike   startService");
            getContext().bindService(serviceIntent, mikeServiceConn, Context.BIND_AUTO_CREATE);
            getContext().startService(serviceIntent);
            isStop = false;
        }
        isOn = true;

    }

    private void stopMic() {
        Log.e("按钮", "onoff_off_btn");
        mContentView.findViewById(R.id.onoff_on_btn).setBackground(getResources().getDrawable(R.mipmap.ic_mic_on));

        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // unbind runs only while isStop is false.
        if (!isStop) {
            Log.i("mike", "mike   stopService");
            getContext().unbindService(mikeServiceConn);
            getContext().stopService(serviceIntent);
            isStop = true;
        }
        isOn = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the activity hides no page, so the service this page started is released here.
        stopMic();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs; starting and releasing the service is handled in setUserVisibleHint.
        if (isHidden()) {
            Log.i("wweeew", "wweeew");
        } else {
            Log.i("wweeew", "22222");
        }
    }


    //mike服务的连接
    class MikeServiceConn implements ServiceConnection {

        //创建主线程类的 handler对象
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // A Handler built without a looper argument uses the looper of the thread that
                // created it, so these messages are handled on the thread that ran init.
                Bundle b = msg.getData();

                int Level = b.getInt("mike");
                // The colour cycles through the 24 entries by level; for example, level 30 picks
                // entry 6.
                converArgbToRgb(Level, ColorUtils.COLOR_LIST24[Level % 24]);

            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (MikeService.MyBinder) service;
            // Each level is wrapped in a message, so the colour change runs in handleMessage on
            // the handler's thread rather than in the callback's thread.
            binder.getService().setDataCallback(new MikeService.DataCallback() {
                @Override
                public void dataChanged(int Level) {
                    //将获取的数据放在bundle中，在从消息中传到主线程
                    Log.d("mike", String.valueOf(Level));
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("mike", Level);
                    msg.setData(bundle);
                    handler.sendMessage(msg);


                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;


        }

    }


    public void converArgbToRgb(int Level, int RgbData) {
        // Levels are ignored unless mainItme is 3.
        if (MyApplication.getInstance().mainItme == 3) {
            int f = Level % 125;

            //根据音频播放,设置相应亮度参数

            if (Level <= 0) {
                // A zero or negative level turns the lights off.
                changColorRGB(0, 0, 0);
            } else {
                float b = 0.0F;

                // The brightness factor is level / 50. For example, level 25 gives 0.5, so a
                // colour with red 200 sends red 100. Levels above 50 give factors above 1.
                b = (float) ((double) Level / 50);


                int R = (int) (Color.red(RgbData) * b);
                int G = (int) (Color.green(RgbData) * b);
                int B = (int) (Color.blue(RgbData) * b);

                changColorRGB(R, G, B);
            }
        }

    }

    private void changColorRGB(int R, int G, int B) {
        MyApplication.getInstance().setRGBToAllLight(R, G, B);
    }


}
