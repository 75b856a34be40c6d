/*
 * Builds a modal dialog whose whole content is one button, titled by the caller.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A dialog with a title and one button.
 */
public class ZDYTipDialog extends Dialog {

    public ZDYTipDialog(Context context, String title, String buttonText, View.OnClickListener listener) {
        super(context);
        // Back presses do not close it; within this class, the button's listener is the only way
        // out.
        setCancelable(false);
        setTitle(title);
        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(listener);
        setContentView(button);
    }
}
