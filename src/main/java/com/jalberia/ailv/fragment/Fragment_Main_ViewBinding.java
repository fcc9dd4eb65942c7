/*
 * Connects Fragment_Main to the views of its inflated layout: the constructor looks up each
 * required view by id, stores it in the fragment's field, and attaches a click listener that calls
 * the matching fragment method. Views that only carry a handler are also kept in private fields,
 * because the fragment has no reference to them and unbind still needs to detach their listeners.
 * unbind reverses the work: it clears every fragment field it set and removes every listener. A
 * binding can be unbound only once. Adding a bound view means changing three places together: the
 * lookup, the private field if it has a listener, and the matching lines in unbind.
 */
package com.jalberia.ailv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.jalberia.ailv.R;

public class Fragment_Main_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind tells that the
   * bindings are already gone.
   */
  private Fragment_Main target;

  /**
   * Each of these holds a view with a click listener, so unbind can remove it later. Clearing them
   * also drops the references to the listeners, which capture the target fragment.
   */
  private View stateDrawerView;
  private View topEditView;
  private View topBackView;
  private View imgAvaterView;
  private View topAdvertView;
  private View btnAppointView;
  private View imgParkBottomView;
  private View imgCarlocationBottomView;
  private View tvBtnBottomView;
  private View llHistoryDrawerView;
  private View llWalletDrawerView;
  private View llHelpDrawerView;
  private View llAboutDrawerView;
  private View llTutorialDrawerView;
  private View llInviteDrawerView;
  private View imgLocationBottomView;
  private View imgHelpBottomView;
  private View tvBreakdowndetailView;

  /**
   * Must run on the main thread. Lookups and listener setup happen in one pass over source. If any
   * required id is missing, or a view has the wrong type, the library throws with the quoted
   * description, so the message names the fragment field or method involved.
   */
  @UiThread
  public Fragment_Main_ViewBinding(final Fragment_Main target, View source) {
    this.target = target;

    target.tv_nicikname = Utils.findRequiredViewAsType(source, R.id.tv_nickname_drawer, "field 'tv_nicikname'", TextView.class);
    View view;
    // For a view that is both a field and a click target, the view is found once as a plain View.
    // It is then cast for the field and kept uncast for the listener, so one lookup serves both
    // uses.
    view = Utils.findRequiredView(source, R.id.tv_state_drawer, "field 'tv_state' and method 'stateOnClick'");
    target.tv_state = Utils.castView(view, R.id.tv_state_drawer, "field 'tv_state'", TextView.class);
    stateDrawerView = view;
    // A debouncing listener drops further clicks, on this or any other debouncing listener, until
    // the re-enable posted after the first click runs. This stops a fast double tap from running
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stateOnClick();
      }
    });
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    // The layout id and the fragment field have different names here; the id top_edit feeds
    // top_returnCar and its returnCarOnClick handler.
    view = Utils.findRequiredView(source, R.id.top_edit, "field 'top_returnCar' and method 'returnCarOnClick'");
    target.top_returnCar = Utils.castView(view, R.id.top_edit, "field 'top_returnCar'", TextView.class);
    topEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnCarOnClick();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.top_back, "field 'top_back' and method 'navigatinOnClick'");
    target.top_back = Utils.castView(view, R.id.top_back, "field 'top_back'", ImageView.class);
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigatinOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_avater, "field 'img_avater' and method 'avaterOnClick'");
    target.img_avater = Utils.castView(view, R.id.img_avater, "field 'img_avater'", ImageView.class);
    imgAvaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avaterOnClick();
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerlayout, "field 'drawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.top_advert, "field 'top_advert' and method 'advertOnClick'");
    target.top_advert = Utils.castView(view, R.id.top_advert, "field 'top_advert'", ImageView.class);
    topAdvertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advertOnClick();
      }
    });
    // The map view is bound like any other view. Its lifecycle calls are not made here.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mapView'", MapView.class);
    target.layout_appointment = Utils.findRequiredViewAsType(source, R.id.layout_appointment, "field 'layout_appointment'", LinearLayout.class);
    target.tv_caraddress = Utils.findRequiredViewAsType(source, R.id.tv_caraddress_appointment_layout, "field 'tv_caraddress'", TextView.class);
    target.tv_code = Utils.findRequiredViewAsType(source, R.id.tv_code_appointment_layout, "field 'tv_code'", TextView.class);
    target.tv_distance = Utils.findRequiredViewAsType(source, R.id.tv_distance_appointment_layout, "field 'tv_distance'", TextView.class);
    // The appointment button is the only view cast to Button. A layout change to another widget
    // type would make castView throw at bind time.
    view = Utils.findRequiredView(source, R.id.btn_appoint_appointment_layout, "field 'btn_appoint' and method 'doAppoint'");
    target.btn_appoint = Utils.castView(view, R.id.btn_appoint_appointment_layout, "field 'btn_appoint'", Button.class);
    btnAppointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doAppoint();
      }
    });
    target.rl_status = Utils.findRequiredViewAsType(source, R.id.rl_status_appointment_layout, "field 'rl_status'", RelativeLayout.class);
    target.rl_appointting = Utils.findRequiredViewAsType(source, R.id.rl_appointting_appointment_layout, "field 'rl_appointting'", RelativeLayout.class);
    target.layout_order = Utils.findRequiredViewAsType(source, R.id.layout_order, "field 'layout_order'", LinearLayout.class);
    target.rl_breakdown = Utils.findRequiredViewAsType(source, R.id.rl_breakdown_order_layout, "field 'rl_breakdown'", RelativeLayout.class);
    target.tv_freetime = Utils.findRequiredViewAsType(source, R.id.tv_freetime_order_layout, "field 'tv_freetime'", TextView.class);
    target.rl_freetime = Utils.findRequiredViewAsType(source, R.id.rl_freetime_order_layout, "field 'rl_freetime'", RelativeLayout.class);
    target.tv_battery_appointment = Utils.findRequiredViewAsType(source, R.id.tv_battery_appointment_layout, "field 'tv_battery_appointment'", TextView.class);
    target.img_battery_appointment = Utils.findRequiredViewAsType(source, R.id.img_battery_appointment_layout, "field 'img_battery_appointment'", ImageView.class);
    target.tv_distance_forecast_appointment = Utils.findRequiredViewAsType(source, R.id.tv_distance_forecast_appointment_layout, "field 'tv_distance_forecast_appointment'", TextView.class);
    target.tv_time_carstatus = Utils.findRequiredViewAsType(source, R.id.tv_time_carstatus_layout, "field 'tv_time_carstatus'", TextView.class);
    target.tv_fee_carstatus = Utils.findRequiredViewAsType(source, R.id.tv_fee_carstatus_layout, "field 'tv_fee_carstatus'", TextView.class);
    target.ll_showposition = Utils.findRequiredViewAsType(source, R.id.ll_showposition, "field 'll_showposition'", LinearLayout.class);
    target.tv_battery_carstat = Utils.findRequiredViewAsType(source, R.id.tv_battery_carstatus_layout, "field 'tv_battery_carstat'", TextView.class);
    target.img_battery_carstatus = Utils.findRequiredViewAsType(source, R.id.img_battery_carstatus_layout, "field 'img_battery_carstatus'", ImageView.class);
    target.tv_expire = Utils.findRequiredViewAsType(source, R.id.tv_expire_appointment_layout, "field 'tv_expire'", TextView.class);
    target.layout_parkpoint = Utils.findRequiredViewAsType(source, R.id.layout_parkpoint, "field 'layout_parkpoint'", RelativeLayout.class);
    target.img_parkpoint_layout = Utils.findRequiredViewAsType(source, R.id.img_parkpoint_layout, "field 'img_parkpoint_layout'", ImageView.class);
    target.tv_name_parkpoint_layout = Utils.findRequiredViewAsType(source, R.id.tv_name_parkpoint_layout, "field 'tv_name_parkpoint_layout'", TextView.class);
    target.tv_address_parkpoint_layout = Utils.findRequiredViewAsType(source, R.id.tv_address_parkpoint_layout, "field 'tv_address_parkpoint_layout'", TextView.class);
    target.tv_distance_parkpoint_layout = Utils.findRequiredViewAsType(source, R.id.tv_distance_parkpoint_layout, "field 'tv_distance_parkpoint_layout'", TextView.class);
    // The bottom bar icons follow the same pattern. Each is stored in a fragment field and also
    // routed to its own handler.
    view = Utils.findRequiredView(source, R.id.img_park_bottom, "field 'img_park_bottom' and method 'showParkArea'");
    target.img_park_bottom = Utils.castView(view, R.id.img_park_bottom, "field 'img_park_bottom'", ImageView.class);
    imgParkBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showParkArea();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_carlocation_bottom, "field 'img_carlocation_bottom' and method 'showCarListOnClick'");
    target.img_carlocation_bottom = Utils.castView(view, R.id.img_carlocation_bottom, "field 'img_carlocation_bottom'", ImageView.class);
    imgCarlocationBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCarListOnClick();
      }
    });
    target.tv_breakdown = Utils.findRequiredViewAsType(source, R.id.tv_breakdown_order_layout, "field 'tv_breakdown'", TextView.class);
    // The resource id is used exactly as it is spelled in the R class. Renaming it in the layout
    // without changing this line breaks binding.
    view = Utils.findRequiredView(source, R.id.tv_btn_bootom, "field 'tv_btn_bottom' and method 'btnBottomOnClick'");
    target.tv_btn_bottom = Utils.castView(view, R.id.tv_btn_bootom, "field 'tv_btn_bottom'", TextView.class);
    tvBtnBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBottomOnClick();
      }
    });
    // The six drawer entries have no fragment field. They only share one handler, and only their
    // private View fields keep them reachable for unbind.
    view = Utils.findRequiredView(source, R.id.ll_history_drawer, "method 'onViewClicked'");
    llHistoryDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so that the shared handler can tell which drawer entry was
        // tapped, for example by its id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wallet_drawer, "method 'onViewClicked'");
    llWalletDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_help_drawer, "method 'onViewClicked'");
    llHelpDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_about_drawer, "method 'onViewClicked'");
    llAboutDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_tutorial_drawer, "method 'onViewClicked'");
    llTutorialDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_invite_drawer, "method 'onViewClicked'");
    llInviteDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The location and help icons and the breakdown detail text also have no fragment field and
    // are bound only for their click handlers.
    view = Utils.findRequiredView(source, R.id.img_location_bottom, "method 'locationOnClick'");
    imgLocationBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locationOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help_bottom, "method 'helpOnClick'");
    imgHelpBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_breakdowndetail_order_layout, "method 'showBreakdown'");
    tvBreakdowndetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBreakdown();
      }
    });
  }

  /**
   * Subclasses that override this must call super, or the fragment fields and listeners set by the
   * constructor stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared, so the rest of the method can
    // still reach the fragment.
    Fragment_Main target = this.target;
    // A second call fails fast here instead of dereferencing the private view fields, which were
    // set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the destroyed view tree be collected while the fragment
    // itself lives on. Fragment code that runs after unbind sees null here.
    target.tv_nicikname = null;
    target.tv_state = null;
    target.top_title = null;
    target.top_returnCar = null;
    target.toolbar = null;
    target.top_back = null;
    target.img_avater = null;
    target.drawerLayout = null;
    target.top_advert = null;
    target.mapView = null;
    target.layout_appointment = null;
    target.tv_caraddress = null;
    target.tv_code = null;
    target.tv_distance = null;
    target.btn_appoint = null;
    target.rl_status = null;
    target.rl_appointting = null;
    target.layout_order = null;
    target.rl_breakdown = null;
    target.tv_freetime = null;
    target.rl_freetime = null;
    target.tv_battery_appointment = null;
    target.img_battery_appointment = null;
    target.tv_distance_forecast_appointment = null;
    target.tv_time_carstatus = null;
    target.tv_fee_carstatus = null;
    target.ll_showposition = null;
    target.tv_battery_carstat = null;
    target.img_battery_carstatus = null;
    target.tv_expire = null;
    target.layout_parkpoint = null;
    target.img_parkpoint_layout = null;
    target.tv_name_parkpoint_layout = null;
    target.tv_address_parkpoint_layout = null;
    target.tv_distance_parkpoint_layout = null;
    target.img_park_bottom = null;
    target.img_carlocation_bottom = null;
    target.tv_breakdown = null;
    target.tv_btn_bottom = null;

    // Every listener is detached before its field is dropped. This runs in the same order as the
    // constructor attached them, and each field must still be non-null, which the check above
    // guarantees.
    stateDrawerView.setOnClickListener(null);
    stateDrawerView = null;
    topEditView.setOnClickListener(null);
    topEditView = null;
    topBackView.setOnClickListener(null);
    topBackView = null;
    imgAvaterView.setOnClickListener(null);
    imgAvaterView = null;
    topAdvertView.setOnClickListener(null);
    topAdvertView = null;
    btnAppointView.setOnClickListener(null);
    btnAppointView = null;
    imgParkBottomView.setOnClickListener(null);
    imgParkBottomView = null;
    imgCarlocationBottomView.setOnClickListener(null);
    imgCarlocationBottomView = null;
    tvBtnBottomView.setOnClickListener(null);
    tvBtnBottomView = null;
    llHistoryDrawerView.setOnClickListener(null);
    llHistoryDrawerView = null;
    llWalletDrawerView.setOnClickListener(null);
    llWalletDrawerView = null;
    llHelpDrawerView.setOnClickListener(null);
    llHelpDrawerView = null;
    llAboutDrawerView.setOnClickListener(null);
    llAboutDrawerView = null;
    llTutorialDrawerView.setOnClickListener(null);
    llTutorialDrawerView = null;
    llInviteDrawerView.setOnClickListener(null);
    llInviteDrawerView = null;
    imgLocationBottomView.setOnClickListener(null);
    imgLocationBottomView = null;
    imgHelpBottomView.setOnClickListener(null);
    imgHelpBottomView = null;
    // This is the last listener set by the constructor. Any new click binding must get a matching
    // pair of lines here.
    tvBreakdowndetailView.setOnClickListener(null);
    tvBreakdowndetailView = null;
  }
}
