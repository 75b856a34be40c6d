package com.common.wx;

/**
 * What a call to WeChat's sign-in API reports: start, then its result or loginError, then finish.
 */
public interface WxHandlerListener {
    void start();

    void finish();

    void getPersonalInfoSuccess(String avatar, String name);

    void getOpenidSuccess(String openId, String accessToken);

    void loginError();
}
