/*
 * Robolectric tests of WeChat and QQ sign-in on LoginNewActivity against the stub TestServer.
 * install registers fake WeChat or QQ activities with the shadow package manager, so the SDKs find
 * the app installed. wechatAnswers replays WeChat's reply through the WeChat SDK into
 * WXEntryActivity. The tests check the toasts when an app is missing or the user cancels, and the
 * settings saved once a login completes through the server.
 */
package com.alverex.chicun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.alverex.chicun.view.ui.LoginNewActivity;
import com.alverex.chicun.wxapi.WXEntryActivity;
import com.common.util.SPUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signing in with WeChat and QQ, through to the app's server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Adds an activity with one intent filter, so package queries and intent resolution find the
     * given package.
     */
    private void install(String packageName, String activity, String action, String category) {
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        if (category != null) {
            filter.addCategory(category);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Sends WeChat's answer to the auth request to WXEntryActivity, as the WeChat app does. */
    private void wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // The sending context reports WeChat's package name, so the message appears to come from
        // WeChat.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(wechat, args);
        // send only starts an activity from the application; that intent is then used to build
        // WXEntryActivity by hand, and it must finish after handling the answer.
        Intent answer = shadowOf(app).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatMissingAsksToInstallIt() {
        LoginNewActivity login = Robolectric.setupActivity(LoginNewActivity.class);
        // Nothing registers WeChat here, so the click only shows the install toast.
        TestServer.click(login, R.id.img_wx);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGrantedWeChatAuthLogsInThroughTheServer() throws Exception {
        // Registering WeChat's launcher activity makes the app count as installed.
        install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        ActivityController<LoginNewActivity> controller = Robolectric.buildActivity(LoginNewActivity.class).setup();
        LoginNewActivity login = controller.get();
        TestServer.click(login, R.id.img_wx);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The requested scope travels as an extra on the intent sent to WeChat.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-1");
        // WXEntryActivity only stores the code under wx_code. The login screen acts on it once it
        // is resumed, hence the pause and resume that follow.
        assertEquals("code-1", SPUtils.get(app, "wx_code", ""));
        controller.pause().resume();
        // The server calls finish later, so waitFor polls until the login screen finishes.
        TestServer.waitFor(login::isFinishing);
        String openId = SPUtils.get(app, "openId", "").toString();
        assertTrue(openId.startsWith("o"));
        assertEquals("wx", SPUtils.get(app, "login_type", ""));
        // The expected nickname is built from the last four characters of the openid.
        assertEquals("微信用户" + openId.substring(openId.length() - 4), SPUtils.get(app, "nickname", ""));
        assertTrue(SPUtils.get(app, "av", "").toString().endsWith("/uploads/head.png"));
        assertFalse("".equals(SPUtils.get(app, "token", "")));
        assertFalse("".equals(SPUtils.get(app, "user_id", "")));
        // A default of "x" tells a stored empty string apart from a missing key, so this checks
        // that wx_code was cleared.
        assertEquals("", SPUtils.get(app, "wx_code", "x"));
    }

    @Test
    public void aCancelledWeChatAuthSaysSo() {
        ActivityController<LoginNewActivity> controller = Robolectric.buildActivity(LoginNewActivity.class).setup();
        // A cancel stores "cancle" instead of a code. On resume the login screen shows a toast,
        // stays open and saves no token.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("cancle", SPUtils.get(app, "wx_code", ""));
        controller.pause().resume();
        assertEquals("取消微信登录", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        assertEquals("", SPUtils.get(app, "token", ""));
    }

    @Test
    public void qqLogsInWithTheQqAppsAnswerAndFailsWithoutTheApp() throws Exception {
        LoginNewActivity login = Robolectric.setupActivity(LoginNewActivity.class);
        TestServer.click(login, R.id.img_qq);
        // QQ is not yet registered, so the first click only shows the toast.
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());

        // Registering QQ's agent for the SDK's login action lets the SDK start it for a result.
        install(Tencent.QQ_PACKAGE, "com.tencent.open.agent.AgentActivity", Tencent.ACTION_LOGIN, Intent.CATEGORY_DEFAULT);
        TestServer.click(login, R.id.img_qq);
        // Idling runs any main-thread work the click posted, so the started request is there to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, request.getPackage());
        // The answer needs a non-empty openid and access_token, or QQLoginUtil.login reports
        // loginError instead of success.
        JSONObject answer = new JSONObject().put("openid", "QQ0001").put("access_token", "at").put("expires_in", "7776000")
                .put("nickname", "小明").put("figureurl_qq_2", "http://q.example/head.png");
        // The SDK reads QQ's answer as JSON text from the key_response extra.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("key_response", answer.toString()));
        TestServer.waitFor(login::isFinishing);
        assertEquals("QQ0001", SPUtils.get(app, "openId", ""));
        assertEquals("qq", SPUtils.get(app, "login_type", ""));
        assertEquals("小明", SPUtils.get(app, "nickname", ""));
        assertEquals("http://q.example/head.png", SPUtils.get(app, "av", ""));
        assertFalse("".equals(SPUtils.get(app, "token", "")));
    }
}
