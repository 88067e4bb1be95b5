/*
 * Fragment that lets the user pick one of four light modes on a cyclic wheel and set a speed with
 * a seek bar, then writes a 20-byte frame for the chosen mode to the light through MyApplication.
 * The mode index and speed live in two fields that the wheel listener, the seek bar listener and
 * the visibility callback all share. Each of these paths ends in setModeByIndex, which builds the
 * frame from both fields. The speed label shows the seek bar progress as a percentage of 255.
 */
package com.fenvara.homepluslight.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * View fields are looked up in onViewCreated, so they are null before then.
 */
public class mode extends Fragment {
    TextView liangduText;
    TextView speedText;
    SeekBar speedSeekbar;
    SeekBar liangduSeekbar;
    WheelView wheelView;
    /**
     * Raw seek bar progress, starting at 100. Any touch or progress change replaces it with the
     * bar's progress.
     */
    int currentSpeed = 100;
    /**
     * Wheel index from 0 to 3. It is kept so that a later resend repeats the last choice.
     */
    int currentMode = 0;

    public mode() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment becomes visible, the stored mode and speed are pushed to the light
        // again. setModeByIndex reads no views, so this works even before onViewCreated.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {//相当于Fragment的onResume
            setModeByIndex(currentMode);
            Log.i("mike","1111setUserVisibleHint1");
        } else {//相当于Fragment的onPause
            Log.i("mike","1111setUserVisibleHint2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mode, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        speedText =  view.findViewById(R.id.speed_text);
        liangduText = view.findViewById(R.id.liangdu_text);
        liangduText.setText(getString(R.string.liangdu)+":0%");
        speedText.setText(getString(R.string.speed)+":50%");
        // The wheel shows the first mode until it is turned, so that is the current mode.
        currentMode = 0;
        speedSeekbar = (SeekBar)view.findViewById(R.id.speed_seekbar);

        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Percent of 255 with two decimals. For example, progress 128 gives 50.196...,
                // which is shown as 50.20.
                float f = (float)seekBar.getProgress()/255;
                f = f*100;
                //保留两位小数
                DecimalFormat fnum = new DecimalFormat("0.00");
                String percent=fnum.format(f);
                speedText.setText(getString(R.string.speed)+":"+percent+"%");
                // This only stores the speed; nothing is sent to the light while the bar is being
                // dragged.
                currentSpeed = seekBar.getProgress();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                float f = (float)seekBar.getProgress()/255;
                f = f*100;
                //保留两位小数
                DecimalFormat fnum = new DecimalFormat("0.00");
                String percent=fnum.format(f);
                speedText.setText(getString(R.string.speed)+":"+percent+"%");
                currentSpeed = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float f = (float)seekBar.getProgress()/255;
                f = f*100;
                //保留两位小数
                DecimalFormat fnum = new DecimalFormat("0.00");
                String percent=fnum.format(f);
                speedText.setText(getString(R.string.speed)+":"+percent+"%");
                currentSpeed = seekBar.getProgress();
                // The frame is sent once, on release, carrying the final speed and the current
                // mode.
                setModeByIndex(currentMode);
            }
        });
        wheelView = (WheelView)view.findViewById(R.id.wheelview);
        // Cyclic, so turning past the fourth mode wraps back to the first.
        wheelView.setCyclic(true);
        List<String> datalist = new ArrayList<>();
        datalist.add(getString(R.string.mode1));
        datalist.add(getString(R.string.mode2));
        datalist.add(getString(R.string.mode3));
        datalist.add(getString(R.string.mode4));
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(datalist);
        wheelView.setAdapter(adapter);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The index follows the order of datalist, so 0 is mode1 and 3 is mode4.
                setModeByIndex(index);
            }
        });
        wheelView.setTextColorCenter(Color.rgb(255,255,255));
        wheelView.setTextColorOut(Color.argb(66,66,66,66));
        wheelView.setDividerColor(Color.rgb(255,255,255));
        wheelView.setMinimumHeight(200);
        wheelView.setTextSize(24);
    }
    private void setModeByIndex(int index)
    {
        // The index is stored even when it falls outside 0 to 3. Such an index matches no case, so
        // nothing is sent.
        currentMode = index;
        switch (index)
        {
            case 0:
                // The four frames differ only in their fourth byte. currentSpeed fills the tenth
                // and fourteenth bytes, and the byte cast keeps only its low eight bits, so a
                // speed of 200 is sent as 0xC8.
                MyApplication.getInstance().writeByteToLight(new  byte[]{(byte)0xcd,(byte)0x50,(byte)0x80,(byte)(0x62),(byte)0x09,(byte)0x00,(byte)0x00,(byte)0xff,(byte)0x00,(byte)currentSpeed,(byte)0x00,(byte)0x00,(byte)0xfa,(byte)(currentSpeed),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x12});
                break;
            case 1:
                MyApplication.getInstance().writeByteToLight(new  byte[]{(byte)0xcd,(byte)0x50,(byte)0x80,(byte)(0x63),(byte)0x09,(byte)0x00,(byte)0x00,(byte)0xff,(byte)0x00,(byte)currentSpeed,(byte)0x00,(byte)0x00,(byte)0xfa,(byte)(currentSpeed),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x12});
                break;
            case 2:
                MyApplication.getInstance().writeByteToLight(new  byte[]{(byte)0xcd,(byte)0x50,(byte)0x80,(byte)(0x64),(byte)0x09,(byte)0x00,(byte)0x00,(byte)0xff,(byte)0x00,(byte)currentSpeed,(byte)0x00,(byte)0x00,(byte)0xfa,(byte)(currentSpeed),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x12});
                break;
            case 3:
                MyApplication.getInstance().writeByteToLight(new  byte[]{(byte)0xcd,(byte)0x50,(byte)0x80,(byte)(0x65),(byte)0x09,(byte)0x00,(byte)0x00,(byte)0xff,(byte)0x00,(byte)currentSpeed,(byte)0x00,(byte)0x00,(byte)0xfa,(byte)(currentSpeed),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x12});
                break;
        }
    }
}
