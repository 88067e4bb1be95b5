/*
 * Shows and edits two weekly timers, kai and guan, for the device at index ui in MyApplication's
 * userDeviceList; each timer has an on/off flag, an hour and minute, and a seven-bit weekday mask.
 * After the view is created, viewinit fetches that DeviceItem and timeDatainit paints the time
 * texts and button backgrounds from it. Each click changes the item's kai or guan data, then
 * sedTimeToLight copies both data objects back onto the list entry and may send a BLE command, and
 * timeDatainit repaints. The time dialog follows the same change, send, repaint order when OK is
 * pressed.
 */
package com.fenvara.homepluslight.ui2;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.tools.DeviceItem;

public class timer1 extends Fragment implements View.OnClickListener {
    private TextView guantext,kaitext;
    /**
     * Assigned in viewinit, so timeDatainit, sedTimeToLight and the click handlers depend on the
     * view having been created first.
     */
    private DeviceItem deviceItem;
    private static final String TAG = "SettingFragment";
    private View mContentView,rootView;

    /**
     * Evaluated once when the fragment object is constructed, so it holds the MAC of the entry at
     * index ui at that moment; every send in this class passes this field.
     */
    String Mac=MyApplication.getInstance().userDeviceList.
            get(MyApplication.getInstance().ui).getDeviceMac();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, setTime is called with a MAC read afresh from the list entry at the
        // current ui, not from the Mac field; the hidden case only logs.
        if (isVisibleToUser){

            MyApplication.getInstance().setTime(MyApplication.getInstance().userDeviceList.
                    get(MyApplication.getInstance().ui).getDeviceMac());
            Log.i("mike", "444setUserVisibleHint1--");

        } else {
            Log.i("mike", "4444setUserVisibleHint2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is passed only for layout parameters; false leaves attaching the view to
        // the fragment framework.
        return inflater.inflate(R.layout.fragment_timer1,
                container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because timeDatainit looks up the toggle and day buttons through this root on every
        // repaint.
        rootView=view;
        viewinit(view);
    }
    /**
     * Registers this fragment as listener for eight kai buttons (toggle plus seven days), eight
     * guan buttons and the two row layouts that open the time dialog. The text views and
     * deviceItem must be assigned before timeDatainit runs, which is why it is called last.
     */
    private void viewinit(View view){
        view.findViewById(R.id.kaibut).setOnClickListener(this);
        view.findViewById(R.id.kaibut1).setOnClickListener(this);
        view.findViewById(R.id.kaibut2).setOnClickListener(this);
        view.findViewById(R.id.kaibut3).setOnClickListener(this);
        view.findViewById(R.id.kaibut4).setOnClickListener(this);
        view.findViewById(R.id.kaibut5).setOnClickListener(this);
        view.findViewById(R.id.kaibut6).setOnClickListener(this);
        view.findViewById(R.id.kaibut7).setOnClickListener(this);
        view.findViewById(R.id.guanbut).setOnClickListener(this);
        view.findViewById(R.id.guanbut1).setOnClickListener(this);
        view.findViewById(R.id.guanbut2).setOnClickListener(this);
        view.findViewById(R.id.guanbut3).setOnClickListener(this);
        view.findViewById(R.id.guanbut4).setOnClickListener(this);
        view.findViewById(R.id.guanbut5).setOnClickListener(this);
        view.findViewById(R.id.guanbut6).setOnClickListener(this);
        view.findViewById(R.id.guanbut7).setOnClickListener(this);
        guantext=view.findViewById(R.id.guantext);
        kaitext=view.findViewById(R.id.kaitext);
        view.findViewById(R.id.guanlay).setOnClickListener(this);
        view.findViewById(R.id.kailay).setOnClickListener(this);
        deviceItem=MyApplication.getInstance().userDeviceList.
                get(MyApplication.getInstance().ui);
        timeDatainit();
    }

    /*数据初始化填入（deviceItem保存了所有当前定时数据）*/
    private void timeDatainit(){
        // %02d pads to two digits, so hour 7 and minute 5 show as "07:05".
        guantext.setText(String.format("%02d",deviceItem.getGuanData().getHour())+":"+
                String.format("%02d",deviceItem.getGuanData().getMinute()));
        kaitext.setText(String.format("%02d",deviceItem.getKaiData().getHour())+":"+
                String.format("%02d",deviceItem.getKaiData().getMinute()));
        //重置开关关的开启背景
        if (deviceItem.getGuanData().isOnOff()){
            rootView.findViewById(R.id.guanbut).setBackgroundResource(R.mipmap.kai);
        }else {
            rootView.findViewById(R.id.guanbut).setBackgroundResource(R.mipmap.guan);
        }
        // Each toggle shows the kai or guan mipmap according to its own timer's isOnOff flag.
        if (deviceItem.getKaiData().isOnOff()){
            rootView.findViewById(R.id.kaibut).setBackgroundResource(R.mipmap.kai);
        }else {
            rootView.findViewById(R.id.kaibut).setBackgroundResource(R.mipmap.guan);
        }

        //重置开启 时间的填写
        if (deviceItem.getKaiData().getWeek()==0&&deviceItem.getKaiData().getMinute()==0&&
                deviceItem.getKaiData().getHour()==0){
            // When week, hour and minute are all zero, the mask is replaced with 0xffff, which
            // lights all seven day buttons because bits 0x01 to 0x40 are all set. The value is
            // written into the data object, so it persists and is what the next send carries.
            deviceItem.getKaiData().setWeek(0xffff);
        }
        // Bits 0x01, 0x02, 0x04, 0x08, 0x10, 0x20 and 0x40 map to kaibut1 to kaibut7; a set bit
        // gives round_theme2, a clear bit round_theme. For example, week 0x05 highlights only
        // kaibut1 and kaibut3. Comparing with the bit's own value equals a nonzero test.
        int lightWeek=deviceItem.getKaiData().getWeek();
        if ((lightWeek&0x01)==1){
            rootView.findViewById(R.id.kaibut1).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.kaibut1).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x02)==2){
            rootView.findViewById(R.id.kaibut2).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.kaibut2).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x04)==4){
            rootView.findViewById(R.id.kaibut3).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.kaibut3).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x08)==8){
            rootView.findViewById(R.id.kaibut4).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.kaibut4).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x10)==16){
            rootView.findViewById(R.id.kaibut5).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.kaibut5).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x20)==32){
            rootView.findViewById(R.id.kaibut6).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.kaibut6).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x40)==64){
            rootView.findViewById(R.id.kaibut7).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.kaibut7).setBackgroundResource(R.drawable.round_theme);
        }

        //重置关闭 时间的填写
        if (deviceItem.getGuanData().getWeek()==0&&deviceItem.getGuanData().getMinute()==0&&
                deviceItem.getGuanData().getHour()==0){
            // Same all-zero default for the guan timer, applied independently of the kai timer.
            deviceItem.getGuanData().setWeek(0xffff);
        }
        // The guan mask maps onto guanbut1 to guanbut7 with the same bit order as the kai buttons.
        lightWeek=deviceItem.getGuanData().getWeek();
        if ((lightWeek&0x01)==1){
            rootView.findViewById(R.id.guanbut1).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.guanbut1).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x02)==2){
            rootView.findViewById(R.id.guanbut2).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.guanbut2).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x04)==4){
            rootView.findViewById(R.id.guanbut3).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.guanbut3).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x08)==8){
            rootView.findViewById(R.id.guanbut4).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.guanbut4).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x10)==16){
            rootView.findViewById(R.id.guanbut5).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.guanbut5).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x20)==32){
            rootView.findViewById(R.id.guanbut6).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.guanbut6).setBackgroundResource(R.drawable.round_theme);
        }
        if ((lightWeek&0x40)==64){
            rootView.findViewById(R.id.guanbut7).setBackgroundResource(R.drawable.round_theme2);
        }else {
            rootView.findViewById(R.id.guanbut7).setBackgroundResource(R.drawable.round_theme);
        }

    }
    /*
    发送时间数据给灯，下面全部调用此方法
    Mac 为deviceItem的mac
    boolean isKai为true时发送开启数据，false 发送关闭数据
    true sendWhenOff开启时发送数据为发送开启定时设置还是取消开启定时，关闭时相反
     */
    private void sedTimeToLight(String Mac,boolean isKai,boolean sendWhenOff){
        // Both data objects are written back to the shared list entry before any send, so the list
        // holds the edits even when the branches below send nothing.
        MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setKaiData(deviceItem.getKaiData());
        MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setGuanData(deviceItem.getGuanData());
        //发送数据给灯
        if (isKai){
            int week=deviceItem.getKaiData().getWeek();
            int hour=deviceItem.getKaiData().getHour();
            int minute=deviceItem.getKaiData().getMinute();
            // The command code depends on the timer and its flag: kai enabled sends 0xa3, kai
            // disabled sends 0xa4 only when sendWhenOff is true, otherwise nothing is sent. For
            // example, a toggle click turning kai on sends 0xa3 with the current week, hour and
            // minute.
            if (deviceItem.getKaiData().isOnOff()){
                MyApplication.getInstance().SetTimeToBLE(Mac, 0xa3, week, hour, minute, 0);
            }else if (sendWhenOff){
                MyApplication.getInstance().SetTimeToBLE(Mac, 0xa4, week, hour, minute, 0);
            }

        }else {
            int week=deviceItem.getGuanData().getWeek();
            int hour=deviceItem.getGuanData().getHour();
            int minute=deviceItem.getGuanData().getMinute();
            // The guan timer uses 0xa1 when enabled and 0xa2 when disabled and sendWhenOff is
            // true; a disabled timer with sendWhenOff false sends nothing.
            if (deviceItem.getGuanData().isOnOff()){
                MyApplication.getInstance().SetTimeToBLE(Mac, 0xa1, week, hour, minute, 0);
            }else if (sendWhenOff){
                MyApplication.getInstance().SetTimeToBLE(Mac, 0xa2, week, hour, minute, 0);
            }
        }
    }
    /*  isKai,true 时填入开启定时时间，false时填入关闭定时时间 */
    private void dialogTime(boolean isKai){
        getLayoutInflater();
        // Inflated with a null parent, so the dialog's width is set on its window below rather
        // than coming from the layout root.
        final View layout= LayoutInflater.from(getContext()).inflate(R.menu.dialog_time,
                null);
        // Created before the listeners so that both buttons can dismiss it through this final
        // local.
        final AlertDialog dialog=new AlertDialog.Builder(getContext()).create();
        final TimePicker timePicker=layout.findViewById(R.id.timerPicker1);
        View timeOk=layout.findViewById(R.id.timeOk);
        timeOk.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // Only hour and minute of the chosen timer are replaced; the weekday mask and the
                // on/off flag stay as they were.
                if (isKai){
                    deviceItem.getKaiData().setHour(timePicker.getHour());
                    deviceItem.getKaiData().setMinute(timePicker.getMinute());
                }else {
                    deviceItem.getGuanData().setHour(timePicker.getHour());
                    deviceItem.getGuanData().setMinute(timePicker.getMinute());
                }

                // The send passes sendWhenOff false, so a time change on a disabled timer is
                // not sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sedTimeToLight(Mac, isKai, false);
                }
                // Repaints from the updated data before closing, so the row text shows the new
                // time.
                timeDatainit();
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.timeNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; the data and the light are left unchanged.
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(true);
        // The content view is set on the window after the first show.
        Window window = dialog.getWindow();
        window.setContentView(layout);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //获取屏幕宽度
        params.width =(int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.8);
        dialog.getWindow().setAttributes(params);
        window.setBackgroundDrawableResource(R.mipmap.touming);
        dialog.show();
    }

    /*   重写点击方法     */
    @Override
    public void onClick(View view) {
        // Toggle clicks flip the flag and send with sendWhenOff true, so switching a timer off
        // sends its off code (0xa4 or 0xa2). Day clicks flip one mask bit and send with false, so
        // day edits on a disabled timer are kept only in the data. Toggle and day branches repaint
        // afterwards.
        switch (view.getId()){
            case R.id.kaibut:{

                deviceItem.getKaiData().setOnOff(!deviceItem.getKaiData().isOnOff());
                //发送数据给灯
                sedTimeToLight(Mac, true, true);
                timeDatainit();
                break;
            }
            case R.id.guanbut:{
                deviceItem.getGuanData().setOnOff(!deviceItem.getGuanData().isOnOff());
                //发送数据给灯
                sedTimeToLight(Mac, false, true);
                timeDatainit();
                break;
            }
            // The row taps only open the picker; changing or sending the time happens in the
            // dialog's OK handler.
            case R.id.kailay:{
                dialogTime(true);
                break;
            }
            case R.id.guanlay:{
                dialogTime(false);
                break;
            }
            case R.id.kaibut1:{
                // XOR flips one bit of the mask: 0x7F ^ 0x01 gives 0x7E, which clears kaibut1's
                // highlight on repaint. From the 0xffff default it gives 0xfffe, so bits above
                // 0x40 stay set and are sent as part of the week value.
                deviceItem.getKaiData().setWeek(deviceItem.getKaiData().getWeek()^0x01);
                //发送数据给灯
                sedTimeToLight(Mac, true, false);
                timeDatainit();
                break;
            }
            case R.id.kaibut2:{
                deviceItem.getKaiData().setWeek(deviceItem.getKaiData().getWeek()^0x02);
                sedTimeToLight(Mac, true, false);
                timeDatainit();
                break;
            }
            case R.id.kaibut3:{
                deviceItem.getKaiData().setWeek(deviceItem.getKaiData().getWeek()^0x04);
                sedTimeToLight(Mac, true, false);
                timeDatainit();
                break;
            }
            case R.id.kaibut4:{
                deviceItem.getKaiData().setWeek(deviceItem.getKaiData().getWeek()^0x08);
                sedTimeToLight(Mac, true, false);
                timeDatainit();
                break;
            }
            case R.id.kaibut5:{
                deviceItem.getKaiData().setWeek(deviceItem.getKaiData().getWeek()^0x10);
                sedTimeToLight(Mac, true, false);
                timeDatainit();
                break;
            }
            case R.id.kaibut6:{
                deviceItem.getKaiData().setWeek(deviceItem.getKaiData().getWeek()^0x20);
                sedTimeToLight(Mac, true, false);
                timeDatainit();
                break;
            }
            case R.id.kaibut7:{
                deviceItem.getKaiData().setWeek(deviceItem.getKaiData().getWeek()^0x40);
                sedTimeToLight(Mac, true, false);
                timeDatainit();
                break;
            }
            // The guan day buttons flip the same bits 0x01 to 0x40 in the guan mask and never send
            // the guan off code, because sendWhenOff is false.
            case R.id.guanbut1:{
                deviceItem.getGuanData().setWeek(deviceItem.getGuanData().getWeek()^0x01);
                sedTimeToLight(Mac, false, false);
                timeDatainit();
                break;
            }
            case R.id.guanbut2:{
                deviceItem.getGuanData().setWeek(deviceItem.getGuanData().getWeek()^0x02);
                sedTimeToLight(Mac, false, false);
                timeDatainit();
                break;
            }
            case R.id.guanbut3:{
                deviceItem.getGuanData().setWeek(deviceItem.getGuanData().getWeek()^0x04);
                sedTimeToLight(Mac, false, false);
                timeDatainit();
                break;
            }
            case R.id.guanbut4:{
                deviceItem.getGuanData().setWeek(deviceItem.getGuanData().getWeek()^0x08);
                sedTimeToLight(Mac, false, false);
                timeDatainit();
                break;
            }
            case R.id.guanbut5:{
                deviceItem.getGuanData().setWeek(deviceItem.getGuanData().getWeek()^0x10);
                sedTimeToLight(Mac, false, false);
                timeDatainit();
                break;
            }
            case R.id.guanbut6:{
                deviceItem.getGuanData().setWeek(deviceItem.getGuanData().getWeek()^0x20);
                sedTimeToLight(Mac, false, false);
                timeDatainit();
                break;
            }
            case R.id.guanbut7:{
                deviceItem.getGuanData().setWeek(deviceItem.getGuanData().getWeek()^0x40);
                sedTimeToLight(Mac, false, false);
                timeDatainit();
                break;
            }
            // Any other view id is ignored, with no state change or send.
            default:                break;
        }
    }

}
