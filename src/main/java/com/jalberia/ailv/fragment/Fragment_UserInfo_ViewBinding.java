/*
 * Connects Fragment_UserInfo's annotated view fields and click methods to the inflated layout. The
 * constructor finds each view by id, fills the six view fields, and attaches click listeners that
 * call backOnClick, imageOnClick, editNickName, bindQQ, logout and bingWeChat. Each clickable view
 * is kept in its own field so unbind can detach its listener. unbind may run once; after it, the
 * fragment's view fields are null and its click methods are no longer reachable from the layout.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class Fragment_UserInfo_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind clears it, and a second unbind call relies on
   * that to detect it.
   */
  private Fragment_UserInfo target;

  private View view2131296549;

  private View view2131296485;

  private View view2131296423;

  private View view2131296488;

  private View view2131296297;

  private View view2131296492;

  @UiThread
  public Fragment_UserInfo_ViewBinding(final Fragment_UserInfo target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname_userinfo, "field 'tv_nickname'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone_userinfo, "field 'tv_phone'", TextView.class);
    target.img_avater = Utils.findRequiredViewAsType(source, R.id.img_avater_userinfo, "field 'img_avater'", ImageView.class);
    target.tv_wechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat_userinfo, "field 'tv_wechat'", TextView.class);
    target.tv_qq = Utils.findRequiredViewAsType(source, R.id.tv_qq_userinfo, "field 'tv_qq'", TextView.class);
    // The single local view is reused for every click target; its value is also copied into a
    // field because unbind needs each view later.
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    view2131296549 = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so one quick double tap calls the
    // fragment method only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_image_userinfo, "method 'imageOnClick'");
    view2131296485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nickname_userinfo, "method 'editNickName'");
    view2131296423 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editNickName();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_qq_userinfo, "method 'bindQQ'");
    view2131296488 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindQQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout_userinfo, "method 'logout'");
    view2131296297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wechat_userinfo, "method 'bingWeChat'");
    view2131296492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bingWeChat();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_UserInfo target = this.target;
    // Failing fast on a second call avoids calling setOnClickListener on views whose fields are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released so the binding no longer holds the fragment.
    this.target = null;

    target.top_title = null;
    target.tv_nickname = null;
    target.tv_phone = null;
    target.img_avater = null;
    target.tv_wechat = null;
    target.tv_qq = null;

    // Removing each listener drops the anonymous class that captured target, so the views no
    // longer keep the fragment alive.
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296485.setOnClickListener(null);
    view2131296485 = null;
    view2131296423.setOnClickListener(null);
    view2131296423 = null;
    view2131296488.setOnClickListener(null);
    view2131296488 = null;
    view2131296297.setOnClickListener(null);
    view2131296297 = null;
    view2131296492.setOnClickListener(null);
    view2131296492 = null;
  }
}
