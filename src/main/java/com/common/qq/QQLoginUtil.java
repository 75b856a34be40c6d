/*
 * Drives a QQ sign-in through the QQ SDK's Tencent object and reports to a QQListener. login asks
 * the SDK for all scopes and checks that the answer has an openid and an access token. It then
 * stores them on the Tencent object and reports loginSuccess. getQQUserInfo sets the same
 * credentials from its own arguments and fetches the nickname and avatar. Errors and cancels from
 * both calls reach loginError through the shared Listener base.
 */
package com.common.qq;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ SDK: login, then the user's profile.
 */
public class QQLoginUtil {
    /**
     * One shared instance; it keeps no state, because the Tencent object comes in with each call.
     */
    private static final QQLoginUtil INSTANCE = new QQLoginUtil();

    public static QQLoginUtil getInstance() {
        return INSTANCE;
    }

    public void login(final Tencent tencent, Activity activity, final QQListener listener) {
        tencent.login(activity, "all", new Listener(listener) {
            @Override
            public void onComplete(Object o) {
                JSONObject json = (JSONObject) o;
                String openId = json.optString("openid");
                String accessToken = json.optString("access_token");
                String expires = json.optString("expires_in");
                // optString gives an empty string for a missing key, so an answer without openid
                // or access_token fails here instead of storing empty credentials.
                if (openId.isEmpty() || accessToken.isEmpty()) {
                    listener.loginError("QQ登录失败");
                    return;
                }
                // getQQUserInfo sets these again from its own arguments, so it does not depend on
                // this step having run.
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, expires);
                listener.loginSuccess(openId, accessToken, expires);
            }
        });
    }

    public void getQQUserInfo(Context context, Tencent tencent, String openId, String accessToken, String expires,
                              final QQListener listener) {
        // The credentials go onto the Tencent object before getQQToken reads them for the UserInfo
        // request.
        tencent.setOpenId(openId);
        tencent.setAccessToken(accessToken, expires);
        new UserInfo(context, tencent.getQQToken()).getUserInfo(new Listener(listener) {
            @Override
            public void onComplete(Object o) {
                JSONObject json = (JSONObject) o;
                // A missing nickname or figureurl_qq_2 reaches the listener as an empty string.
                listener.getUserInfoSuccess(json.optString("nickname"), json.optString("figureurl_qq_2"));
            }
        });
    }

    /**
     * Errors and cancels go to the listener's loginError.
     */
    private abstract static class Listener implements IUiListener {
        private final QQListener listener;

        Listener(QQListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(UiError uiError) {
            // Because both calls share this base, a failed profile request is also reported as
            // loginError.
            listener.loginError(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            listener.loginError("取消QQ登录");
        }
    }
}
