/*
 * Connects LoginActivity's fields and click handlers to views in its layout, and undoes that in
 * unbind. The constructor looks up each view by id, stores the text fields, buttons and bind panel
 * into the activity, and wraps each click handler in a DebouncingOnClickListener. The six
 * clickable views are also kept here so that unbind can detach their listeners. unbind may succeed
 * only once per instance.
 */
package com.jalberia.ailv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null marks the bindings as already released.
   */
  private LoginActivity target;

  /**
   * Each of these fields holds one clickable view found in the constructor, kept only so that
   * unbind can remove its listener.
   */
  private View view2131296295;

  private View view2131296298;

  private View view2131296299;

  private View view2131296290;

  private View view2131296397;

  private View view2131296389;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Without an explicit root, the lookup searches the activity window's decor view, which holds
    // its whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code_loginactivity, "field 'et_code'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone_loginactivity, "field 'et_phone'", EditText.class);
    // One lookup serves both the field and the click handler: the view is cast for the field, and
    // the same object gets the listener.
    view = Utils.findRequiredView(source, R.id.btn_dologin_login, "field 'btn_dologin' and method 'doLogin'");
    target.btn_dologin = Utils.castView(view, R.id.btn_dologin_login, "field 'btn_dologin'", Button.class);
    view2131296295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    target.et_code_bindphone = Utils.findRequiredViewAsType(source, R.id.et_code_bindphone_loginactivity, "field 'et_code_bindphone'", EditText.class);
    target.et_phone_bindphone = Utils.findRequiredViewAsType(source, R.id.et_phone_bindphone_loginactivity, "field 'et_phone_bindphone'", EditText.class);
    target.ll_bindphone = Utils.findRequiredViewAsType(source, R.id.ll_bindphone_login, "field 'll_bindphone'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_sendcode_bindphone_login, "field 'btn_sendCode_bindphone' and method 'sendCode_Bind'");
    target.btn_sendCode_bindphone = Utils.castView(view, R.id.btn_sendcode_bindphone_login, "field 'btn_sendCode_bindphone'", Button.class);
    view2131296298 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode_Bind();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sendcode_login, "field 'btn_sendCode' and method 'sendCode'");
    target.btn_sendCode = Utils.castView(view, R.id.btn_sendcode_login, "field 'btn_sendCode'", Button.class);
    view2131296299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    // The bind button has no field in the activity, only a handler, so it is found but never cast.
    view = Utils.findRequiredView(source, R.id.btn_bindphone_login, "method 'bindPhone'");
    view2131296290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_wechat_login, "method 'wechatLogin'");
    view2131296397 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wechatLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_qq_login, "method 'qqLogin'");
    view2131296389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws here before touching anything, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the views of the released layout.
    target.et_code = null;
    target.et_phone = null;
    target.btn_dologin = null;
    target.et_code_bindphone = null;
    target.et_phone_bindphone = null;
    target.ll_bindphone = null;
    target.btn_sendCode_bindphone = null;
    target.btn_sendCode = null;

    // Each listener is removed before its reference is dropped, so a later click has no handler
    // that calls into the activity.
    view2131296295.setOnClickListener(null);
    view2131296295 = null;
    view2131296298.setOnClickListener(null);
    view2131296298 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;
    view2131296290.setOnClickListener(null);
    view2131296290 = null;
    view2131296397.setOnClickListener(null);
    view2131296397 = null;
    view2131296389.setOnClickListener(null);
    view2131296389 = null;
  }
}
