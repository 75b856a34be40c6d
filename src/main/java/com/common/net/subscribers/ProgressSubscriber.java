package com.common.net.subscribers;

import android.content.Context;

import com.common.net.listener.HttpOnNextListener;
import com.common.net.mywidget.LoadingDialog;

/**
 * Hands a request's outcome to its listener and, when asked, shows a loading dialog with the given
 * text while the request runs.
 */
public class ProgressSubscriber<T> {
    private final HttpOnNextListener listener;
    private LoadingDialog dialog;

    public ProgressSubscriber(HttpOnNextListener listener, Context context, boolean showProgress, boolean cancelable, String text) {
        this.listener = listener;
        if (showProgress) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setTitle(text);
        }
    }

    public void onStart() {
        if (dialog != null) {
            dialog.show();
        }
        listener.onStart();
    }

    public void onNext(T t) {
        listener.onNext(t);
    }

    public void onError(String msg) {
        listener.onFail(msg);
    }

    public void onComplete() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        listener.onComplete();
    }
}
