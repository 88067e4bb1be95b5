package com.fenvara.homepluslight.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class CheckAudioPermission {

    /**
     * True when RECORD_AUDIO is granted; false without a context (a page not attached yet).
     */
    public static boolean isHasPermission(Context context) {
        return context != null && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
