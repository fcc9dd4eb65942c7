/*
 * Connects FeedBackActivity's fields and handlers to its layout. The constructor finds each view
 * by id, assigns the typed fields, and attaches click listeners and a text watcher that call the
 * activity's methods. unbind undoes this by clearing the fields and detaching every listener, and
 * it may run only once per binding. The view references kept here exist so unbind can detach
 * exactly the listeners it added.
 */
package com.jalberia.ailv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private FeedBackActivity target;

  private View remarkView;
  private TextWatcher remarkTextWatcher;
  private View phoneView;
  private View backView;
  private View submitView;
  private View scanView;
  private View selectImageView;
  private View remarkClickView;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or of another type; the quoted text names the field in that
    // error.
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title_feedbackactivity, "field 'tv_title'", TextView.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code_feedback, "field 'et_code'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.et_remark_feedback, "field 'et_remark' and method 'afterRemarkInput'");
    target.et_remark = Utils.castView(view, R.id.et_remark_feedback, "field 'et_remark'", EditText.class);
    remarkView = view;
    // Only onTextChanged forwards, so the remaining-length counter updates on every edit with the
    // full new text.
    remarkTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterRemarkInput(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(remarkTextWatcher);
    target.tv_input_length = Utils.findRequiredViewAsType(source, R.id.tv_input_length_feedback, "field 'tv_input_length'", TextView.class);
    target.layout_unlock_feedbacl = Utils.findRequiredViewAsType(source, R.id.layout_unlock_feedback, "field 'layout_unlock_feedbacl'", LinearLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img_feedback, "field 'img'", ImageView.class);
    target.rl_takephoto = Utils.findRequiredViewAsType(source, R.id.rl_takephoto_feedback, "field 'rl_takephoto'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_defect_feedback, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.top_phone, "field 'top_phone' and method 'phoneOnClick'");
    target.top_phone = Utils.castView(view, R.id.top_phone, "field 'top_phone'", ImageView.class);
    phoneView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has processed
    // the previous one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneOnClick();
      }
    });
    // top_back has no field in the activity, so only its click handler is wired.
    view = Utils.findRequiredView(source, R.id.top_back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_feedback, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_scan_feedback, "method 'scanOnClick'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_img_feedback, "method 'selectImage'");
    selectImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_remark_feedback, "method 'remarkOnClick'");
    remarkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remarkOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_title = null;
    target.tv_title = null;
    target.et_code = null;
    target.et_remark = null;
    target.tv_input_length = null;
    target.layout_unlock_feedbacl = null;
    target.img = null;
    target.rl_takephoto = null;
    target.recyclerView = null;
    target.top_phone = null;

    ((TextView) remarkView).removeTextChangedListener(remarkTextWatcher);
    remarkTextWatcher = null;
    remarkView = null;
    // Clearing each listener drops the listener's reference to the activity held by the view.
    phoneView.setOnClickListener(null);
    phoneView = null;
    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    scanView.setOnClickListener(null);
    scanView = null;
    selectImageView.setOnClickListener(null);
    selectImageView = null;
    remarkClickView.setOnClickListener(null);
    remarkClickView = null;
  }
}
