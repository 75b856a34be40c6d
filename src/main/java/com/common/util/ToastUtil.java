/*
 * One shared toast helper. init must run before either show method, because until then the toasts
 * are made with a null context.
 */
package com.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts with the application context that init hands in.
 */
public class ToastUtil {
    private static final ToastUtil INSTANCE = new ToastUtil();
    private Context context;

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is held, so the stored reference does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public void showErrorMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
