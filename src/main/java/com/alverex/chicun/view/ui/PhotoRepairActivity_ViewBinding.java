/*
 * Wires PhotoRepairActivity's fields and click handling to its layout. The constructor finds each
 * view by id and assigns it to the activity's field. It sends clicks on txt_right, sel_pic,
 * save_pic and txt_back to the one onViewClicked, which receives the clicked view. The clickable
 * views are also kept here so unbind can remove their listeners and clear every field, after which
 * the binding cannot be used again.
 */
package com.alverex.chicun.view.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alverex.chicun.R;

/**
 * Binds the views and click handlers of PhotoRepairActivity. unbind() undoes all of it.
 */
public class PhotoRepairActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private PhotoRepairActivity target;

  private View selPicView;

  private View txtBackView;

  private View txtRightView;

  private View savePicView;

  @UiThread
  public PhotoRepairActivity_ViewBinding(PhotoRepairActivity target) {
    // Binds against the window's decor view, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoRepairActivity_ViewBinding(final PhotoRepairActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
    // TextView, so a layout mismatch shows up at bind time.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_right, "field 'txt_right' and method 'onViewClicked'");
    target.txt_right = Utils.castView(view, R.id.txt_right, "field 'txt_right'", TextView.class);
    txtRightView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not call
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.img_ = Utils.findRequiredViewAsType(source, R.id.img_, "field 'img_'", ImageView.class);
    target.img_later = Utils.findRequiredViewAsType(source, R.id.img_later, "field 'img_later'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.sel_pic, "field 'sel_pic' and method 'onViewClicked'");
    target.sel_pic = Utils.castView(view, R.id.sel_pic, "field 'sel_pic'", TextView.class);
    selPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_pic, "field 'save_pic' and method 'onViewClicked'");
    target.save_pic = Utils.castView(view, R.id.save_pic, "field 'save_pic'", TextView.class);
    savePicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // txt_back has no field in the activity; only its click is bound, so this view is kept here
    // just for unbind.
    view = Utils.findRequiredView(source, R.id.txt_back, "method 'onViewClicked'");
    txtBackView = view;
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
    PhotoRepairActivity target = this.target;
    // Stops a second unbind, since the fields below would already be cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txt_right = null;
    target.img_ = null;
    target.img_later = null;
    target.sel_pic = null;
    target.save_pic = null;

    // Listeners are removed as well as fields cleared, so the views no longer hold the anonymous
    // listeners that reference the activity.
    txtRightView.setOnClickListener(null);
    txtRightView = null;
    selPicView.setOnClickListener(null);
    selPicView = null;
    savePicView.setOnClickListener(null);
    savePicView = null;
    txtBackView.setOnClickListener(null);
    txtBackView = null;
  }
}
