/*
 * ButterKnife binding for MineFragment that looks up six required views by id and assigns them to
 * the fragment's fields, checking each view's type. unbind sets those fields to null, and calling
 * it a second time throws.
 */
package com.alverex.chicun.fragment.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alverex.chicun.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not the given class, and
    // the description string names the field.
    target.kf = Utils.findRequiredViewAsType(source, R.id.kf, "field 'kf'", TextView.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.btn_del = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'btn_del'", Button.class);
    target.btn_exit = Utils.findRequiredViewAsType(source, R.id.btn_exit, "field 'btn_exit'", Button.class);
    target.copy_wx = Utils.findRequiredViewAsType(source, R.id.copy_wx, "field 'copy_wx'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first, so this.target can be cleared before the fields are nulled and a
    // repeated unbind is caught.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.kf = null;
    target.imgHead = null;
    target.txtName = null;
    target.btn_del = null;
    target.btn_exit = null;
    target.copy_wx = null;
  }
}
