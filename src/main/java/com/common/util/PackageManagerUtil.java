package com.common.util;

import android.content.Context;
import android.content.Intent;

public class PackageManagerUtil {

    /**
     * The launch intent of an installed app, or null when no such app is installed.
     */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
