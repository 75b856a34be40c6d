/*
 * Connects an XOrderPayMoneyActivity to its layout. It looks up six views by id and stores them in
 * the activity's fields. It also attaches click listeners to the back text, the confirm button and
 * the agreement check, all forwarding to onViewClicked. Those three views are kept so that unbind
 * can detach their listeners and drop every reference.
 */
package com.alverex.chicun.view.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alverex.chicun.R;

public class XOrderPayMoneyActivity_ViewBinding implements Unbinder {
  private XOrderPayMoneyActivity target;

  private View txtBackView;

  private View btnOkView;

  private View xkxyCheckView;

  @UiThread
  public XOrderPayMoneyActivity_ViewBinding(XOrderPayMoneyActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XOrderPayMoneyActivity_ViewBinding(final XOrderPayMoneyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view has another type, so layout ids and field types must stay in step.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.rbPayZfb = Utils.findRequiredViewAsType(source, R.id.rb_pay_zfb, "field 'rbPayZfb'", RadioButton.class);
    target.rbPayWx = Utils.findRequiredViewAsType(source, R.id.rb_pay_wx, "field 'rbPayWx'", RadioButton.class);
    target.txtRight = Utils.findRequiredViewAsType(source, R.id.txt_right, "field 'txtRight'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txtPrice'", TextView.class);
    target.realImg = Utils.findRequiredViewAsType(source, R.id.realImg, "field 'realImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txt_back, "method 'onViewClicked'");
    txtBackView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled. This keeps a fast double tap on the confirm button from requesting payment data
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.xkxy_check, "method 'onViewClicked'");
    xkxyCheckView = view;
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
    XOrderPayMoneyActivity target = this.target;
    // A second unbind call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.rbPayZfb = null;
    target.rbPayWx = null;
    target.txtRight = null;
    target.txtPrice = null;
    target.realImg = null;

    txtBackView.setOnClickListener(null);
    txtBackView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    xkxyCheckView.setOnClickListener(null);
    xkxyCheckView = null;
  }
}
