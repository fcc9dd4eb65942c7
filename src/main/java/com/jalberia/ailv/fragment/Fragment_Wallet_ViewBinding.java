/*
 * Connects Fragment_Wallet's view fields to its layout and wires six clickable views to the
 * fragment's click methods through debouncing listeners. Each clicked view is kept in its own
 * field so unbind can remove its listener; unbind then nulls the target's fields and refuses a
 * second call. top_back and the charge, coupon, bond and score views are looked up only for their
 * clicks, because the fragment has no field for them.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class Fragment_Wallet_ViewBinding implements Unbinder {
  private Fragment_Wallet target;

  /**
   * The six kept views map to one click each, in field order: top_back, top_edit,
   * btn_charge_wallet, rl_coupon_wallet, rl_bond_wallet and rl_zmscore_wallet.
   */
  private View view2131296549;

  private View view2131296550;

  private View view2131296293;

  private View view2131296481;

  private View view2131296479;

  private View view2131296493;

  @UiThread
  public Fragment_Wallet_ViewBinding(final Fragment_Wallet target, View source) {
    this.target = target;

    View view;
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    // top_edit is both a field and a click source, so it is found once, cast, and also kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.top_edit, "field 'top_edit' and method 'editOnClick'");
    target.top_edit = Utils.castView(view, R.id.top_edit, "field 'top_edit'", TextView.class);
    view2131296550 = view;
    // The debouncing listener filters repeated clicks before calling editOnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editOnClick();
      }
    });
    target.rl_freetime = Utils.findRequiredViewAsType(source, R.id.rl_freetime_wallet, "field 'rl_freetime'", RelativeLayout.class);
    target.tv_freetime = Utils.findRequiredViewAsType(source, R.id.tv_freetime_wallet, "field 'tv_freetime'", TextView.class);
    target.tv_money = Utils.findRequiredViewAsType(source, R.id.tv_money_wallet, "field 'tv_money'", TextView.class);
    target.tv_bond = Utils.findRequiredViewAsType(source, R.id.tv_bond_wallet, "field 'tv_bond'", TextView.class);
    target.tv_zhimaxinyong_state = Utils.findRequiredViewAsType(source, R.id.tv_zhimaxinyong_state_wallet, "field 'tv_zhimaxinyong_state'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_charge_wallet, "method 'chargeOnClick'");
    view2131296293 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chargeOnClick();
      }
    });
    // The method name counponOnClick has to match the fragment's method exactly.
    view = Utils.findRequiredView(source, R.id.rl_coupon_wallet, "method 'counponOnClick'");
    view2131296481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.counponOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bond_wallet, "method 'bondOnClick'");
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bondOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_zmscore_wallet, "method 'zmscoreOnClick'");
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zmscoreOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Wallet target = this.target;
    // Throws on a second unbind because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_title = null;
    target.top_edit = null;
    target.rl_freetime = null;
    target.tv_freetime = null;
    target.tv_money = null;
    target.tv_bond = null;
    target.tv_zhimaxinyong_state = null;

    // Each anonymous listener holds the fragment, so removing them stops the views from keeping it
    // reachable.
    view2131296550.setOnClickListener(null);
    view2131296550 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296293.setOnClickListener(null);
    view2131296293 = null;
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
