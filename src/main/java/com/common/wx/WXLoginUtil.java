/*
 * WeChat sign-in in three steps. login sends an auth request with the snsapi_userinfo scope to the
 * WeChat app. getOpenId trades the code that WeChat returns for an openid and access token, and
 * getWxInfo uses those to fetch the avatar and nickname. Both HTTP calls go through get, which
 * reports start and finish and passes a good answer to the caller's Result. An errcode answer or a
 * failed request becomes loginError instead.
 */
package com.common.wx;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * WeChat sign-in: the auth request to the WeChat app, then WeChat's sign-in API for the openid and
 * the user's profile.
 */
public class WXLoginUtil {
    /**
     * Base of both API paths. HttpUtils.url may swap its scheme and host for the value of a system
     * property.
     */
    private static final String API = "https://api.weixin.qq.com/sns/";
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void login(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state travels with the request; the simulated answer in LoginTest carries the same
        // value.
        req.state = "wechat_login";
        api.sendReq(req);
    }

    public static void getOpenId(String appId, String secret, String code, final WxHandlerListener listener) {
        RequestParams params = new RequestParams();
        params.put("appid", appId);
        params.put("secret", secret);
        params.put("code", code);
        // authorization_code tells the API that code is the one-time code from the auth step.
        params.put("grant_type", "authorization_code");
        get("oauth2/access_token", params, listener, new Result() {
            @Override
            public void onResult(JSONObject json) {
                // Missing fields reach the listener as empty strings.
                listener.getOpenidSuccess(json.optString("openid"), json.optString("access_token"));
            }
        });
    }

    public static void getWxInfo(String openId, String accessToken, final WxHandlerListener listener) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        get("userinfo", params, listener, new Result() {
            @Override
            public void onResult(JSONObject json) {
                listener.getPersonalInfoSuccess(json.optString("headimgurl"), json.optString("nickname"));
            }
        });
    }

    private interface Result {
        void onResult(JSONObject json);
    }

    /**
     * An answer with an errcode, or no answer, is a loginError.
     */
    private static void get(String path, RequestParams params, final WxHandlerListener listener, final Result result) {
        // start and finish are reported around every request, whatever the outcome, so progress
        // handling in the listener always comes in pairs.
        client.get(HttpUtils.url(API + path), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.start();
            }

            @Override
            public void onFinish() {
                listener.finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The API can report an error inside a successful HTTP answer through an errcode
                // field, so the status code alone does not mean success.
                if (response.has("errcode")) {
                    listener.loginError();
                } else {
                    result.onResult(response);
                }
            }

            // Both failure overloads are handled: one for JSON error bodies and one for other
            // bodies.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.loginError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.loginError();
            }
        });
    }
}
