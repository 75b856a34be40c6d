package com.common.qq;

/**
 * What a QQ sign-in reports.
 */
public interface QQListener {
    void loginSuccess(String openId, String accessToken, String expires);

    void loginError(String error);

    void getUserInfoSuccess(String nickName, String avatar);
}
