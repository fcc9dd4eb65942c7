/*
 * Wires Fragment_About's annotated fields and click methods to views found under source. The
 * constructor looks up each required view, sets the two TextViews and attaches debouncing click
 * listeners that call phoneOnClick and backOnClick. unbind undoes this, clearing the fields and
 * detaching the listeners.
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

public class Fragment_About_ViewBinding implements Unbinder {
  private Fragment_About target;

  private View view2131296487;

  private View view2131296549;

  @UiThread
  public Fragment_About_ViewBinding(final Fragment_About target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws here, and the quoted text names the field in the
    // error.
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version_about, "field 'tv_version'", TextView.class);
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_phone_about, "method 'phoneOnClick'");
    // Kept so that unbind can later remove the listener from this view.
    view2131296487 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneOnClick();
      }
    });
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
    Fragment_About target = this.target;
    // A second call throws because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_version = null;
    target.top_title = null;

    view2131296487.setOnClickListener(null);
    view2131296487 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
  }
}
