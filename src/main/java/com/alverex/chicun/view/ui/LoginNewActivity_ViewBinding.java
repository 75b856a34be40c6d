/*
 * Attaches debounced click listeners from the two login icons (img_qq, img_wx) to
 * LoginNewActivity.onViewClicked, and removes them again on unbind.
 */
package com.alverex.chicun.view.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alverex.chicun.R;

public class LoginNewActivity_ViewBinding implements Unbinder {
  private LoginNewActivity target;

  private View viewImgQq;

  private View viewImgWx;

  @UiThread
  public LoginNewActivity_ViewBinding(LoginNewActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginNewActivity_ViewBinding(final LoginNewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout; the quoted method name is
    // used in that error message.
    view = Utils.findRequiredView(source, R.id.img_qq, "method 'onViewClicked'");
    viewImgQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_wx, "method 'onViewClicked'");
    viewImgWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are detached and references dropped so the views no longer call into the activity.
    viewImgQq.setOnClickListener(null);
    viewImgQq = null;
    viewImgWx.setOnClickListener(null);
    viewImgWx = null;
  }
}
