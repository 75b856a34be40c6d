/*
 * Builds a two-button material message dialog in one call.
 */
package com.common.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

import top.limuyang2.customldialog.MaterialMsgDialog;

public class MyDialog {

    /**
     * Builds a two-button message dialog; the caller shows it with show().
     */
    public static MaterialMsgDialog showMaterialDialog(FragmentManager manager, String title, String message,
                                                       String leftText, View.OnClickListener leftListener,
                                                       String rightText, View.OnClickListener rightListener) {
        // The chained setters each yield a MaterialMsgDialog, and the last one is returned to the
        // caller; both listeners are passed through unchanged.
        return new MaterialMsgDialog(manager)
                .setTitle(title)
                .setMessage(message)
                .setLeftButton(leftText, leftListener)
                .setRightButton(rightText, rightListener);
    }
}
