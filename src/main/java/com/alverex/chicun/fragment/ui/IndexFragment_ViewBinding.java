/*
 * ButterKnife view binding for IndexFragment that finds six required views and routes a click on
 * each one to target.onViewClicked. The constructor must run on the UI thread before any click
 * arrives. unbind detaches every listener and drops the fragment reference, and a second call
 * throws.
 */
package com.alverex.chicun.fragment.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alverex.chicun.R;

public class IndexFragment_ViewBinding implements Unbinder {
  private IndexFragment target;

  /**
   * One field per bound view, kept so that unbind can remove that view's listener.
   */
  private View view2131231216;

  private View view2131231213;

  private View view2131231220;

  private View view2131231188;

  private View view2131231190;

  private View view2131231197;

  @UiThread
  public IndexFragment_ViewBinding(final IndexFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the description string names the
    // method in that error.
    view = Utils.findRequiredView(source, R.id.txt_upcc, "method 'onViewClicked'");
    view2131231216 = view;
    // DebouncingOnClickListener ignores a further click that arrives before the previous one has
    // been handled, so a double tap cannot launch the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_tpys, "method 'onViewClicked'");
    view2131231213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_zdys, "method 'onViewClicked'");
    view2131231220 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_dbsf, "method 'onViewClicked'");
    view2131231188 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_gszh, "method 'onViewClicked'");
    view2131231190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_more, "method 'onViewClicked'");
    view2131231197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a repeated unbind fail fast instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener stops the view's anonymous listener from keeping the fragment
    // reachable after unbind.
    view2131231216.setOnClickListener(null);
    view2131231216 = null;
    view2131231213.setOnClickListener(null);
    view2131231213 = null;
    view2131231220.setOnClickListener(null);
    view2131231220 = null;
    view2131231188.setOnClickListener(null);
    view2131231188 = null;
    view2131231190.setOnClickListener(null);
    view2131231190 = null;
    view2131231197.setOnClickListener(null);
    view2131231197 = null;
  }
}
