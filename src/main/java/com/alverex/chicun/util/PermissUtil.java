/*
 * Checks a set of runtime permissions in one pass and asks the system only for the ones not yet
 * granted; appNeedPermissions lists the storage and camera permissions the app needs.
 */
package com.alverex.chicun.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissUtil {
    public static final String[] appNeedPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * True when every permission is granted; otherwise asks for the missing ones and returns false.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty input array also lands here and returns true without asking.
        if (missing.isEmpty()) {
            return true;
        }
        // The answer arrives in the activity's onRequestPermissionsResult with request code 101,
        // distinct from the 100 used by BaseActivity.requestPermission.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 101);
        return false;
    }
}
