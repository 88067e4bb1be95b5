/*
 * Turns phone shakes into random light colours. A ShakeDetector started in onCreate calls
 * hearShake, which vibrates, tints the tip text with a random RGB colour and sends the same colour
 * to the lights. Devices of item type 2 get a 20-byte frame written to the current device's MAC;
 * any other type goes through setRGBToAllLight. The detector is stopped both by the back button
 * and in onDestroy.
 */
package com.fenvara.homepluslight.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.application.MyApplication;
import com.squareup.seismic.ShakeDetector;

import java.util.Random;

public class ShakeActivity extends Activity implements ShakeDetector.Listener {
    TextView tipText;
    ShakeDetector shakeDetector;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            //设置颜色
            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_shake);
        SensorManager sensorManager = (SensorManager) getSystemService(
                Context.SENSOR_SERVICE);
        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);

        // For item type 2 only, a fixed 20-byte frame is written to the device once on entry,
        // before any shake.
        if(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getMyitemType()==2)
            MyApplication.getInstance().writeByteToMacLight(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(),new byte[] {(byte) 0xcd,0x31,(byte) 0xff,(byte) 0xff,0,0,0, 0,0,0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                shakeDetector.stop();
            }
        });
        tipText = findViewById(R.id.textView3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here as well ends sensor listening however the activity closes, not only
        // through the back button.
        shakeDetector.stop();
    }

    @Override
    public void hearShake() {
        Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        long [] pattern = {100,400};   // 等待100ms，振动400ms
        vibrator.vibrate(pattern,-1);  // -1 表示不重复

        Random random = new Random();
        // nextInt(256) yields 0–255 for each channel, the full range Color.rgb accepts.
        int redPixcel = random.nextInt(256);
        int greenPixcel = random.nextInt(256);
        int bluePixcel = random.nextInt(256);
        tipText.setTextColor(Color.rgb(redPixcel,greenPixcel,bluePixcel));
        changColorRGB(redPixcel ,greenPixcel,bluePixcel);
    }
    /**
     * Channel values 0–255 are cast to byte and keep their bit pattern: 200 becomes -56 in Java
     * but goes out as 0xC8. They sit at offsets 4–6 of the frame.
     */
    private void changColorRGB(int red, int green, int blue) {
        if (MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getMyitemType() == 2) {
            MyApplication.getInstance().writeByteToMacLight(
                    MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(), new byte[]{(byte) 0xcd, 0x30, (byte) 0xff, (byte) 0xff, (byte) red, (byte) green, (byte) blue, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});
        } else {
            MyApplication.getInstance().setRGBToAllLight(red, green, blue);
        }
    }
}
