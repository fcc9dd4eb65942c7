/*
 * Wires WebViewActivity's views into its fields and routes two clicks to its methods. The
 * constructor looks up each view by id under a root view and keeps the clickable ones. unbind
 * later uses them to clear the fields, remove both listeners and drop the target. unbind may run
 * only once.
 */
package com.jalberia.ailv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

import wendu.dsbridge.DWebView;

/**
 * Binds the web page screen's title bar, web view and coupon button, with the back and coupon
 * click handlers.
 */
public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View topBackView;

  private View btnCouponView;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the description string is used in that error.
    view = Utils.findRequiredView(source, R.id.top_back, "field 'top_back' and method 'BackOnClick'");
    target.top_back = Utils.castView(view, R.id.top_back, "field 'top_back'", ImageView.class);
    topBackView = view;
    // The debouncing listener ignores clicks that arrive in quick succession after one it has
    // accepted.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.BackOnClick();
      }
    });
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", DWebView.class);
    view = Utils.findRequiredView(source, R.id.btn_coupon_webview, "field 'btn_coupon' and method 'couponOnClick'");
    target.btn_coupon = Utils.castView(view, R.id.btn_coupon_webview, "field 'btn_coupon'", Button.class);
    btnCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.couponOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_back = null;
    target.top_title = null;
    target.webView = null;
    target.btn_coupon = null;

    topBackView.setOnClickListener(null);
    topBackView = null;
    btnCouponView.setOnClickListener(null);
    btnCouponView = null;
  }
}
