/*
 * Builds a modal two-button dialog in code. The short constructor lays out the message above two
 * equal-width buttons whose listeners come from the caller. The long one first runs the short one;
 * for type 2 it then rebuilds the message as a SpannableString whose bracketed spans call their
 * own listeners. Back presses do not close the dialog, so the button listeners decide when it goes
 * away.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and two buttons. Type 2 also makes the first two 《…》 spans of
 * the message clickable, each with its own listener.
 */
public class ZDYDialog extends Dialog {
    /**
     * Kept as a field so the long constructor can replace the plain text with the linked version.
     */
    private final TextView txtContent;

    public ZDYDialog(Context context, String title, String content, String leftText, View.OnClickListener leftListener,
                     String rightText, View.OnClickListener rightListener) {
        super(context);
        setCancelable(false);
        setTitle(title);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        txtContent = new TextView(context);
        txtContent.setText(content);
        root.addView(txtContent);
        LinearLayout buttons = new LinearLayout(context);
        // Width 0 with weight 1 gives each button half the row; -2 is WRAP_CONTENT for the height.
        buttons.addView(button(context, leftText, leftListener), new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(button(context, rightText, rightListener), new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public ZDYDialog(Context context, String title, String content, String leftText, View.OnClickListener leftListener,
                     String rightText, View.OnClickListener rightListener, int type,
                     View.OnClickListener firstLinkListener, View.OnClickListener secondLinkListener) {
        this(context, title, content, leftText, leftListener, rightText, rightListener);
        // Any other type keeps the plain message and ignores both link listeners.
        if (type == 2) {
            SpannableString text = new SpannableString(content);
            // The second search starts where the first link ended; e.g. in "agree to 《A》 and 《B》"
            // the first span covers 《A》 and the second covers 《B》.
            int end = link(text, content, 0, firstLinkListener);
            link(text, content, end, secondLinkListener);
            txtContent.setText(text);
            // LinkMovementMethod is needed for taps to reach a ClickableSpan's onClick; without it
            // the spans are drawn but do nothing.
            txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Makes the first 《…》 from the given index clickable and returns the index after it.
     */
    private static int link(SpannableString text, String content, int from, final View.OnClickListener listener) {
        // indexOf with a negative start searches from 0, so a missing 《 can still find a 》; the
        // check below catches that case through start.
        int start = content.indexOf('《', from);
        int end = content.indexOf('》', start) + 1;
        // With no complete pair from this point, returning the length makes a following search
        // start at the end and find nothing too, so no span is set.
        if (start < 0 || end <= 0) {
            return content.length();
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener gets the TextView that holds the span.
                listener.onClick(widget);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return end;
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
