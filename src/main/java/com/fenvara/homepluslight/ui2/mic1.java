/*
 * Drives a microphone page that turns live sound levels into frames for a light: it binds and
 * starts MikeService, gets each amplitude through a callback, draws it on a wave view and, while
 * MyApplication.mainItme is 3, writes it with the chosen mode byte to the device picked by
 * MyApplication.ui. Binding happens when the page becomes visible or when the on/off button turns
 * the mic back on. Unbinding happens when the page is hidden, when the button turns the mic off,
 * or when the fragment is destroyed. The isStop flag is the shared guard: every stop path unbinds
 * only while it is false, and startMic binds only while it is true. init needs the audio
 * permission and must run before any binding, because it creates the connection and the service
 * intent; it also checks notification permission by API level and can open the system settings.
 */
package com.fenvara.homepluslight.ui2;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.tools.CheckAudioPermission;
import com.fenvara.homepluslight.tools.MikeService;
import com.fenvara.homepluslight.view.RadarView;
import com.yanzhenjie.permission.AndPermission;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One instance serves the page across visibility changes, so its fields keep the same
 * MikeServiceConn and service intent when the page is hidden and shown again.
 */
public class mic1 extends Fragment implements View.OnClickListener {
    private static final int REQUEST_RECORD_AUDIO = 1;
    private Intent serviceIntent;
    private static final int REQUEST_READ_STORAGE = 1;
    private View mContentView;
    MikeServiceConn mikeServiceConn;
    /**
     * Set when the service connects and cleared on disconnect; onDestroy treats a non-null value
     * as a live connection.
     */
    MikeService.MyBinder binder = null;
    private RadarView radarView;
    private VoiceLineView voiceLineView;

    /**
     * Holds the seek bar of the view that InitView last wired; init compares it with the current
     * view's bar to decide whether the listeners must be bound again.
     */
    private SeekBar seekBar;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i("mike","wweeew");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){//页面为此页面则开始录音
            //可见，变化
            Log.i("mike","setUserVisibleHint1");
              // This only acts when mainItme is 3 or 5 and the page's view exists. It then forces
              // mainItme to 3, so the handler starts sending levels.
              if(mContentView!=null&&(MyApplication.getInstance().mainItme==3||MyApplication.getInstance().mainItme==5)){
                  // With RECORD_AUDIO already granted the page starts at once; otherwise the
                  // request below runs the same steps in its granted callback, and a refusal only
                  // logs.
                  if(CheckAudioPermission.isHasPermission(getContext())) {
                       //具有权限
                      Log.i("mike","3333setUserVisibleHint1");
                     // init must come first, because the bind below is skipped while the
                     // connection is still null.
                     init();
                      isStop=false;
                      isOn=true;
                      Log.i("mike","startMic");
                      // While the mic runs the button shows ic_mic_off, matching isOn set above,
                      // so the next click takes the stop branch.
                      mContentView.findViewById(R.id.onoff_on_btn).setBackground(getResources().getDrawable(R.mipmap.ic_mic_off));
                      Log.i("mike","mike   startService");
                      MyApplication.getInstance().mainItme=3;
                      if (mikeServiceConn!=null){
                          // Binding delivers the binder to onServiceConnected, where the level
                          // callback is attached; starting keeps the service running as a started
                          // service as well.
                          getContext().bindService(serviceIntent, mikeServiceConn, Context.BIND_AUTO_CREATE);
                          getContext().startService(serviceIntent);
                      }

                  }else{
                      //动态申请权限
                      AndPermission.with(this)
                              .runtime()
                              .permission(Manifest.permission.RECORD_AUDIO)
                              .onGranted(permissions -> { // 录音权限申请成功
                                  Log.e("权限","录音权限");
                                          // Same start sequence as the branch above, run only
                                          // after the user grants the permission.
                                          init();
                                  isStop=false;
                                  isOn=true;
                                  Log.i("mike","startMic");
                                  mContentView.findViewById(R.id.onoff_on_btn).setBackground(getResources().getDrawable(R.mipmap.ic_mic_off));
                                  Log.i("mike","mike   startService");
                                  MyApplication.getInstance().mainItme=3;
                                  if (mikeServiceConn!=null){
                                      getContext().bindService(serviceIntent, mikeServiceConn, Context.BIND_AUTO_CREATE);
                                      getContext().startService(serviceIntent);
                                  }
                                      })
                              .onDenied(permissions -> {  // 录音权限申请失败
                                  Log.e("权限","拒绝录音权限");

                              }).start();
                  }
              }
        }else{//页面不可见，停止麦克风服务
            // Only the microphone mode owns the service here; with any other mainItme the page is
            // hidden without unbinding.
            if (MyApplication.getInstance().mainItme==3){
                if(CheckAudioPermission.isHasPermission(getContext())) {
                    //具有权限
                    // isStop is true when the on/off button has already unbound.
                    if (mikeServiceConn!=null&&!isStop){
                        // Unbinds before stopping, as every stop path does; isStop then blocks a
                        // second unbind from stopMic or onDestroy.
                        getContext().unbindService(mikeServiceConn);
                        getContext().stopService(serviceIntent);
                        isStop=true;
                    }

                }

             }
            Log.i("mike","setUserVisibleHint2");
     }

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated before init, because init and InitView look up their views in
        // mContentView.
        mContentView = inflater.inflate(R.layout.fragment_mic1, container, false);
        if(CheckAudioPermission.isHasPermission(getContext())) {
            //具有权限
            init();
        }
        // On first creation isStop is false, so startMic only sets the button icon; it binds again
        // only when an earlier stop left isStop true.
        startMic();//启动麦克风
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the screen while the mic is bound ends it, as leaving the page does.
        if (binder!=null&&!isStop){
            // Same unbind-then-stop order as the other stop paths; isStop is not updated because
            // the fragment is ending.
            getContext().unbindService(mikeServiceConn);
            getContext().stopService(serviceIntent);
        }
    }

    private void init() {
        // This runs once per fragment instance, because later calls see a non-null connection and
        // skip it; only a new view is bound again.
        if (mikeServiceConn==null) {

            // The connection owns the Handler that carries levels to the wave view, so that
            // Handler belongs to the thread running init.
            mikeServiceConn = new MikeServiceConn();//服务连接
            // Explicit intent for MikeService, reused by every bind, start and stop call in this
            // class.
            serviceIntent = new Intent(getContext(), MikeService.class);//服务
            Log.i("mike","mike server onCreate");
            isStop = false;
            tongzhi();
            InitView();
            tongzhi();
            InitView();
        } else if (seekBar != mContentView.findViewById(R.id.seekbar01)) {
            // A new view of the page gets its listeners bound again.
            InitView();
        }
    }


    /**
     * Asks the user to turn notifications on when areNotificationsEnabled returns false; the
     * cancel button only closes the dialog, and the other button opens a settings screen chosen by
     * API level.
     */
    private void tongzhi(){

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
        boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (!areNotificationsEnabled(getContext())){
            // Built on the hosting activity, so the fragment must be attached when this runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog my_dialog = builder
                    .setTitle("提示")
                    .setMessage("请在“通知”中打开通知权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }
                    )
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    //跳转界面
                                    Intent intent = new Intent();
                                    //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        // From API 26 the app's notification settings screen is
                                        // opened, with the package passed under the standard
                                        // extra.
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                                        //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
                                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        // API 21 to 25 use the same action but pass the package
                                        // and uid under the extra names shown here.
                                        intent.putExtra("app_package", getActivity().getPackageName());
                                        intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);

                                        startActivity(intent);
                                        //这种方案适用于 API 19, 即4.4
                                    } else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                        // API 19 falls back to the app details screen, addressed
                                        // by a package: URI.
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                        //4.0
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        // Lower levels from API 15 open the details screen in a
                                        // new task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                    }

                                    startActivity(intent);
                                }
                            }
                    )

                    .create();
            // The dialog's buttons exist only after show(), so their text color is set afterwards;
            // getButton returns null before that.
            my_dialog.show();
            Button negButton = my_dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negButton.setTextColor(Color.BLACK);
            Button posButton = my_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            posButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * Picks a check by API level. Below 19 there is no way to ask, so it reports enabled; 19 to 25
     * read the app op; 26 and up query the notification service. For example, on API 23 the result
     * comes from isEnableV19.
     */
    public static boolean areNotificationsEnabled(Context context) {

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean isOpened = notificationManagerCompat.areNotificationsEnabled();

        // 低于19不能判断，默认true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
            // 19到25
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return isEnableV19(context);
            // 到了 API 26, 才有__ Android-O（8.0）
        } else {
            return isEnableV26(context);
        }

    }

    /**
     * Calls AppOpsManager.checkOpNoThrow by reflection with the value of its OP_POST_NOTIFICATION
     * field, this app's uid and its package, and returns true only for MODE_ALLOWED. Any
     * reflection or invoke failure leaves ret false, so the caller shows the dialog.
     */
    private static boolean isEnableV19(Context context) {
        boolean ret = false;
        Method mehCheckOpNoThrow = null;
        final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClazz = null;
        try {
            appOpsClazz = Class.forName(AppOpsManager.class.getName());
            mehCheckOpNoThrow = appOpsClazz.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsClazz.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument to get is ignored and the constant's int value
            // is read.
            int value = (int) opPostNotificationValue.get(Integer.class);
            ret = ((int) mehCheckOpNoThrow.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reaches the service object through NotificationManager's getService method and calls its
     * areNotificationsEnabledForPackage for this package and uid. Unlike the API 19 path, a
     * failure here returns true, so no dialog is shown when the lookup cannot be made.
     */
    private static boolean isEnableV26(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method getServiceMethod = mNotificationManager.getClass().getDeclaredMethod("getService");
            // setAccessible lets the reflective call reach a method that is not public.
            getServiceMethod.setAccessible(true);
            Object sService = getServiceMethod.invoke(mNotificationManager);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Method method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage"
                    , String.class, Integer.TYPE);
            method.setAccessible(true);
            return (boolean) method.invoke(sService, pkg, uid);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Looks up the views in mContentView and wires their listeners; it must run again for each
     * newly inflated view, which init detects through the seekBar field.
     */
    private void InitView() {
        radarView = mContentView.findViewById(R.id.content2);
        radarView.startRippleAnimation();//启动动画
        voiceLineView=mContentView.findViewById(R.id.voicLine);

        mContentView.findViewById(R.id.onoff_on_btn).setOnClickListener(this);
        seekBar=mContentView.findViewById(R.id.seekbar01);
        mContentView.findViewById(R.id.miscAndMicMode1).setOnClickListener(this);
        mContentView.findViewById(R.id.miscAndMicMode2).setOnClickListener(this);
        mContentView.findViewById(R.id.miscAndMicMode3).setOnClickListener(this);
        mContentView.findViewById(R.id.miscAndMicMode4).setOnClickListener(this);
        // Only the end of a drag is handled, so mickSleep changes once per gesture and not on
        // every step.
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
                // The bar is stored reversed: progress p gives mickSleep 120 - p, so a drag to 30
                // stores 90.
                MyApplication.getInstance().mickSleep=120-seekBar.getProgress();

            }
        });

        // Reading back uses the same formula, which is its own inverse: a mickSleep of 90 shows
        // progress 30 again.
        seekBar.setProgress(120-MyApplication.getInstance().mickSleep);
        Log.e("页面切换","打开");
    }
    private boolean init = false;

    @Override
    public void onClick(View v) {

        Log.i("wweeew",v.getId()+"");

        // All four mode buttons go to mode_but with their id; only the on/off button starts or
        // stops the service.
        switch (v.getId()){
            case R.id.miscAndMicMode1:
                mode_but(v.getId());
                break;
            case R.id.miscAndMicMode2:
                mode_but(v.getId());
                break;
            case R.id.miscAndMicMode3:
                mode_but(v.getId());
                break;
            case R.id.miscAndMicMode4:
                mode_but(v.getId());
                break;
            case R.id.onoff_on_btn://开机按钮
                // isOn true means the mic is running, so a click stops it. Otherwise mainItme is
                // set to 3 before startMic, so the handler sends levels again.
                if(isOn){//true表示关机
                    isOn=false;
                    stopMic();//停止麦克风录音
                }else{
                    isOn=true;
                    MyApplication.getInstance().mainItme=3;//表示麦克风模式
                    startMic();//开启麦克风
                }

                break;

            default:
                break;

        }

    }

    private String[] data={"1","2","3","4"};// 数据源
    /**
     * Mode byte sent as the second byte of every frame; 0x61 is the value mode_but gives
     * miscAndMicMode2, and it stays until a mode button is clicked.
     */
    int MikeMode=0x61;

    /**
     * Clears the highlight on all four buttons, then highlights the clicked one and maps the
     * buttons in order to 0x60 through 0x63. An unknown id leaves MikeMode unchanged and no button
     * highlighted.
     */
    private void mode_but(int viewId) {
        //重置
        mContentView.findViewById(R.id.miscAndMicMode1).setBackgroundResource(R.mipmap.touming);
        mContentView.findViewById(R.id.miscAndMicMode2).setBackgroundResource(R.mipmap.touming);
        mContentView.findViewById(R.id.miscAndMicMode3).setBackgroundResource(R.mipmap.touming);
        mContentView.findViewById(R.id.miscAndMicMode4).setBackgroundResource(R.mipmap.touming);
        switch (viewId){
            case R.id.miscAndMicMode1:
                MikeMode=0x60;
                mContentView.findViewById(R.id.miscAndMicMode1).setBackgroundResource(R.drawable.mic_img_but);
                break;
            case R.id.miscAndMicMode2:
                MikeMode=0x61;
                mContentView.findViewById(R.id.miscAndMicMode2).setBackgroundResource(R.drawable.mic_img_but);
                break;
            case R.id.miscAndMicMode3:
                MikeMode=0x62;
                mContentView.findViewById(R.id.miscAndMicMode3).setBackgroundResource(R.drawable.mic_img_but);
                break;
            case R.id.miscAndMicMode4:
                MikeMode=0x63;
                mContentView.findViewById(R.id.miscAndMicMode4).setBackgroundResource(R.drawable.mic_img_but);
                break;
            default:break;
        }
    }


    //展示
    private void toastStr(String str) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.menu.toast_mic,
                (ViewGroup) mContentView.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.Tost_text);
        text.setText(str);

        Toast toast = new Toast(getContext());
        // The toast shows the custom view at the top of the screen, 280 pixels down, for the short
        // duration.
        toast.setGravity(Gravity.TOP, 0, 280);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }

    /**
     * State of the on/off switch as the user sees it; onClick reads it to choose between stopMic
     * and startMic.
     */
    private boolean isOn=false;//默认关闭
    /**
     * True only after this fragment has unbound the service; each stop path checks it before
     * unbinding, and startMic binds only while it is true.
     */
    private boolean isStop=false;



    /**
     * Always shows the running icon, but it binds, starts the ripple and shows the "on" toast only
     * when an earlier stop left isStop true. serviceIntent and the connection exist by then, since
     * that unbind needed them.
     */
    private void startMic() {//启动麦克风
        Log.e("按钮","onoff_on_btn");
        mContentView.findViewById(R.id.onoff_on_btn).setBackground(getResources().getDrawable(R.mipmap.ic_mic_off));
        if(isStop) {
            Log.i("mike","mike   startService");
            getContext().bindService(serviceIntent, mikeServiceConn, Context.BIND_AUTO_CREATE);
            getContext().startService(serviceIntent);
            isStop=false;
            radarView.startRippleAnimation();//启动动画
            toastStr(getString(R.string.micOn));
        }
    }
    /**
     * Shows the stopped icon and, while this fragment still holds the binding, unbinds, stops the
     * service and halts the ripple; a repeated call only changes the icon.
     */
    private void stopMic(){
        Log.e("按钮","onoff_off_btn");
        mContentView.findViewById(R.id.onoff_on_btn).setBackground(getResources().getDrawable(R.mipmap.ic_mic_on));
        if(!isStop) {
            Log.i("mike","mike   stopService");
            getContext().unbindService(mikeServiceConn);
            getContext().stopService(serviceIntent);
            isStop=true;
            radarView.stopRippleAnimation();//关闭动画
            toastStr(getString(R.string.micOff));
        }
    }
    /**
     * Takes the service binder, registers a level callback on the service and moves each level
     * onto the Handler's thread, where the wave is updated and the frame is sent.
     */
    class MikeServiceConn implements ServiceConnection {
        /**
         * A Handler built without a Looper uses the Looper of the thread that creates it, here the
         * thread running init, so handleMessage runs on that thread.
         */
        Handler handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The level is scaled twice: the wave gets four times the service value and the
                // device gets two times. For example, 10 gives values 20, a wave of 40 and a byte
                // of 20.
                int values= msg.getData().getInt("mike");
                 values=values*2;
                voiceLineView.setVolume(values*2);//控制wave高度
                // Sending pauses whenever another page changes mainItme, while the wave keeps
                // moving.
                if(MyApplication.getInstance().mainItme==3)
              //发送数据
                    sedMikeData(MikeMode,values);
            }
        };

        /**
         * The cast relies on MikeService returning its MyBinder from onBind.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (MikeService.MyBinder) service;
            binder.getService().setDataCallback(new MikeService.DataCallback() {
                @Override
                public void dataChanged(int doubAmp) {
                    // dataChanged is not tied to the Handler's thread, so the value is packed in a
                    // Bundle under the key "mike" and posted, not drawn here.
                    Log.d("mike22222",String.valueOf(doubAmp));
                    //通过handler改变ui线程中的数据
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("mike", doubAmp);
                    msg.setData(data);
                    handler.sendMessage(msg);

                }
            });

        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onDestroy no longer treats the service as bound.
            binder = null;
        }
    }
    /**
     * Writes one frame to the MAC of the userDeviceList entry at index ui: the header 0xcd, the
     * mode byte, the level, a run of zero bytes and 0x12 as the last byte.
     */
    public void sedMikeData(int mikeMod,int db){
        byte by0=(byte)0xcd;
        byte by1=(byte)mikeMod;
        // The cast keeps only the low 8 bits, so a level of 140 is sent as 0x8C, which is -116 as
        // a signed byte.
        byte by2=(byte)db;
        MyApplication.getInstance().writeByteToMacLight(
                ( MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui)).getDeviceMac(),
                new byte[]{by0,by1,by2,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x12});

    }

}
