/*
 * Connects the six TextView fields of Fragment__OrderDetailConsume to its layout and sends
 * top_back clicks to backOnClick through a debouncing listener. unbind undoes this once: it nulls
 * the fields, removes the click listener and throws if called again.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class Fragment__OrderDetailConsume_ViewBinding implements Unbinder {
  private Fragment__OrderDetailConsume target;

  /**
   * Holds top_back only for its click, since the fragment has no field for it; unbind uses it to
   * remove the listener.
   */
  private View view2131296549;

  @UiThread
  public Fragment__OrderDetailConsume_ViewBinding(final Fragment__OrderDetailConsume target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field description if the id is absent or the view is not a
    // TextView.
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.tv_totalmoney = Utils.findRequiredViewAsType(source, R.id.tv_totalmoney_orderdetail_consume, "field 'tv_totalmoney'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time_orderdetail_consume, "field 'tv_time'", TextView.class);
    target.tv_timemoney = Utils.findRequiredViewAsType(source, R.id.tv_timemoney_orderdetail_consume, "field 'tv_timemoney'", TextView.class);
    target.tv_rentmoney = Utils.findRequiredViewAsType(source, R.id.tv_rentmoney_orderdetail_consume, "field 'tv_rentmoney'", TextView.class);
    target.tv_offermoney = Utils.findRequiredViewAsType(source, R.id.tv_offermoney_orderdetail_consume, "field 'tv_offermoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment__OrderDetailConsume target = this.target;
    // target is nulled right after this check, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_title = null;
    target.tv_totalmoney = null;
    target.tv_time = null;
    target.tv_timemoney = null;
    target.tv_rentmoney = null;
    target.tv_offermoney = null;

    view2131296549.setOnClickListener(null);
    view2131296549 = null;
  }
}
