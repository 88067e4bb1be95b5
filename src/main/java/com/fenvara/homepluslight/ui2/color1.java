/*
 * A fragment that lets the user pick a colour or brightness for the light device at index ui in
 * the app's device list, and send it. It has three sliders (hue, white-to-orange and brightness),
 * preset colour buttons and ten segment swatches. Ticking swatches builds a bitmask in duan1 and
 * duan2. While a slider is dragged, MyThread posts a message every 100 ms. On that message the
 * handler sends either the current colour for the masked segments or the brightness, chosen by
 * col. Every command goes through sedData, which wraps up to six parameters into one fixed 20-byte
 * frame for the device's MAC.
 */
package com.fenvara.homepluslight.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.view.ColorPickerView;
import com.fenvara.homepluslight.view.color_hu;
import com.fenvara.homepluslight.view.color_kuai;

//选择颜色页（颜色滚轮）

public class color1 extends Fragment implements View.OnClickListener {
    /**
     * Kept as a field, unlike the other two sliders, because colorButChange reads its raw colour
     * while ispicker2 is set.
     */
    private ColorPickerView picker2;
    /**
     * Loop condition shared by the UI thread and every MyThread. It is set at drag start and
     * cleared on ACTION_UP or when tracking stops.
     */
    private boolean colflag;
    /**
     * True only after a drag on the white-to-orange slider. The hue slider and every preset button
     * reset it to false.
     */
    private boolean ispicker2=false;
    /**
     * Tells the handler what to send: true sends the colour in colorx to the masked segments,
     * false sends the brightness in liangdu. The slider that last reported a change sets it.
     */
    private boolean col;
    /**
     * colorx holds the last colour from the hue slider or the dimmed white-to-orange slider.
     * liangdu is a percentage clamped to 10..100.
     */
    private int colorx,liangdu;
    /**
     * The no-argument Handler runs handleMessage on the looper of the thread that builds the
     * fragment, so the worker thread's ticks reach the views on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1, posted by MyThread, triggers a send. Any other code is just
            // passed to the superclass.
            if (msg.what == 1) {
                // A colour tick goes through colorButChange, so the swatches are recoloured as
                // well. A brightness tick sends command 0x33 with liangdu and four zeros.
                if (col)
                    colorButChange(colorx);
                else
                    sedData(0x33,liangdu,0,0,0,0);
            }
            super.handleMessage(msg);
        }
    };
    TextView butGradient,butSelect;
    /**
     * Gradient flips between sending command 0x31 and command 0x32. select records whether all ten
     * swatches are currently ticked.
     */
    boolean Gradient=false,select=false;
    /**
     * Segment mask: bits 0..7 of duan1 are swatches 1..8, and bits 0..1 of duan2 are swatches 9
     * and 10. For example, ticking swatches 1, 3 and 10 gives duan1 = 0x05 and duan2 = 0x02.
     */
    byte duan1=0,duan2=0;
    private color_hu coloeee1,coloeee2,coloeee3,coloeee4,coloeee5,coloeee6,coloeee7,coloeee8,coloeee9,coloeee10;

    //读取参数
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
//获取布局
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView=inflater.inflate(R.layout.fragment_color1,container,false);
        return rootView;
    }
//初始化控件并发送初始状态
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the selected device's MAC to setTime before the first command is written.
        MyApplication.getInstance().setTime(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac());
        View_init(view);
        // Startup sequence: command 0x31, then a 0x30 colour frame with both mask bytes at 255 and
        // colour 153,153,153 (0x999999). The swatches are not recoloured by this frame.
        sedData(0x31, 0, 0, 0, 0, 0);
        sedData(0x30, 255, 255, 153, 153, 153);
    }
//页面可见时发送模式命令
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends command 0x31 again each time the page becomes visible.
        if (isVisibleToUser) {
            sedData(0x31, 0, 0, 0, 0, 0);
            Log.i("devlog", "0000setUserVisibleHint1");
        } else {
            Log.i("devlog", "0000setUserVisibleHint2");
        }
    }
//创建颜色滚轮
    public static color1 newInstance(String param1, String param2) {
        // Both parameters are ignored; the fragment is built with no arguments.
        color1 fragment = new color1();
        return fragment;
    }
//初始化控件并设置监听事件
    public void View_init(View v){
        v.findViewById(R.id.OFFOn).setOnClickListener(this);
        v.findViewById(R.id.color_but1).setOnClickListener(this);
        v.findViewById(R.id.color_but2).setOnClickListener(this);
        v.findViewById(R.id.color_but3).setOnClickListener(this);
        v.findViewById(R.id.color_but4).setOnClickListener(this);
        v.findViewById(R.id.color_but5).setOnClickListener(this);
        v.findViewById(R.id.color_but6).setOnClickListener(this);

        // The power icon starts from the on/off flag stored on the selected device, so it matches
        // what onClick will toggle.
        if (MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).isOnOff()) {
            v.findViewById(R.id.OFFOn).setBackgroundResource(R.mipmap.on);
        } else {
            v.findViewById(R.id.OFFOn).setBackgroundResource(R.mipmap.off);
        }

        butSelect = v.findViewById(R.id.select);
        butSelect.setOnClickListener(this);
        // The label starts as select_all to match select = false.
        butSelect.setText(R.string.select_all);

        butGradient = v.findViewById(R.id.Gradient);
        butGradient.setOnClickListener(this);

        // All swatches start white and unticked, which matches duan1 = duan2 = 0.
        coloeee1 = v.findViewById(R.id.coloeee1);
        coloeee1.setColor_hu_color(Color.WHITE);
        coloeee1.setOnClickListener(this);
        coloeee2 = v.findViewById(R.id.coloeee2);
        coloeee2.setColor_hu_color(Color.WHITE);
        coloeee2.setOnClickListener(this);
        coloeee3 = v.findViewById(R.id.coloeee3);
        coloeee3.setColor_hu_color(Color.WHITE);
        coloeee3.setOnClickListener(this);
        coloeee4 = v.findViewById(R.id.coloeee4);
        coloeee4.setColor_hu_color(Color.WHITE);
        coloeee4.setOnClickListener(this);
        coloeee5 = v.findViewById(R.id.coloeee5);
        coloeee5.setColor_hu_color(Color.WHITE);
        coloeee5.setOnClickListener(this);
        coloeee6 = v.findViewById(R.id.coloeee6);
        coloeee6.setColor_hu_color(Color.WHITE);
        coloeee6.setOnClickListener(this);
        coloeee7 = v.findViewById(R.id.coloeee7);
        coloeee7.setColor_hu_color(Color.WHITE);
        coloeee7.setOnClickListener(this);
        coloeee8 = v.findViewById(R.id.coloeee8);
        coloeee8.setColor_hu_color(Color.WHITE);
        coloeee8.setOnClickListener(this);
        coloeee9 = v.findViewById(R.id.coloeee9);
        coloeee9.setColor_hu_color(Color.WHITE);
        coloeee9.setOnClickListener(this);
        coloeee10 = v.findViewById(R.id.coloeee10);
        coloeee10.setColor_hu_color(Color.WHITE);
        coloeee10.setOnClickListener(this);
        coloeee1.setColor_hu_chek(false);
        coloeee2.setColor_hu_chek(false);
        coloeee3.setColor_hu_chek(false);
        coloeee4.setColor_hu_chek(false);
        coloeee5.setColor_hu_chek(false);
        coloeee6.setColor_hu_chek(false);
        coloeee7.setColor_hu_chek(false);
        coloeee8.setColor_hu_chek(false);
        coloeee9.setColor_hu_chek(false);
        coloeee10.setColor_hu_chek(false);
        // Declared final so the anonymous listeners below can use it.
        final ColorPickerView picker = (ColorPickerView) v.findViewById(R.id.colorPickerView);
        picker.setIndicatorColor(Color.WHITE);
        picker.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        // A horizontal hue bar running red, purple, blue, cyan, green, yellow and back to red.
        picker.setColors(0xffff0000, 0xff800080, 0xff0000ff,0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000);

        // Returns false so the picker still gets every event. ACTION_UP clears colflag, which ends
        // MyThread's loop.
        picker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    colflag=false;
                }

                return false;
            }
        });


        picker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // Only records the colour. The running MyThread tick sends it, so change events
                // are throttled to one send per 100 ms.
                colorx = color;
                col = true;
                Log.i("Color1","" + String.format("#%X", color));
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
                // Each drag start launches a new MyThread. It keeps ticking until colflag becomes
                // false.
                colflag=true;
                new color1.MyThread().start();
                ispicker2=false;
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                colflag=false;
                // Sends the colour the picker ends on straight away, so the final position is not
                // lost between 100 ms ticks.
                colorButChange(picker.getColor());

            }

        });

        picker2 = (ColorPickerView) v.findViewById(R.id.colorPickerView2);
        picker2.setIndicatorColor(Color.WHITE);
        picker2.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        // A white-to-orange bar. Its output is dimmed before it is sent.
        picker2.setColors(Color.WHITE,0xffff8a00);

        picker2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    colflag=false;

                }
                return false;
            }
        });

        picker2.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                colorx = color;
                // Forces the HSV value to 0.6 but keeps hue and saturation. For example, pure
                // white (S=0, V=1) becomes 0xFF999999, because 0.6 × 255 = 153.
                float[] hsv = new float[3];
                Color.colorToHSV(colorx, hsv);
                hsv[2] = 0.6f;
                colorx=Color.HSVToColor(hsv);
                col = true;
                Log.i("Color1","" + String.format("#%X", colorx));
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
                colflag=true;
                // Makes colorButChange paint the swatches with this slider's undimmed colour,
                // while the dimmed colour is what gets sent.
                ispicker2=true;
                new color1.MyThread().start();

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                colflag=false;
                // Re-reads the picker's final colour and applies the same 0.6 dimming, so the
                // release send matches the ticks sent during the drag.
                colorx=picker.getColor();
                float[] hsv = new float[3];
                Color.colorToHSV(colorx, hsv);
                hsv[2] = 0.6f;
                colorx=Color.HSVToColor(hsv);
                colorButChange(colorx);

            }

        });

        final ColorPickerView picker3 = (ColorPickerView) v.findViewById(R.id.colorPickerView3);
        picker3.setIndicatorColor(Color.WHITE);
        picker3.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
        // A white-to-black bar. Only the blue channel of its colour is used, as a brightness
        // value.
        picker3.setColors(Color.WHITE,Color.BLACK);

        picker3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    colflag=false;
                }
                return false;
            }
        });

        picker3.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // 亮度取蓝色分量换算成百分比，限制在10~100
                int brightness=color&255;
                // Converts 0..255 to a percentage. For example, blue 128 gives 128 / 2.55 = 50.2,
                // which becomes 50; blue 20 gives 7, which is clamped up to 10.
                brightness=(int)(brightness/2.55);
                if(brightness<10)
                    brightness=10;
                if(brightness>100)
                    brightness=100;
                liangdu=brightness;
                // Switches the handler to brightness frames for the ticks that follow.
                col = false;
                Log.i("Color1","" + String.format("#%X", color));
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
                colflag=true;
                new color1.MyThread().start();
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
                // Unlike the two colour sliders, release sends nothing here. The last brightness
                // sent is whatever the worker's last tick picked up.
                colflag=false;

            }

        });
        ((color_kuai)v.findViewById(R.id.color_but1)).setColor_hu_color(Color.RED);
        ((color_kuai)v.findViewById(R.id.color_but2)).setColor_hu_color(Color.GREEN);
        ((color_kuai)v.findViewById(R.id.color_but3)).setColor_hu_color(Color.BLUE);
        ((color_kuai)v.findViewById(R.id.color_but4)).setColor_hu_color(Color.YELLOW);
        ((color_kuai)v.findViewById(R.id.color_but5)).setColor_hu_color(Color.CYAN);
        ((color_kuai)v.findViewById(R.id.color_but6)).setColor_hu_color(Color.WHITE);
    }
//设置灯的状态
    private void sedData(int a, int b, int c, int d, int e, int f) {

        // Frame layout: 0xcd, the command byte a, parameters b..f, twelve zero bytes, then 0x12,
        // for 20 bytes in all. Each int is cast to a byte, keeping its low 8 bits.
        MyApplication.getInstance().writeByteToMacLight(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(), new byte[]{(byte) 0xcd, (byte) a, (byte) b,(byte)c, (byte)d, (byte)e, (byte)f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});

    }
//控件监听点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every clickable view set up in View_init routes
        // here.
        switch (v.getId()) {
            case R.id.OFFOn:
                // Toggles according to the device's stored flag, not the icon. It sends 0x35 when
                // the device is on and 0x34 when it is off, then updates the icon and the flag to
                // match.
                if (MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).isOnOff()) {
                    sedData(0x35, 0, 0, 0, 0, 0);
                    v.findViewById(R.id.OFFOn).setBackgroundResource(R.mipmap.off);
                    MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setOnOff(false);
                } else {
                    sedData(0x34, 0, 0, 0, 0, 0);
                    v.findViewById(R.id.OFFOn).setBackgroundResource(R.mipmap.on);
                    MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).setOnOff(true);
                }
                break;
            case R.id.Gradient:
                // Each press alternates between sending 0x31 and 0x32, and swaps the button label
                // to match.
                if(Gradient){
                    sedData(0x31, 0, 0, 0, 0, 0);
                    Gradient=false;
                    butGradient.setText(R.string.Gradient);
                }else{
                    Gradient=true;
                    sedData(0x32, 0, 0, 0, 0, 0);
                    butGradient.setText(R.string.Off_Gradient);
                }
                break;
            case R.id.color_but1:
                // Clears ispicker2 so the swatches show the preset colour rather than the
                // white-to-orange slider's colour.
                ispicker2=false;
                colorButChange(Color.RED);
                break;
            case R.id.color_but2:
                ispicker2=false;
                colorButChange(Color.GREEN);
                break;
            case R.id.color_but3:
                ispicker2=false;
                colorButChange(Color.BLUE);
                break;
            case R.id.color_but4:
                ispicker2=false;
                colorButChange(Color.YELLOW);
                break;
            case R.id.color_but5:
                ispicker2=false;
                colorButChange(Color.CYAN);
                break;
            case R.id.select:
                // Toggles all ten swatches at once. Ticking all sets duan1 = 0xFF and duan2 =
                // 0x03, which sets every segment bit; unticking all resets both masks to 0.
                if(select){
                    coloeee1.setColor_hu_chek(false);
                    coloeee2.setColor_hu_chek(false);
                    coloeee3.setColor_hu_chek(false);
                    coloeee4.setColor_hu_chek(false);
                    coloeee5.setColor_hu_chek(false);
                    coloeee6.setColor_hu_chek(false);
                    coloeee7.setColor_hu_chek(false);
                    coloeee8.setColor_hu_chek(false);
                    coloeee9.setColor_hu_chek(false);
                    coloeee10.setColor_hu_chek(false);
                    duan1=0;
                    duan2=0;
                    select=false;
                    butSelect.setText(R.string.select_all);
                }else{
                    coloeee1.setColor_hu_chek(true);
                    coloeee2.setColor_hu_chek(true);
                    coloeee3.setColor_hu_chek(true);
                    coloeee4.setColor_hu_chek(true);
                    coloeee5.setColor_hu_chek(true);
                    coloeee6.setColor_hu_chek(true);
                    coloeee7.setColor_hu_chek(true);
                    coloeee8.setColor_hu_chek(true);
                    coloeee9.setColor_hu_chek(true);
                    coloeee10.setColor_hu_chek(true);
                    select=true;
                    duan1=(byte)0xFF;
                    duan2=(byte)0x03;
                    butSelect.setText(R.string.Unselect_all);
                }
                break;

            case R.id.coloeee1:

                // Each swatch case flips the swatch's own bit and its tick to match. The compound
                // &= and |= cast the int result back to byte implicitly. For example, with duan1 =
                // 0x05, unticking swatch 1 leaves 0x04.
                if(coloeee1.isColor_hu_chek()){
                    duan1 &= 0xFE;
                    coloeee1.setColor_hu_chek(false);
                }else{
                    duan1 |= (byte) 0x01;
                    coloeee1.setColor_hu_chek(true);
                }
                break;
            case R.id.coloeee2:
                if(coloeee2.isColor_hu_chek()){
                    // Clears bit 1 of duan1 (swatch 2). 0xFD is every bit except 0x02.
                    duan1 &=0xFD;
                    coloeee2.setColor_hu_chek(false);
                }else{
                    duan1 |= (byte) 0x02;
                    coloeee2.setColor_hu_chek(true);

                }
                break;
            case R.id.coloeee3:
                if(coloeee3.isColor_hu_chek()){
                    duan1 &=0xFB;
                    coloeee3.setColor_hu_chek(false);
                }else{
                    duan1 |= (byte) 0x04;
                    coloeee3.setColor_hu_chek(true);
                }
                break;
            case R.id.coloeee4:
                if(coloeee4.isColor_hu_chek()){
                    // Clears bit 3 of duan1 (swatch 4).
                    duan1 &=0xF7;
                    coloeee4.setColor_hu_chek(false);
                }else{
                    duan1 |= (byte) 0x08;
                    coloeee4.setColor_hu_chek(true);
                }
                break;
            case R.id.coloeee5:
                if(coloeee5.isColor_hu_chek()){
                    duan1 &= 0xEF;
                    coloeee5.setColor_hu_chek(false);
                }else{
                    duan1 |= (byte) 0x10;
                    coloeee5.setColor_hu_chek(true);
                }
                break;
            case R.id.coloeee6:
                if(coloeee6.isColor_hu_chek()){
                    duan1 &= 0xDF;
                    coloeee6.setColor_hu_chek(false);
                }else{
                    duan1 |= (byte) 0x20;
                    coloeee6.setColor_hu_chek(true);
                }
                break;
            case R.id.coloeee7:
                if(coloeee7.isColor_hu_chek()){
                    duan1 &= 0xBF;
                    coloeee7.setColor_hu_chek(false);
                }else{
                    duan1 |= (byte) 0x40;
                    coloeee7.setColor_hu_chek(true);
                }
                break;
            case R.id.coloeee8:
                if(coloeee8.isColor_hu_chek()){
                    // Clears bit 7 of duan1 (swatch 8).
                    duan1 &= 0x7F;
                    coloeee8.setColor_hu_chek(false);
                }else{
                    // The cast makes 0x80 the byte -128, and OR-ing it in sets the top bit of
                    // duan1.
                    duan1 |= (byte) 0x80;
                    coloeee8.setColor_hu_chek(true);
                }
                break;
            case R.id.coloeee9:
                if(coloeee9.isColor_hu_chek()){
                    // Swatches 9 and 10 use the low two bits of duan2 instead of duan1.
                    duan2 &= 0xFE;
                    coloeee9.setColor_hu_chek(false);
                }else{
                    duan2 |= (byte) 0x01;
                    coloeee9.setColor_hu_chek(true);
                }

                break;
            case R.id.coloeee10:

                if(coloeee10.isColor_hu_chek()){
                    duan2 &= 0xFD;
                    coloeee10.setColor_hu_chek(false);
                }else{
                    duan2 |= (byte) 0x02;
                    coloeee10.setColor_hu_chek(true);
                }
                break;
            case R.id.color_but6:
                ispicker2=false;
                // The white preset sends grey 0x808080 to the light. colorButChange maps that
                // value back to white for the swatch display.
                colorButChange(0xff808080);
                break;
        }

    }
//改变灯光的颜色
    private void colorButChange(int color) {

        // The colour frame carries duan2, duan1, then red, green and blue. For example, Color.RED
        // (0xFFFF0000) sends 255, 0, 0, and the alpha byte is dropped.
        sedData(0x30, duan2, duan1,(color>>16)&0xFF,(color>>8)&0xFF,color&0xFF);
        if(color==0xff808080){//白色按钮发送灰色值，界面显示为白色
            color=Color.WHITE;
        }
        // While picker2 is in use, the swatch colour ignores color and takes the slider's undimmed
        // colour.
        if(ispicker2)
            color=picker2.getColor();
        // Only swatches whose bit is set are recoloured, so an empty mask changes no swatch even
        // though the frame is still sent.
        if((duan1&0x01)==0x01)
            coloeee1.setColor_hu_color(color);
        if((duan1&0x02)==0x02)
            coloeee2.setColor_hu_color(color);
        if((duan1&0x04)==0x04)
            coloeee3.setColor_hu_color(color);
        if((duan1&0x08)==0x08)
            coloeee4.setColor_hu_color(color);
        if((duan1&0x10)==0x10)
            coloeee5.setColor_hu_color(color);
        if((duan1&0x20)==0x20)
            coloeee6.setColor_hu_color(color);
        if((duan1&0x40)==0x40)
            coloeee7.setColor_hu_color(color);
        if((duan1&0x80)==0x80)
            coloeee8.setColor_hu_color(color);
        if((duan2&0x01)==0x01)
            coloeee9.setColor_hu_color(color);
        if((duan2&0x02)==0x02)
            coloeee10.setColor_hu_color(color);
    }

    //拖动滑条期间每100ms通知一次handler发送数据
    class MyThread extends Thread {
        @Override
        public void run() {
            // Sleeps before each post, so a drag that ends within 100 ms gets no tick from this
            // thread. It then posts every 100 ms until colflag is false.
            while (colflag) {
                try {
                    Thread.sleep(100);
                    // A new Message is created for every tick, and handler delivers it on its own
                    // looper.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupt only prints the stack trace. The loop continues for as long as
                    // colflag stays true.
                    e.printStackTrace();
                }
            }
        }
    }

}
