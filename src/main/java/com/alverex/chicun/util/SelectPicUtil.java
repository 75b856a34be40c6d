package com.alverex.chicun.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SelectPicUtil {
    /**
     * A cropped picture, read back by PhotoRepairActivity for its request 2.
     */
    public static Uri tempUri;

    /**
     * Opens the system's picture picker; its result comes back to the activity with requestCode.
     */
    public static void selectPic(Activity activity, int count, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
