/*
 * Drives a light-color screen: touches on four picker views, twelve color buttons, a brightness
 * bar and an on/off switch all end in MyApplication calls that send an RGB value to the lights.
 * The unscaled color lives in colorArray. changColorRGB multiplies it by persentliangdu before
 * sending, and changBaseColorRGB stores it in colorArray first. Six user slots are read and
 * written through ShareData; currentSelectBtnIndex names the slot that picker touches overwrite,
 * and each slot's stored picker type chooses which view opens when the slot is clicked.
 * colorPickerMode picks the visible view and the resend path, and writeTask repeats that send
 * while a touch is held.
 */
package com.fenvara.homepluslight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.customView.ColorBtn;
import com.fenvara.homepluslight.customView.ColorTip;
import com.fenvara.homepluslight.customView.ColorView01;
import com.fenvara.homepluslight.customView.ColorView02;
import com.fenvara.homepluslight.customView.ColorView03;
import com.fenvara.homepluslight.customView.ColorView04;
import com.fenvara.homepluslight.tools.ColorPickerMode;
import com.fenvara.homepluslight.tools.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks only from the mode button and for touches only from the four color views; the
 * twelve color buttons get their own anonymous click listeners in initView.
 */
public class color extends Fragment implements View.OnClickListener, View.OnTouchListener {


    private ColorView01 colorView01;
    private ColorView02 colorView02;
    private ColorView03 colorView03;
    private ColorView04 colorView04;
    private ColorTip colorTip;
    private Button button_chang_mode;
    private SeekBar liangdu_seekbar;
    private Switch SwitchButton;
    /**
     * Unscaled base color, one 0 to 255 value per channel. onTouch replaces the whole array with
     * the one the touched view returns, so later sends read that array.
     */
    int[] colorArray = {255, 255, 255};
    /**
     * Slot buttons 11 to 16 stand for stored slots 1 to 6; buttons 21 to 26 are fixed presets that
     * change colorArray without selecting a slot.
     */
    ColorBtn colorBtn11, colorBtn12, colorBtn13, colorBtn14, colorBtn15, colorBtn16,colorBtn21,
            colorBtn22, colorBtn23, colorBtn24, colorBtn25, colorBtn26;
    /**
     * Brightness factor. It is assigned only in onStopTrackingTouch as progress / 100, and every
     * send multiplies each channel by it and truncates to int.
     */
    float persentliangdu = 1.0f;
    public static color newInstance(String param1, String param2) {
        return new color();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Resends colorArray at the current brightness each time the fragment becomes visible, so
        // the lights show the last picked color again.
        if (isVisibleToUser) {
            changClor_01();
            Log.i("colorpage", "000setUserVisibleHint1"); }
        else {Log.i("colorpage", "000setUserVisibleHint2");}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //加载fragment布局
        return inflater.inflate(R.layout.fragment_color, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setDefaultColor writes fixed colors into slots 1 to 6 only when ShareData.isFirstLoad
        // reports true; otherwise the stored slot colors are left as they are.
        if (ShareData.isFirstLoad(getContext())) {
            setDefaultColor();
        }
        // Each new view starts from white, whatever slot 1 holds, so the first send after a
        // recreated view is white until a button or picker sets colorArray.
        colorArray[0] = 255;
        colorArray[1] = 255;
        colorArray[2] = 255;
        initView(view);
        // Starts the writeTask loop after 10 ms; the task reposts itself every 100 ms until
        // onDestroyView removes it, so each view has one chain on mHandler.
        mHandler.postDelayed(writeTask, 10);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the postDelayed in onViewCreated. Without it, a recreated view would start a
        // second chain next to the old one and double the writes.
        mHandler.removeCallbacks(writeTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked runs the listener registered in initView whenever it changes the checked
        // state, so restoring switchIsOn here can itself send the color or the off frame to the
        // lights.
        if (MyApplication.getInstance().switchIsOn) {
            SwitchButton.setChecked(true);
        } else {
            SwitchButton.setChecked(false);
        }
    }

    /**
     * Slots are numbered 1 to 6, the same numbering currentSelectBtnIndex and sendColorByid1to6
     * use.
     */
    void setDefaultColor() {
        ShareData.setColorByIndex(getContext(), 1, 235, 104, 119);
        ShareData.setColorByIndex(getContext(), 2, 228, 0, 127);
        ShareData.setColorByIndex(getContext(), 3, 0, 160, 233);
        ShareData.setColorByIndex(getContext(), 4, 143, 195, 31);
        ShareData.setColorByIndex(getContext(), 5, 255, 255, 0);
        ShareData.setColorByIndex(getContext(), 6, 255, 255, 255);
    }

    /**
     * Every field used by the listeners and by writeTask is assigned here, so this must run before
     * writeTask is first posted, as onViewCreated does.
     */
    private void initView(View view) {
        colorView01 = (ColorView01) view.findViewById(R.id.colorview_01);
        colorView02 = (ColorView02) view.findViewById(R.id.colorview_02);
        colorView03 = (ColorView03) view.findViewById(R.id.colorview_03);
        colorView04 = (ColorView04) view.findViewById(R.id.colorview_04);
        colorTip = (ColorTip) view.findViewById(R.id.color_tip);

        colorView01.setOnTouchListener(this);
        colorView02.setOnTouchListener(this);
        colorView03.setOnTouchListener(this);
        colorView04.setOnTouchListener(this);

        // Only colorView01 starts visible, matching the initial COLOR_FULL value of
        // colorPickerMode.
        colorView02.setVisibility(View.GONE);
        colorView03.setVisibility(View.GONE);
        colorView04.setVisibility(View.GONE);

        button_chang_mode =  (Button) view.findViewById(R.id.chang_mode);
        button_chang_mode.setOnClickListener(this);
        liangdu_seekbar =  (SeekBar) view.findViewById(R.id.liangdu_seekbar);
        SwitchButton = (Switch) view.findViewById(R.id.btn_onoff);
        liangdu_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is applied only when the user lets go of the bar, because
                // onProgressChanged does nothing. Example: progress 50 gives 0.5, and colorArray
                // (235, 104, 119) goes out as (117, 52, 59) after truncation. colorArray itself
                // stays unscaled.
                persentliangdu = seekBar.getProgress() / 100f;
                int r = (int) (colorArray[0] * persentliangdu);
                int g = (int) (colorArray[1] * persentliangdu);
                int b = (int) (colorArray[2] * persentliangdu);
                MyApplication.getInstance().setRGBToAllLight(  r, g, b);
            }
        });
        SwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // The color is sent with the persentliangdu factor, as on every other path.
                    changColorRGB(colorArray[0],colorArray[1],colorArray[2]);
                    MyApplication.getInstance().switchIsOn = true;
                } else {
                    // Turning off sends a fixed raw byte frame through writeByteToLight instead of
                    // an RGB value. colorArray is kept, so turning back on resends the same base
                    // color.
                    MyApplication.getInstance().switchIsOn = false;
                    MyApplication.getInstance().writeByteToLight(new byte[] {
                            (byte) 0xcd,
                            (byte) 0x50,
                            (byte) 0x80,
                            (byte) 0x60,
                            (byte) 0x05,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0xff,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x12});
                }
            }
        });

        // Assigned without casts through the generic findViewById, so a view at one of these ids
        // that is not a ColorBtn fails with ClassCastException here.
        colorBtn11 = view.findViewById(R.id.button_11);
        colorBtn12 = view.findViewById(R.id.button_12);
        colorBtn13 = view.findViewById(R.id.button_13);
        colorBtn14 = view.findViewById(R.id.button_14);
        colorBtn15 = view.findViewById(R.id.button_15);
        colorBtn16 = view.findViewById(R.id.button_16);

        colorBtn21 = view.findViewById(R.id.button_21);
        colorBtn22 = view.findViewById(R.id.button_22);
        colorBtn23 = view.findViewById(R.id.button_23);
        colorBtn24 = view.findViewById(R.id.button_24);
        colorBtn25 = view.findViewById(R.id.button_25);
        colorBtn26 = view.findViewById(R.id.button_26);

        // List order is relied on elsewhere: indices 0 to 5 are slots 1 to 6 (colorBtn11 to
        // colorBtn16), and 6 to 11 are the preset buttons. A new view replaces the old buttons.
        colorBtnList.clear();
        colorBtnList.add(colorBtn11);
        colorBtnList.add(colorBtn12);
        colorBtnList.add(colorBtn13);
        colorBtnList.add(colorBtn14);
        colorBtnList.add(colorBtn15);
        colorBtnList.add(colorBtn16);

        colorBtnList.add(colorBtn21);
        colorBtnList.add(colorBtn22);
        colorBtnList.add(colorBtn23);
        colorBtnList.add(colorBtn24);
        colorBtnList.add(colorBtn25);
        colorBtnList.add(colorBtn26);

        // Preset colors are fixed in code and never read from or saved to ShareData.
        colorBtn21.setBackGroundColor(255, 0, 0);
        colorBtn22.setBackGroundColor(0, 255, 0);
        colorBtn23.setBackGroundColor(0, 0, 255);
        colorBtn24.setBackGroundColor(96, 25, 134);
        colorBtn25.setBackGroundColor(164, 0, 91);
        colorBtn26.setBackGroundColor(255, 240, 0);

        // Slot 1 starts marked, matching the initial currentSelectBtnIndex of 1.
        colorBtn11.setShowHook(true);



        colorBtn15.setBtnType(2);
        colorBtn16.setBtnType(3);

        // Slots 1 to 5 are painted from ShareData here. colorBtn16 is not painted from slot 6
        // here, though onTouch can paint it later through setBackColorByid.
        colorBtn11.setBackGroundColor(ShareData.getColorByIndex(getContext(), 1));
        colorBtn12.setBackGroundColor(ShareData.getColorByIndex(getContext(), 2));
        colorBtn13.setBackGroundColor(ShareData.getColorByIndex(getContext(), 3));
        colorBtn14.setBackGroundColor(ShareData.getColorByIndex(getContext(), 4));
        colorBtn15.setBackGroundColor(ShareData.getColorByIndex(getContext(), 5));


        // Each button gets its own listener, but all of them run the same code and tell the
        // buttons apart by view id; the inner loop's i shadows this one.
        for (int i = 0; i < colorBtnList.size(); i++) {
            colorBtnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears every mark so that only the clicked button ends up marked.
                    for (int i = 0; i < colorBtnList.size(); i++) {
                        colorBtnList.get(i).setShowHook(false);
                    }
                    colorBtn21.setBackGroundColor(255, 0, 0);
                    colorBtn22.setBackGroundColor(0, 255, 0);
                    colorBtn23.setBackGroundColor(0, 0, 255);
                    colorBtn24.setBackGroundColor(96, 25, 134);
                    colorBtn25.setBackGroundColor(164, 0, 91);
                    colorBtn26.setBackGroundColor(255, 240, 0);

                        // Slot buttons 1 to 4 reopen the picker type last stored for that slot (0
                        // is colorView01, 1 is colorView04), then send the slot's stored color,
                        // which also becomes colorArray.
                        switch (view.getId()) {
                            case R.id.button_11:
                                currentSelectBtnIndex = 1;
                                colorBtn11.setShowHook(true);
                                int type = ShareData.getColorTypeByIndex(getContext(), 1);
                                setConcentValueType(type);

                                sendColorByid1to6(1);

                                break;
                            case R.id.button_12:
                                currentSelectBtnIndex = 2;
                                colorBtn12.setShowHook(true);
                                int type2 = ShareData.getColorTypeByIndex(getContext(), 2);

                                setConcentValueType(type2);

                                sendColorByid1to6(2);

                                break;
                            case R.id.button_13:
                                currentSelectBtnIndex = 3;
                                colorBtn13.setShowHook(true);
                                int type3 = ShareData.getColorTypeByIndex(getContext(), 3);
                                setConcentValueType(type3);

                                sendColorByid1to6(3);
                                break;
                            case R.id.button_14:
                                currentSelectBtnIndex = 4;
                                colorBtn14.setShowHook(true);
                                int type4 = ShareData.getColorTypeByIndex(getContext(), 4);
                                setConcentValueType(type4);

                                sendColorByid1to6(4);
                                break;
                            case R.id.button_15:
                                // Slot 5 always opens colorView02 in COLOR_WARM_COLD, whatever
                                // type is stored, then sends the stored slot 5 color.
                                currentSelectBtnIndex = 5;
                                colorBtn15.setShowHook(true);

                                colorPickerMode = ColorPickerMode.COLOR_WARM_COLD;
                                colorView01.setVisibility(View.GONE);
                                colorView02.setVisibility(View.VISIBLE);
                                colorView03.setVisibility(View.GONE);
                                colorView04.setVisibility(View.GONE);
                                button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_03));
                                colorTip.setVisibility(View.GONE);

                                sendColorByid1to6(5);
                                break;
                            case R.id.button_16:
                                // Sends pure blue at the current brightness without touching
                                // colorArray. sendColorByid1to6(6) below then sends the stored
                                // slot 6 color and makes it colorArray, so two writes go out back
                                // to back.
                                changColorRGB(0, 0, 255);
                                currentSelectBtnIndex = 6;
                                colorBtn16.setShowHook(true);
                                colorPickerMode = ColorPickerMode.COLOR_BLACK_WHITE;
                                colorView01.setVisibility(View.GONE);
                                colorView02.setVisibility(View.GONE);
                                colorView03.setVisibility(View.VISIBLE);
                                colorView04.setVisibility(View.GONE);
                                button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_04));
                                colorTip.setVisibility(View.GONE);

                                sendColorByid1to6(6);
                                break;
                            case R.id.button_21:
                                // Presets change colorArray and send it but leave
                                // currentSelectBtnIndex alone, so a later picker touch saves into
                                // whichever slot was selected before.
                                changBaseColorRGB(255, 0, 0);
                                colorBtn21.setShowHook(true);
                                setConcentValueType(0);
                                colorTip.setRGB(255, 0, 0);

                                break;
                            case R.id.button_22:
                                changBaseColorRGB(0, 255, 0);

                                colorBtn22.setShowHook(true);
                                colorTip.setRGB(0, 255, 0);

                                setConcentValueType(0);
                                break;
                            case R.id.button_23:
                                changBaseColorRGB(0, 0, 255);
                                colorBtn23.setShowHook(true);
                                colorTip.setRGB(0, 0, 255);

                                setConcentValueType(0);
                                break;
                            case R.id.button_24:
                                changBaseColorRGB(96, 25, 134);


                                colorBtn24.setShowHook(true);
                                colorTip.setRGB(96, 25, 134);

                                setConcentValueType(0);
                                break;
                            case R.id.button_25:
                                changBaseColorRGB(164, 0, 91);

                                colorBtn25.setShowHook(true);
                                colorTip.setRGB(164, 0, 91);

                                setConcentValueType(0);
                                break;
                            case R.id.button_26:
                                changBaseColorRGB(255, 240, 0);

                                colorBtn26.setShowHook(true);
                                colorTip.setRGB(255, 240, 0);
                                setConcentValueType(0);
                                break;
                        }

                }
            });
        }
    }

    /**
     * Maps a stored slot type to a picker: 0 shows colorView01 in COLOR_FULL, 1 shows colorView04
     * in COLOR_WHEEL, and any other value leaves the mode and views unchanged.
     */
    private void setConcentValueType(int type) {
        if (type == 0) {
            colorPickerMode = ColorPickerMode.COLOR_FULL;
            colorView01.setVisibility(View.VISIBLE);
            colorView02.setVisibility(View.GONE);
            colorView03.setVisibility(View.GONE);
            colorView04.setVisibility(View.GONE);
            button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_02));
            colorTip.setVisibility(View.VISIBLE);

        } else if (type == 1) {
            colorPickerMode = ColorPickerMode.COLOR_WHEEL;
            colorView01.setVisibility(View.GONE);
            colorView02.setVisibility(View.GONE);
            colorView03.setVisibility(View.GONE);
            colorView04.setVisibility(View.VISIBLE);
            button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_01));
            colorTip.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Each press of the mode button advances one step through COLOR_FULL, COLOR_WARM_COLD,
     * COLOR_BLACK_WHITE, COLOR_WHEEL and back to COLOR_FULL. Each step shows one matching view,
     * hides the other three, and shows the color tip only for COLOR_FULL and COLOR_WHEEL.
     */
    private void setColorPickerMode() {
        switch (colorPickerMode) {
            case COLOR_FULL:
                colorPickerMode = ColorPickerMode.COLOR_WARM_COLD;
                colorView01.setVisibility(View.GONE);
                colorView02.setVisibility(View.VISIBLE);
                colorView03.setVisibility(View.GONE);
                colorView04.setVisibility(View.GONE);
                button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_03));
                colorTip.setVisibility(View.GONE);
                break;
            case COLOR_WARM_COLD:
                colorPickerMode = ColorPickerMode.COLOR_BLACK_WHITE;
                colorView01.setVisibility(View.GONE);
                colorView02.setVisibility(View.GONE);
                colorView03.setVisibility(View.VISIBLE);
                colorView04.setVisibility(View.GONE);
                button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_04));
                colorTip.setVisibility(View.GONE);
                break;
            case COLOR_BLACK_WHITE:
                colorPickerMode = ColorPickerMode.COLOR_WHEEL;
                colorView01.setVisibility(View.GONE);
                colorView02.setVisibility(View.GONE);
                colorView03.setVisibility(View.GONE);
                colorView04.setVisibility(View.VISIBLE);
                button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_01));
                colorTip.setVisibility(View.VISIBLE);
                break;
            case COLOR_WHEEL:
                colorPickerMode = ColorPickerMode.COLOR_FULL;
                colorView01.setVisibility(View.VISIBLE);
                colorView02.setVisibility(View.GONE);
                colorView03.setVisibility(View.GONE);
                colorView04.setVisibility(View.GONE);
                button_chang_mode.setBackground(getResources().getDrawable(R.mipmap.btn_colors_02));
                colorTip.setVisibility(View.VISIBLE);
                break;
            default:
                break;



        }
    }

    /**
     * Decides which picker view is visible and which changClor method writeColorByMode calls.
     * Every place that changes it also changes view visibility, and the two must stay in step.
     */
    ColorPickerMode colorPickerMode = ColorPickerMode.COLOR_FULL;

    @Override
    public void onClick(View view) {
        // Only the mode button is wired to this listener, so only chang_mode reaches this switch.
        switch (view.getId()) {
            case R.id.chang_mode:
                setColorPickerMode();
                break;

        }
    }


    /**
     * Created without a Looper argument, so its tasks run on the Looper of the thread that
     * constructs the fragment.
     */
    final Handler mHandler = new Handler();

    // Resends the current color every 100 ms while a color view is being touched
    Runnable writeTask = new Runnable() {
        @Override
        public void run() {
            if (isTouching) {
                writeColorByMode();
            }
            // Reposts whether or not a touch is active, so the chain keeps polling isTouching
            // every 100 ms and never stops on its own; only removeCallbacks in onDestroyView ends
            // it.
            mHandler.postDelayed(writeTask, 100);
        }
    };

    /**
     * Filled in initView. onTouch uses indices 0, 4 and 5 to mark slots 1, 5 and 6.
     */
    List<ColorBtn> colorBtnList = new ArrayList<ColorBtn>();
    /**
     * Slot, from 1 to 6, that picker touches save into and that setBackColorByid repaints.
     */
    private int currentSelectBtnIndex = 1;

    /**
     * All four modes end in changColorRGB with colorArray. COLOR_FULL and COLOR_WHEEL share
     * changClor_01, and only COLOR_BLACK_WHITE also moves the brightness bar.
     */
    private void writeColorByMode() {
        switch (colorPickerMode) {
            case COLOR_FULL:
                changClor_01();
                Log.e("模式判定", "COLOR_FULL");
                break;
            case COLOR_WARM_COLD:
                Log.e("模式判定", "COLOR_WARM_COLD");
                changClor_02();
                break;
            case COLOR_BLACK_WHITE:
                Log.e("模式判定", "COLOR_BLACK_WHITE");

                changClor_03();
                break;
            case COLOR_WHEEL:
                Log.e("模式判定", "COLOR_WHEEL");
                changClor_01();
                break;
            default:
                break;
        }
    }

    /**
     * Loads slot id from ShareData and makes it the base color; the returned array must hold at
     * least three channels.
     */
    private void sendColorByid1to6(int id) {
        int[] rgb = ShareData.getColorByIndex(getContext(), id);
        changBaseColorRGB(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * Stores the unscaled color, then sends it scaled. Callers that must leave colorArray
     * unchanged call changColorRGB directly.
     */
    private void changBaseColorRGB(int r, int g, int b) {
        colorArray[0] = r;
        colorArray[1] = g;
        colorArray[2] = b;
        changColorRGB(r, g, b);
    }

    /**
     * Scales each channel by persentliangdu and truncates, storing nothing. With a factor of 0.3,
     * a channel of 255 becomes 76 (76.5 truncated).
     */
    private void changColorRGB(int r, int g, int b) {

        Log.e("发送颜色", "亮度" + persentliangdu);
        MyApplication.getInstance().setRGBToAllLight((int) (r * persentliangdu), (int) (g * persentliangdu), (int) (b * persentliangdu));

    }


    private void changClor_01() {


        changColorRGB(colorArray[0], colorArray[1], colorArray[2]);
    }

    /**
     * Sends the same way as changClor_01; only the logging differs.
     */
    private void changClor_02() {


        Log.e("绿色-R", colorArray[0] + "r" + colorArray[1]);
        Log.e("绿色-G", "" + colorArray[1] + colorArray[1]);
        Log.e("绿色-B", "" + colorArray[2]);
        changColorRGB(colorArray[0], colorArray[1], colorArray[2]);
    }

    private void changClor_03() {


        Log.e("黑白模式", colorArray[0] + "R");
        Log.e("黑白模式", colorArray[1] + "G");
        Log.e("黑白模式", colorArray[2] + "B");
        changColorRGB(colorArray[0], colorArray[1], colorArray[2]);
        // Maps the red channel onto the bar as a 0 to 100 value: R = 128 gives 50.19, which is set
        // as 50. setProgress does not change persentliangdu, which only onStopTrackingTouch
        // assigns, so the next send still uses the old factor.
        float progress = colorArray[0] * 100f / 255f;
        liangdu_seekbar.setProgress((int) progress);
    }


    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on a color view; read by writeTask
     * to decide whether to send.
     */
    boolean isTouching = false;

    /**
     * Runs for every event on a picker view, MOVE included. It reads the view's color, sends only
     * on DOWN and on UP or CANCEL, updates the selected slot, saves the color to ShareData and
     * repaints that slot's button.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        switch (view.getId()) {
            case R.id.colorview_01:

                // The touched view's array becomes colorArray itself, so writeTask and later sends
                // read whatever that array holds.
                colorArray = colorView01.getRGBArray();
                break;
            case R.id.colorview_02:

                colorArray = colorView02.getRGBArray();
                break;
            case R.id.colorview_03:

                colorArray = colorView03.getRGBArray();
                break;
            case R.id.colorview_04:

                colorArray = colorView04.getRGBArray();
                break;

        }
        // DOWN and UP (or CANCEL) send at once; MOVE events in between are sent only by writeTask
        // at its 100 ms pace, which throttles writes to the lights.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;

            writeColorByMode();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
            writeColorByMode();
        }
        Log.e("颜色变化", "R" + colorArray[0] + "G" + colorArray[1] + "B" + colorArray[2]);
        // Pickers 02 and 03 belong to slots 5 and 6 and always select them. Pickers 01 and 04
        // store the slot's picker type (0 or 1) so a later click reopens the same picker, and they
        // move the selection off slots 5 and 6 back to slot 1.
        switch (view.getId()) {
            case R.id.colorview_01:
                ShareData.setColorTypeByIndex(getContext(), currentSelectBtnIndex, 0);
                if (currentSelectBtnIndex == 5 || currentSelectBtnIndex == 6) {
                    for (int i = 0; i < colorBtnList.size(); i++) {
                        colorBtnList.get(i).setShowHook(false);
                    }
                    currentSelectBtnIndex = 1;
                    colorBtnList.get(0).setShowHook(true);
                }
                break;
            case R.id.colorview_02:
                currentSelectBtnIndex = 5;
                for (int i = 0; i < colorBtnList.size(); i++) {
                    colorBtnList.get(i).setShowHook(false);
                }
                // Index 4 in colorBtnList is colorBtn15, the slot 5 button; index 5 below is
                // colorBtn16.
                colorBtnList.get(4).setShowHook(true);
                break;
            case R.id.colorview_03:
                currentSelectBtnIndex = 6;
                for (int i = 0; i < colorBtnList.size(); i++) {
                    colorBtnList.get(i).setShowHook(false);
                }
                colorBtnList.get(5).setShowHook(true);
                break;
            case R.id.colorview_04:
                ShareData.setColorTypeByIndex(getContext(), currentSelectBtnIndex, 1);
                if (currentSelectBtnIndex == 5 || currentSelectBtnIndex == 6) {
                    for (int i = 0; i < colorBtnList.size(); i++) {
                        colorBtnList.get(i).setShowHook(false);
                    }
                    currentSelectBtnIndex = 1;
                    colorBtnList.get(0).setShowHook(true);
                }
                break;

        }
        colorTip.setRGB(colorArray[0], colorArray[1], colorArray[2]);

        // Saved on every event, MOVE included, so the slot holds the last color touched even if no
        // UP arrives.
        ShareData.setColorByIndex(getContext(), currentSelectBtnIndex, colorArray[0], colorArray[1], colorArray[2]);

        setBackColorByid();

        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs
        // after this listener.
        return false;

    }

    /**
     * Paints the button of currentSelectBtnIndex with colorArray. Any index outside 1 to 6 paints
     * colorBtn11.
     */
    private void setBackColorByid() {
        ColorBtn currentBtn;
        switch (currentSelectBtnIndex) {
            case 1:
                currentBtn = colorBtn11;
                break;
            case 2:
                currentBtn = colorBtn12;
                break;
            case 3:
                currentBtn = colorBtn13;
                break;
            case 4:
                currentBtn = colorBtn14;
                break;
            case 5:
                currentBtn = colorBtn15;
                break;
            case 6:
                currentBtn = colorBtn16;
                break;
            default:
                currentBtn = colorBtn11;
                break;
        }
        currentBtn.setBackGroundColor(colorArray[0], colorArray[1], colorArray[2]);
    }
}
