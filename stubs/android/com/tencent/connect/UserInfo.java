package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (not served by any registry): the signed-in user's profile, as the QQ
 * app returned it with the login (nickname, figureurl_qq_2).
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject profile = Tencent.profile(token.getOpenId(), token.getAccessToken());
        if (profile == null) {
            listener.onError(new UiError(100030, "用户未授权", null));
        } else {
            listener.onComplete(profile);
        }
    }
}
