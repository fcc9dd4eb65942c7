/*
 * Connects ScanActivity's annotated fields and click handlers to views in its layout. The
 * constructor looks up each required view by id. It casts four views into the target's fields and
 * attaches to six others a DebouncingOnClickListener that forwards to the matching ScanActivity
 * method, keeping each clickable view in its own field. unbind undoes this once: it clears the
 * target's view fields and detaches every listener, and a second call throws
 * IllegalStateException.
 */
package com.jalberia.ailv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.jalberia.ailv.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  private View view2131296549;

  private View view2131296583;

  private View view2131296582;

  private View view2131296609;

  private View view2131296587;

  private View view2131296301;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target) {
    // Uses the window's decor view as the search root, so views anywhere in the activity's window
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has another type; the description
    // string names the field in that message.
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.ll_code = Utils.findRequiredViewAsType(source, R.id.ll_code_scanactivity, "field 'll_code'", LinearLayout.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code_scanactivity, "field 'et_code'", EditText.class);
    target.barcodeView = Utils.findRequiredViewAsType(source, R.id.zxing_barcode_scanner, "field 'barcodeView'", DecoratedBarcodeView.class);
    // view is reused as scratch for each lookup, and each view is copied into its own field so
    // unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    view2131296549 = view;
    // A debounced listener drops a click that arrives before the previous one has finished
    // debouncing, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_flashlight_scanactivity, "method 'flashLightOnClick'");
    view2131296583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flashLightOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_flashlight_black_scanactivity, "method 'flashLigtCustom'");
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flashLigtCustom();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_scancode_scanactivity, "method 'scanCodeOnClick'");
    view2131296609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanCodeOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_inptcode_scanactivity, "method 'inputOnClick'");
    view2131296587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_scanactivity, "method 'submitOnClick'");
    view2131296301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    // target is nulled before anything else, so a repeated unbind fails fast instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_title = null;
    target.ll_code = null;
    target.et_code = null;
    target.barcodeView = null;

    // Removing the listeners stops these views from holding the activity through the listeners'
    // captured target.
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296583.setOnClickListener(null);
    view2131296583 = null;
    view2131296582.setOnClickListener(null);
    view2131296582 = null;
    view2131296609.setOnClickListener(null);
    view2131296609 = null;
    view2131296587.setOnClickListener(null);
    view2131296587 = null;
    view2131296301.setOnClickListener(null);
    view2131296301 = null;
  }
}
