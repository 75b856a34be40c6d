package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ SDK (not served by any registry), a plain sign-in: login asks the QQ app
 * (package com.tencent.mobileqq) for its result; onActivityResultData hands that result, the JSON
 * under "key_response", to the login's listener. Without a QQ app the listener gets an error.
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";

    private static IUiListener loginListener;
    /** What the QQ app returned, by openid, for UserInfo. */
    private static final Map<String, JSONObject> profiles = new HashMap<>();

    private final String appId;
    private final QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("client_id", appId).putExtra("scope", scope);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError(-1, "未安装QQ客户端", null));
            return;
        }
        loginListener = listener;
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || loginListener == null) {
            return false;
        }
        IUiListener login = loginListener;
        loginListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            login.onCancel();
            return true;
        }
        try {
            JSONObject response = new JSONObject(String.valueOf(data.getStringExtra("key_response")));
            profiles.put(response.optString("openid"), response);
            login.onComplete(response);
        } catch (JSONException e) {
            login.onError(new UiError(-4, "QQ返回数据错误", e.getMessage()));
        }
        return true;
    }

    /**
     * The profile that the QQ app returned with this openid and access token, or null.
     */
    public static JSONObject profile(String openId, String accessToken) {
        JSONObject response = profiles.get(openId);
        return response != null && response.optString("access_token").equals(accessToken) ? response : null;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
