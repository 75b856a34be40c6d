/*
 * ButterKnife binding for MainActivity: the constructor finds rg_nav and hb_mall in the given
 * view, or the window's decor view by default, and assigns them to the activity's fields. unbind
 * clears them again.
 */
package com.alverex.chicun;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.rgNav = Utils.findRequiredViewAsType(source, R.id.rg_nav, "field 'rgNav'", RadioGroup.class);
        target.hb_mall = Utils.findRequiredViewAsType(source, R.id.hb_mall, "field 'hb_mall'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // target is cleared on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rgNav = null;
        target.hb_mall = null;
    }
}
