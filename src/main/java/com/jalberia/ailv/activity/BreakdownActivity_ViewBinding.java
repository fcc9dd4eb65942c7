/*
 * Binds BreakdownActivity's title, content and serial-number text views from its layout, and hooks
 * the back button to backOnClick through a debouncing listener. The button is kept so unbind can
 * remove that listener, and unbind also clears the three activity fields.
 */
package com.jalberia.ailv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class BreakdownActivity_ViewBinding implements Unbinder {
  private BreakdownActivity target;

  private View topBackView;

  /**
   * Searches the window's decor view, so the activity's content view must be set before this runs.
   */
  @UiThread
  public BreakdownActivity_ViewBinding(BreakdownActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BreakdownActivity_ViewBinding(final BreakdownActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing from the layout or the view is not a TextView.
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content_breakdown, "field 'tv_content'", TextView.class);
    target.tv_sn = Utils.findRequiredViewAsType(source, R.id.tv_sn_breakdown, "field 'tv_sn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
  }

  /**
   * Target is nulled first, so a repeated unbind fails at the null check with an
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    BreakdownActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_title = null;
    target.tv_content = null;
    target.tv_sn = null;

    topBackView.setOnClickListener(null);
    topBackView = null;
  }
}
