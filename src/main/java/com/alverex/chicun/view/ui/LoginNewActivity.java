/*
 * Lets the user sign in with QQ or WX and turns that sign-in into a login on the app's own server.
 * A WX tap only launches the external client. The outcome comes back through the "wx_code" entry
 * in SPUtils, which onResume reads and trades first for an openId and access token, then for an
 * avatar and name. A QQ tap runs the Tencent flow, whose activity result is forwarded in
 * onActivityResult, and then fetches the nickname and avatar. Both paths end in Login, which posts
 * the profile, stores the returned uid and token with the profile in SPUtils, and closes the
 * activity.
 */
package com.alverex.chicun.view.ui;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.mywidget.LoadingDialog;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.qq.QQListener;
import com.common.qq.QQLoginUtil;
import com.common.util.LogUtil;
import com.common.util.PackageManagerUtil;
import com.common.util.SPUtils;
import com.common.util.ToastUtil;
import com.common.wx.WXLoginUtil;
import com.common.wx.WxHandlerListener;
import com.google.gson.JsonObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.alverex.chicun.R;
import com.alverex.chicun.app.TimeControlApplication;
import com.alverex.chicun.base.BaseActivity;
import com.alverex.chicun.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class LoginNewActivity extends BaseActivity {

    /**
     * Created in initEventAndData and shared by the QQ login call and the QQ user-info call.
     */
    private Tencent tencent;//qq

    @Override
    protected void createPresenter() {

    }

    @Override
    protected int getLayout() {

        return R.layout.activity_login_new;
    }

    /**
     * One dialog serves both WX steps; each step sets its own title before showing it, so the text
     * tells which step is running.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void initEventAndData() {
        loadingDialog = new LoadingDialog(this);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "wx_code" holds one of three things: the marker "cancle", a code waiting to be
        // exchanged, or "" when nothing is pending. The marker only shows a toast, and a non-empty
        // code starts getOpenId.
        if ("cancle".equals(SPUtils.get(LoginNewActivity.this, "wx_code", "").toString())) {
            ToastUtil.getInstance().showErrorMsg("取消微信登录");
        } else if (!"".equals(SPUtils.get(LoginNewActivity.this, "wx_code", "").toString())) {
            getOpenId(SPUtils.get(LoginNewActivity.this, "wx_code", "").toString());
        }
        // Reset on every resume, so a code is exchanged at most once even when the activity
        // resumes again later, for example after a dialog or another screen.
        SPUtils.put(LoginNewActivity.this, "wx_code", "");
    }

    /**
     * 获取微信授权登录openId和AccessToken
     *
     * @param code 微信code值
     */
    private void getOpenId(String code) {
        // First WX step, which trades the code for openId and accessToken. Only getOpenidSuccess
        // carries the flow on; loginError does nothing, so on failure the user just sees the
        // dialog close.
        WXLoginUtil.getOpenId("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, new WxHandlerListener() {
            @Override
            public void start() {
                loadingDialog.setTitle("授权中...");
                loadingDialog.show();
            }

            @Override
            public void finish() {
                loadingDialog.dismiss();

            }

            @Override
            public void getPersonalInfoSuccess(String avatar, String name) {

            }

            @Override
            public void getOpenidSuccess(String openId, String accessToken) {
                // Chains straight into the second step with the pair just received.
                getWxInfo(openId, accessToken);
            }

            @Override
            public void loginError() {

            }
        });
    }

    private void getWxInfo(final String openId, final String accessToken) {
        // Second WX step, which fetches avatar and name for the openId. On success it passes them
        // to Login with type "wx"; loginError is empty here too.
        WXLoginUtil.getWxInfo(openId, accessToken, new WxHandlerListener() {
            @Override
            public void start() {
                loadingDialog.setTitle("获取用户信息...");
                loadingDialog.show();
            }

            @Override
            public void finish() {
                loadingDialog.dismiss();
            }

            @Override
            public void getPersonalInfoSuccess(String avatar, String name) {
                Login("wx", openId, avatar, name);
            }

            @Override
            public void getOpenidSuccess(String openId, String accessToken) {

            }

            @Override
            public void loginError() {

            }
        });

    }

    /**
     * Shared by both providers: type is "wx" or "qq", and openId, avatar and name come from the
     * provider's user-info step. The ProgressSubscriber shows "登录中..." while HttpManager.userLogin
     * runs.
     */
    private void Login(final String type, final String openId, final String avatar, final String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("openid", openId);
        map.put("type", type);
        map.put("nickname", name);
        map.put("avatar", avatar);
        LogUtil.d("dsfasd", map.toString());
        SubjectPost subjectPost =
                new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The response must hold both "uid" and "token". The stored "token" is
                        // what MoreAcitivity checks to decide whether the user must log in first.
                        JsonObject object = JSONUtils.getAsJsonObject(o);
                        SPUtils.put(LoginNewActivity.this, "openId", openId);
                        SPUtils.put(LoginNewActivity.this, "nickname", name);
                        SPUtils.put(LoginNewActivity.this, "av", avatar);
                        SPUtils.put(LoginNewActivity.this, "login_type", type);
                        SPUtils.put(LoginNewActivity.this, "user_id", object.get("uid").getAsString());
                        SPUtils.put(LoginNewActivity.this, "token", object.get("token").getAsString());
                        ToastUtil.getInstance().showSuccessMsg("登录成功");
                        Log.d("getUis", object.get("uid") + "");
                        // Closing returns to the screen that opened login, for example
                        // MoreAcitivity after its "请先登录" redirect.
                        finish();

                    }

                    @Override
                    public void onFail(Object error) {
                        // Nothing is stored on failure, so "token" stays as it was and the user is
                        // still treated as logged out.
                        ToastUtil.getInstance().showErrorMsg(error.toString());
                    }
                }, this, true, false, "登录中..."), map);
        HttpManager.getInstance().userLogin(subjectPost);
    }

    @OnClick({R.id.img_wx,R.id.img_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_qq:
                QQLoginUtil.getInstance().login(tencent, this, new QQListener() {
                    @Override
                    public void loginSuccess(String openId, String accessToken, String expires) {
                        // For QQ, openId and login_type are saved here, before the server login;
                        // user_id and token only arrive later from Login.
                        SPUtils.put(LoginNewActivity.this, "openId", openId);
                        SPUtils.put(LoginNewActivity.this, "login_type", "qq");
                        ToastUtil.getInstance().showSuccessMsg("登录成功");
                        // Second QQ step; the server login runs only after the profile is fetched.
                        getUserQQInfo(openId, accessToken, expires);
                    }

                    @Override
                    public void loginError(String error) {
                        ToastUtil.getInstance().showErrorMsg(error);
                    }

                    @Override
                    public void getUserInfoSuccess(String nickName, String avatar) {

                    }

                });
                break;
            case R.id.img_wx:
                // Without the WX client installed there is nothing to launch, so the click stops
                // with a toast.
                if (PackageManagerUtil.getLaunchIntentForPackage(this, "com.tencent.mm") == null) {
                    ToastUtil.getInstance().showErrorMsg("请先安装微信客户端");
                    return;
                }
                // Only starts the external authorization. The code reaches this activity later
                // through SPUtils and is picked up in onResume.
                WXLoginUtil.login(TimeControlApplication.getIwxapi());
                break;

        }
    }

    private void getUserQQInfo(final String openId, String accessToken, String expires) {
        // Fetches the QQ nickname and avatar; only getUserInfoSuccess continues, passing them to
        // Login with type "qq".
        QQLoginUtil.getInstance().getQQUserInfo(this, tencent, openId, accessToken, expires, new QQListener() {
            @Override
            public void loginSuccess(String openId, String accessToken, String expires) {

            }

            @Override
            public void loginError(String error) {

            }

            @Override
            public void getUserInfoSuccess(String nickName, String avatar) {
                Login("qq", openId, avatar, nickName);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands QQ login results to the Tencent SDK; the listener given here has empty callbacks.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
