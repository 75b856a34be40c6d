package com.alverex.chicun.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alverex.chicun.app.TimeControlApplication;
import com.common.util.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's answer to the sign-in request: a granted one stores its code under "wx_code", any other
 * stores "cancle"; LoginNewActivity reads it when it resumes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeControlApplication.getIwxapi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SPUtils.put(this, "wx_code", ((SendAuth.Resp) baseResp).code);
        } else {
            SPUtils.put(this, "wx_code", "cancle");
        }
    }
}
