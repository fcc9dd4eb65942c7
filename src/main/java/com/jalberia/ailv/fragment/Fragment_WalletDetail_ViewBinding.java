/*
 * Connects Fragment_WalletDetail's view fields to its layout and routes top_back clicks to
 * backOnClick through a debouncing listener. The constructor fills the target's fields; unbind
 * clears them, removes the listener and may run only once per binding.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class Fragment_WalletDetail_ViewBinding implements Unbinder {
  private Fragment_WalletDetail target;

  /**
   * Keeps the top_back view so unbind can remove its click listener.
   */
  private View view2131296549;

  @UiThread
  public Fragment_WalletDetail_ViewBinding(final Fragment_WalletDetail target, View source) {
    this.target = target;

    View view;
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    // findRequiredView fails with the quoted description if the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.top_back, "field 'top_back' and method 'backOnClick'");
    target.top_back = Utils.castView(view, R.id.top_back, "field 'top_back'", ImageView.class);
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_WalletDetail target = this.target;
    // A second unbind throws here because target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_title = null;
    target.top_back = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;

    view2131296549.setOnClickListener(null);
    view2131296549 = null;
  }
}
