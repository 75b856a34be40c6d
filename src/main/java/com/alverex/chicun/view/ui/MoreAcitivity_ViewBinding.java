/*
 * Attaches debounced click listeners from five views of MoreAcitivity's layout (hb, zjz, koutu,
 * txt_ghbj, img_layout) to its onViewClicked. Each view is kept so unbind can detach its listener.
 */
package com.alverex.chicun.view.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alverex.chicun.R;

public class MoreAcitivity_ViewBinding implements Unbinder {
  private MoreAcitivity target;

  private View viewHb;

  private View viewZjz;

  private View viewKoutu;

  private View viewTxtGhbj;

  private View viewImgLayout;

  @UiThread
  public MoreAcitivity_ViewBinding(MoreAcitivity target) {
    // Looks views up from the window's decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreAcitivity_ViewBinding(final MoreAcitivity target, View source) {
    this.target = target;

    View view;
    // Every listed id is required; a layout missing one makes findRequiredView fail during
    // binding.
    view = Utils.findRequiredView(source, R.id.hb, "method 'onViewClicked'");
    viewHb = view;
    // DebouncingOnClickListener lets through one click in a quick burst, so a double tap does not
    // open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zjz, "method 'onViewClicked'");
    viewZjz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.koutu, "method 'onViewClicked'");
    viewKoutu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_ghbj, "method 'onViewClicked'");
    viewTxtGhbj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // img_layout is bound the same way and also reaches onViewClicked with its own id.
    view = Utils.findRequiredView(source, R.id.img_layout, "method 'onViewClicked'");
    viewImgLayout = view;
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
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Every listener is cleared and every view reference nulled, so the destroyed activity is no
    // longer reachable from its views.
    viewHb.setOnClickListener(null);
    viewHb = null;
    viewZjz.setOnClickListener(null);
    viewZjz = null;
    viewKoutu.setOnClickListener(null);
    viewKoutu = null;
    viewTxtGhbj.setOnClickListener(null);
    viewTxtGhbj = null;
    viewImgLayout.setOnClickListener(null);
    viewImgLayout = null;
  }
}
