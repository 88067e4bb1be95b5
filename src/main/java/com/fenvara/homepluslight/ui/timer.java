/*
 * A fragment that edits a start timer and an end timer, whose hour, minute and on/off state live
 * in static fields of MyTimer. When the view is created, two time pickers and two switches are
 * filled from MyTimer. Clicking a switch stores its state and calls SetAlarmToBLE. Moving a picker
 * stores the new time with that timer switched off. While started, the fragment listens on
 * EventBus, where a matching Light_Timer_State message switches off one timer. Becoming visible
 * sets every light to 255, 255, 255.
 */
package com.fenvara.homepluslight.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.eventbus.EventType;
import com.fenvara.homepluslight.eventbus.MessageEvent;
import com.fenvara.homepluslight.tools.MyTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class timer extends Fragment implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    private static final String TAG = "SettingFragment";

    private View mContentView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_timer, container, false);
        InitView();
        return mContentView;
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //相当于Fragment的onResume
            MyApplication.getInstance().setRGBToAllLight(255, 255, 255);
            Log.i("mike", "2222setUserVisibleHint1");
        } else {
            //相当于Fragment的onPause
            Log.i("mike", "222setUserVisibleHint2");
        }
    }




    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so timer messages that arrive while the
        // fragment is stopped never reach the switches.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: onDestroy");
        EventBus.getDefault().unregister(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
            // Delivered on the main thread, so the switches can be changed directly here.
            if (event.getEventType() == EventType.Light_Timer_State) {

                // Bytes 0 and 1 must be the header 0xAA 0x55, and byte 2 then picks the timer, so
                // the array must hold at least three bytes.
                if (event.getBleMsgInfo()[0] == (byte) 0xAA && event.getBleMsgInfo()[1] == (byte) 0x55) {
                    Log.e("处理时间1", "处理定时");
                    switch (event.getBleMsgInfo()[2]) {
                        case (byte) 0x83:
                            Log.e("处理时间3", "处理定时");
                            // setChecked does not fire the click listener, so turning the switch
                            // off here does not call SetAlarmToBLE again.
                            switch1.setChecked(false);
                            // Keeps the stored time and clears only the on flag. The 0x81 case
                            // below does the same for the end timer.
                            MyTimer.setStarTimer(MyTimer.startHour, MyTimer.startmin, false);
                            break;


                        case (byte) 0x81:
                            Log.e("处理时间2", "处理定时");
                            switch2.setChecked(false);
                            MyTimer.setEndTimer(MyTimer.endHour, MyTimer.endMin, false);
                            break;
                    }
                }
            }
    }



    /**
     * These stay null until onCreateView runs InitView.
     */
    TimePicker timePicker1;
    TimePicker timePicker2;
    Switch switch1;
    Switch switch2;

    /**
     * Values are copied from MyTimer before any listener is attached, because setHour and
     * setMinute would otherwise call onTimeChanged and reset both timers to off on every view
     * creation.
     */
    public void InitView() {
        timePicker1 = (TimePicker) mContentView.findViewById(R.id.timerPicker1);
        timePicker2 = (TimePicker) mContentView.findViewById(R.id.timerPicker2);
        switch1 = (Switch) mContentView.findViewById(R.id.switch1);
        switch2 = (Switch) mContentView.findViewById(R.id.switch2);
        timePicker1.setHour(MyTimer.startHour);//设置当前小时
        timePicker1.setMinute(MyTimer.startmin);//设置时间的分钟数
        /*设置小时和分钟*/
        timePicker2.setHour(MyTimer.endHour);//设置当前小时
        timePicker2.setMinute(MyTimer.endMin);//设置时间的分钟数



        switch1.setChecked(MyTimer.isStartTimerOn);//设置是否开启
        switch2.setChecked(MyTimer.isEndTimerOn);//设置是否开启

        switch1.setOnClickListener(this);
        switch2.setOnClickListener(this);
        timePicker1.setOnTimeChangedListener(this);
        timePicker2.setOnTimeChangedListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch1:
                Log.e("按钮", "switch1" + switch1.isChecked());
                // Uses the time already held in MyTimer, which onTimeChanged keeps in step with
                // the picker, together with the switch's new checked state. SetAlarmToBLE gets
                // true for the start timer and false for the end timer.
                MyTimer.setStarTimer(MyTimer.startHour, MyTimer.startmin, switch1.isChecked());
                MyApplication.getInstance().SetAlarmToBLE(true);
                break;
            case R.id.switch2:
                MyTimer.setEndTimer(MyTimer.endHour, MyTimer.endMin, switch2.isChecked());
                Log.e("按钮", "switch2" + switch2.isChecked());
                MyApplication.getInstance().SetAlarmToBLE(false);
                break;
            default:
                break;

        }

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Any change to a picker's time turns its timer off and unchecks its switch without
        // calling SetAlarmToBLE. The user has to tap the switch again for the new time to be sent.
        switch (view.getId()) {
            case R.id.timerPicker1:
                MyTimer.setStarTimer(timePicker1.getHour(),timePicker1.getMinute(),false);
                switch1.setChecked(false);
                break;

            case R.id.timerPicker2:
                MyTimer.setEndTimer(timePicker2.getHour(),timePicker2.getMinute(),false);
                switch2.setChecked(false);
                break;
        }


    }
    /**
     * Splits an int into four bytes, most significant first. Shifting binds tighter than the mask,
     * so 258 (0x00000102) gives {0, 0, 1, 2}, and -1 gives four 0xFF bytes.
     */
    public static byte[] intToByte4(int i) {
        byte[] targets = new byte[4];

        targets[0] = (byte) (i >> 24 & 0xFF);
        targets[1] = (byte) (i >> 16 & 0xFF);
        targets[2] = (byte) (i >> 8 & 0xFF);
        targets[3] = (byte) (i & 0xFF);
        return targets;

    }


}
