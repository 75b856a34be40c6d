package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (not served by any registry): how a QQ call reports back.
 */
public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError uiError);

    void onCancel();
}
