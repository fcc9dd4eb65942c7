/*
 * Fills Advert_DialogFragment's pager and frame fields from the given root view and sends taps on
 * the close icon to close. unbind reverses this once: it clears both fields, removes the listener
 * and forgets the target.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

/**
 * Binds the advert dialog's pager and its frame, and the close button's click handler.
 */
public class Advert_DialogFragment_ViewBinding implements Unbinder {
  private Advert_DialogFragment target;

  private View closeView;

  @UiThread
  public Advert_DialogFragment_ViewBinding(final Advert_DialogFragment target, View source) {
    this.target = target;

    View view;
    target.vp_advert = Utils.findRequiredViewAsType(source, R.id.vp_advert_layout, "field 'vp_advert'", ViewPager.class);
    target.rl_advert = Utils.findRequiredViewAsType(source, R.id.rl_advert_layout, "field 'rl_advert'", RelativeLayout.class);
    // The close icon has no field of its own. It is looked up only to attach the click listener,
    // and it is kept in closeView so unbind can remove that listener.
    view = Utils.findRequiredView(source, R.id.iv_dialog_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Advert_DialogFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp_advert = null;
    target.rl_advert = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
