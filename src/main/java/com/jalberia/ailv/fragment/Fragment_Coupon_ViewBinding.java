/*
 * Assigns Fragment_Coupon's list, title and refresh layout from the supplied root and sends
 * back-button taps to backOnClick. The root must contain every id, because each lookup is
 * required. unbind clears the three fields and the listener, and it can be called only once.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

/**
 * Binds Fragment_Coupon's list, pull-to-refresh and title, and the back button's click handler.
 */
public class Fragment_Coupon_ViewBinding implements Unbinder {
  private Fragment_Coupon target;

  private View topBackView;

  @UiThread
  public Fragment_Coupon_ViewBinding(final Fragment_Coupon target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The back button is found only for its click handler and is remembered in topBackView for
    // unbind.
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    topBackView = view;
    // Debouncing ignores repeated taps in quick succession, so one double tap does not run
    // backOnClick twice.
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
    Fragment_Coupon target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.top_title = null;
    target.swipeRefreshLayout = null;

    topBackView.setOnClickListener(null);
    topBackView = null;
  }
}
