package com.common.net.mywidget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private final TextView txtTitle;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        txtTitle = new TextView(context);
        txtTitle.setPadding(pad, 0, 0, 0);
        root.addView(txtTitle);
        setContentView(root);
    }

    /**
     * Sets the text that the dialog shows beside the spinner.
     */
    public void setTitle(String title) {
        txtTitle.setText(title);
    }
}
