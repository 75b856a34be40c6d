package com.common.net.listener;

/**
 * What a request reports: onStart, then onNext with the answer's data or onFail with a message,
 * then onComplete.
 */
public interface HttpOnNextListener {
    void onNext(Object o);

    void onFail(Object o);

    void onStart();

    void onComplete();
}
