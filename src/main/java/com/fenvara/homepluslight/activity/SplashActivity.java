/*
 * Shows the splash layout, asks at runtime for fine and coarse location access through
 * AndPermission, then opens DevActivity. The move to DevActivity is scheduled in onCreate apart
 * from the permission callbacks. It therefore happens about 700 ms later (the 500 ms post delay
 * plus a 200 ms sleep), whether or not the user has answered the permission dialogs.
 */
package com.fenvara.homepluslight.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenvara.homepluslight.R;
import com.yanzhenjie.permission.AndPermission;

public class SplashActivity extends Activity {

    /**delay time**/
    private final int SPLASH_DISPLAY_LENGHT = 500;

    /**
     * Set to 1 by the coarse-location granted callback and to 0 by the denied callback; it stays 0
     * until one of them runs.
     */
    private int coarseLocationGranted = 0;

    private int reserved2 = 0;

    private int reserved3 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Permission requests start before the delayed hand-off is posted, so the dialogs can
        // appear over the splash.
        requestPermissions();

        // welcome page
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent mainIntent = new Intent(SplashActivity.this, DevActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so pressing Back in
                // DevActivity does not return here.
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    /**
     * Checks each permission in order, logs the first one that is denied and stops there; an empty
     * array returns true.
     */
    public static boolean checkPermission1(Context context, String[] permissions) {
        boolean granted = true;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        for (String permission : permissions) {
            int ret = pm.checkPermission(permission, packageName);
            if (ret == PackageManager.PERMISSION_DENIED) {
                granted = false;
                Log.w("", "required permission not granted . permission = " + permission);
                break;
            }
        }

        return granted;
    }

    /**
     * Both requests are started back to back without waiting for each other; the fine-location
     * result is only logged, while the coarse-location result is stored in coarseLocationGranted.
     */
    void requestPermissions() {
        AndPermission.with(this).runtime().permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(permissions -> {
                    Log.e("", "");
                }).onDenied(permissions ->{
            Log.e("", "");
        }).start();

        AndPermission.with(this).runtime().permission(Manifest.permission.ACCESS_COARSE_LOCATION).
                onGranted(permissions -> {
                    Log.e("", "");
                    coarseLocationGranted = 1;
                }).onDenied(permissions -> {
            Log.e("", "");
            coarseLocationGranted = 0;
        }).start();
    }



}
