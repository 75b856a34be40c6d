/*
 * The setters store texts and listeners, and show uses the constructor's FragmentManager. The
 * listeners are set on the buttons in onShow, which replaces AlertDialog's own handlers, so a tap
 * closes nothing unless the listener dismisses the dialog.
 */
package top.limuyang2.customldialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Stand-in for customLdialog (not served by any registry): a message dialog with a title and two
 * buttons, shown in the given FragmentManager.
 */
public class MaterialMsgDialog extends DialogFragment {
    private FragmentManager manager;
    private String title;
    private String message;
    private String leftText;
    private String rightText;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public MaterialMsgDialog() {
    }

    public MaterialMsgDialog(FragmentManager manager) {
        this.manager = manager;
    }

    public MaterialMsgDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MaterialMsgDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MaterialMsgDialog setLeftButton(String text, View.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
        return this;
    }

    public MaterialMsgDialog setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
        return this;
    }

    public void show() {
        show(manager, "MaterialMsgDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(leftText, null)
                .setPositiveButton(rightText, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(leftListener);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(rightListener);
            }
        });
        return dialog;
    }
}
