/*
 * Butter Knife binder for Fragment_OrderDetail. The constructor finds each required view in the
 * inflated layout and assigns it into the fragment's fields, then wires the back and detail views
 * to backOnClick and detailOnClick through debouncing click listeners. unbind clears those fields
 * and listeners and may run only once.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.jalberia.ailv.R;

public class Fragment_OrderDetail_ViewBinding implements Unbinder {
  private Fragment_OrderDetail target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View view2131296549;

  private View view2131296576;

  @UiThread
  public Fragment_OrderDetail_ViewBinding(final Fragment_OrderDetail target, View source) {
    this.target = target;

    View view;
    // The string names the field so that a missing view or a view of the wrong type can be
    // reported.
    target.tv_ordercode = Utils.findRequiredViewAsType(source, R.id.tv_ordercode_orderdetail, "field 'tv_ordercode'", TextView.class);
    target.tv_carcode = Utils.findRequiredViewAsType(source, R.id.tv_carcode_orderdetail, "field 'tv_carcode'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price_orderdetail, "field 'tv_price'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview_orderdetail, "field 'mapView'", MapView.class);
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    view2131296549 = view;
    // The debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail_orderdetail, "method 'detailOnClick'");
    view2131296576 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.detailOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_OrderDetail target = this.target;
    // A second unbind is refused because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_ordercode = null;
    target.tv_carcode = null;
    target.tv_price = null;
    target.mapView = null;
    target.top_title = null;

    // Detaching the listeners keeps the views from holding the fragment after unbinding.
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296576.setOnClickListener(null);
    view2131296576 = null;
  }
}
