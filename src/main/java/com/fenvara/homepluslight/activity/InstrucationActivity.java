package com.fenvara.homepluslight.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.fenvara.homepluslight.R;

/**
 * The usage instructions, shown as text by the layout.
 */
public class InstrucationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_instrucation);
    }
}
