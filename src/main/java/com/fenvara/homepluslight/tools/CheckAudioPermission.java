package com.fenvara.homepluslight.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class CheckAudioPermission {

    /**
     * True when RECORD_AUDIO is granted.
     */
    public static boolean isHasPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
