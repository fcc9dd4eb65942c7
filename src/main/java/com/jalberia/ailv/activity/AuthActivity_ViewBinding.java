/*
 * Wires the views of AuthActivity's layout into its fields and routes their clicks to its handler
 * methods, using Butter Knife. The constructor looks up each view by id under a source view,
 * stores it on the activity, and gives each clickable view a debouncing listener that calls the
 * matching activity method. References to the clickable views are kept here so unbind can later
 * detach their listeners and clear both the activity's fields and its own. Binding needs the
 * activity's layout to be in place already, and unbind may run only once.
 */
package com.jalberia.ailv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class AuthActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private AuthActivity target;

  /**
   * Each View field below holds a view that got a click listener, kept only so unbind can remove
   * it; some of these views (top_back and the deposit and auth submit buttons) have no field on
   * the activity, so this is their only reference.
   */
  private View btnSubmitStatePhoneView;

  private View tvSendcodeStatePhoneView;

  private View cbWechatStateDepositView;

  private View cbAlipayStateDepositView;

  private View btnWithdrawView;

  private View topBackView;

  private View btnSubmitStateDepositView;

  private View btnZmscoreStateDepositView;

  private View btnSubmitStateAuthView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required-view lookups throw.
   */
  @UiThread
  public AuthActivity_ViewBinding(AuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthActivity_ViewBinding(final AuthActivity target, View source) {
    this.target = target;

    View view;
    target.img_state_phone = Utils.findRequiredViewAsType(source, R.id.img_state_phone_authactivity, "field 'img_state_phone'", ImageView.class);
    target.img_state_deposit = Utils.findRequiredViewAsType(source, R.id.img_state_deposit_authactivity, "field 'img_state_deposit'", ImageView.class);
    target.img_state_auth = Utils.findRequiredViewAsType(source, R.id.img_state_auth_authactivity, "field 'img_state_auth'", ImageView.class);
    target.img_state_success = Utils.findRequiredViewAsType(source, R.id.img_state_success_authactivity, "field 'img_state_success'", ImageView.class);
    target.layout_state_phone = Utils.findRequiredViewAsType(source, R.id.layout_state_phone, "field 'layout_state_phone'", LinearLayout.class);
    target.layout_state_deposit = Utils.findRequiredViewAsType(source, R.id.layout_state_deposit, "field 'layout_state_deposit'", LinearLayout.class);
    target.layout_state_auth = Utils.findRequiredViewAsType(source, R.id.layout_state_auth, "field 'layout_state_auth'", LinearLayout.class);
    target.layout_state_success = Utils.findRequiredViewAsType(source, R.id.layout_state_success, "field 'layout_state_success'", LinearLayout.class);
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.et_phone_state_phone = Utils.findRequiredViewAsType(source, R.id.et_phone_state_phone_authactivity, "field 'et_phone_state_phone'", EditText.class);
    target.et_code_state_phone = Utils.findRequiredViewAsType(source, R.id.et_code_state_phone_authactivity, "field 'et_code_state_phone'", EditText.class);
    // Looked up once and used twice: cast into the activity's Button field and given a debouncing
    // listener, so a quick double tap does not call submitStatePhone twice.
    view = Utils.findRequiredView(source, R.id.btn_submit_state_phone_authactivity, "field 'btn_submit_state_phone' and method 'submitStatePhone'");
    target.btn_submit_state_phone = Utils.castView(view, R.id.btn_submit_state_phone_authactivity, "field 'btn_submit_state_phone'", Button.class);
    btnSubmitStatePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitStatePhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sendcode_state_phone_authactivity, "field 'tv_sendcode_state_phone' and method 'sendCode'");
    target.tv_sendcode_state_phone = Utils.castView(view, R.id.tv_sendcode_state_phone_authactivity, "field 'tv_sendcode_state_phone'", TextView.class);
    tvSendcodeStatePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    // Both payment check boxes go to the same paymentSelect handler and pass the tapped view
    // along, which is what lets that method tell the WeChat box from the Alipay one.
    view = Utils.findRequiredView(source, R.id.cb_wechat_state_deposit_authactivity, "field 'cb_wechat_state_deposit' and method 'paymentSelect'");
    target.cb_wechat_state_deposit = Utils.castView(view, R.id.cb_wechat_state_deposit_authactivity, "field 'cb_wechat_state_deposit'", CheckBox.class);
    cbWechatStateDepositView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_alipay_state_deposit_authactivity, "field 'cb_alipay_state_deposit' and method 'paymentSelect'");
    target.cb_alipay_state_deposit = Utils.castView(view, R.id.cb_alipay_state_deposit_authactivity, "field 'cb_alipay_state_deposit'", CheckBox.class);
    cbAlipayStateDepositView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentSelect(p0);
      }
    });
    target.et_realname_state_auth = Utils.findRequiredViewAsType(source, R.id.et_realname_state_auth_authactivity, "field 'et_realname_state_auth'", EditText.class);
    target.et_idcard_state_auth = Utils.findRequiredViewAsType(source, R.id.et_idcard_state_auth_authactivity, "field 'et_idcard_state_auth'", EditText.class);
    target.tv_amount_state_success = Utils.findRequiredViewAsType(source, R.id.tv_amount_state_success_authactivity, "field 'tv_amount_state_success'", TextView.class);
    // The btn_withdraw field is bound to the view with the success-state submit id, so the field
    // name and the layout id differ; renaming either side must keep this pairing.
    view = Utils.findRequiredView(source, R.id.btn_submit_state_success_authactivity, "field 'btn_withdraw' and method 'withdrawBond'");
    target.btn_withdraw = Utils.castView(view, R.id.btn_submit_state_success_authactivity, "field 'btn_withdraw'", Button.class);
    btnWithdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.withdrawBond();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_state_deposit_authactivity, "method 'submitStateDeposit'");
    btnSubmitStateDepositView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitStateDeposit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zmscore_state_deposit_authactivity, "method 'zmscoreStateDeposit'");
    btnZmscoreStateDepositView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zmscoreStateDeposit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_state_auth_authactivity, "method 'submitStateAuth'");
    btnSubmitStateAuthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitStateAuth();
      }
    });
  }

  /**
   * Takes and clears target before anything else, so a second call hits the null check and throws
   * instead of running on fields that were already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    AuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any activity code that reads these view fields gets null.
    target.img_state_phone = null;
    target.img_state_deposit = null;
    target.img_state_auth = null;
    target.img_state_success = null;
    target.layout_state_phone = null;
    target.layout_state_deposit = null;
    target.layout_state_auth = null;
    target.layout_state_success = null;
    target.top_title = null;
    target.et_phone_state_phone = null;
    target.et_code_state_phone = null;
    target.btn_submit_state_phone = null;
    target.tv_sendcode_state_phone = null;
    target.cb_wechat_state_deposit = null;
    target.cb_alipay_state_deposit = null;
    target.et_realname_state_auth = null;
    target.et_idcard_state_auth = null;
    target.tv_amount_state_success = null;
    target.btn_withdraw = null;

    // Each anonymous listener captures the activity, so it is detached here; left in place, it
    // would keep the activity reachable from the view tree.
    btnSubmitStatePhoneView.setOnClickListener(null);
    btnSubmitStatePhoneView = null;
    tvSendcodeStatePhoneView.setOnClickListener(null);
    tvSendcodeStatePhoneView = null;
    cbWechatStateDepositView.setOnClickListener(null);
    cbWechatStateDepositView = null;
    cbAlipayStateDepositView.setOnClickListener(null);
    cbAlipayStateDepositView = null;
    btnWithdrawView.setOnClickListener(null);
    btnWithdrawView = null;
    topBackView.setOnClickListener(null);
    topBackView = null;
    btnSubmitStateDepositView.setOnClickListener(null);
    btnSubmitStateDepositView = null;
    btnZmscoreStateDepositView.setOnClickListener(null);
    btnZmscoreStateDepositView = null;
    btnSubmitStateAuthView.setOnClickListener(null);
    btnSubmitStateAuthView = null;
  }
}
