/*
 * Builds a plain dialog in code: a vertical layout holding a message text and one button, padded
 * by 16dp on every side. Callers set the message, the button label and the listener after
 * construction. A click reaches whichever listener is set at that moment, and the button does not
 * close the dialog on its own.
 */
package com.alverex.chicun.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and one confirm button.
 */
public class MyDialog extends Dialog {
    private final TextView txtMessage;
    private final Button btnConfirm;
    /**
     * Optional; it is read at click time, so it can be set or replaced after the dialog is built.
     */
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirmClick();
    }

    public MyDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, e.g. 16 × 3.0 density gives 48 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        txtMessage = new TextView(context);
        root.addView(txtMessage);
        btnConfirm = new Button(context);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a click does nothing.
                if (confirmListener != null) {
                    confirmListener.onConfirmClick();
                }
            }
        });
        root.addView(btnConfirm);
        setContentView(root);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setConfirmText(String text) {
        btnConfirm.setText(text);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }
}
