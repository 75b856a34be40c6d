/*
 * Sets up process-wide services when the app starts: it initializes the toast helper with the
 * application context, then creates and registers the WeChat API object that getIwxapi hands out.
 */
package com.alverex.chicun.app;

import android.app.Application;

import com.common.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class TimeControlApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI iwxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.getInstance().init(this);
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // Registration has to happen before WeChat calls are made; getIwxapi returns null until
        // onCreate has run.
        iwxapi.registerApp(WX_APP_ID);
    }

    /**
     * The WeChat API, registered with the app's WeChat id.
     */
    public static IWXAPI getIwxapi() {
        return iwxapi;
    }
}
