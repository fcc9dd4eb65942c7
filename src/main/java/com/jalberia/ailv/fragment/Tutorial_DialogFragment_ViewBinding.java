/*
 * Binds Tutorial_DialogFragment to its inflated layout. The constructor looks up views, assigns
 * the fragment's fields, attaches page-change and click listeners that call the fragment's
 * handlers, and loads the two string arrays from resources. It keeps the pager, its listener and
 * the close view so that unbind can detach both listeners and null the view fields. unbind may run
 * only once.
 */
package com.jalberia.ailv.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalberia.ailv.R;
import com.jalberia.ailv.ui.IndicatorView;

public class Tutorial_DialogFragment_ViewBinding implements Unbinder {
  private Tutorial_DialogFragment target;

  private View vpTutorialView;
  private ViewPager.OnPageChangeListener vpTutorialOnPageChangeListener;
  private View imgCloseTutorialView;

  @UiThread
  public Tutorial_DialogFragment_ViewBinding(final Tutorial_DialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the quoted text names the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.vp_tutorial, "field 'viewPager' and method 'OnPageChange'");
    target.viewPager = Utils.castView(view, R.id.vp_tutorial, "field 'viewPager'", ViewPager.class);
    vpTutorialView = view;
    // Only page selection is forwarded to the fragment; scroll progress and scroll-state callbacks
    // are ignored.
    vpTutorialOnPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        target.OnPageChange(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(vpTutorialOnPageChangeListener);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicator_tutorial, "field 'indicatorView'", IndicatorView.class);
    view = Utils.findRequiredView(source, R.id.img_close_tutorial, "method 'cloaseOnClick'");
    imgCloseTutorialView = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap calls cloaseOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cloaseOnClick();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // Read once at bind time, so both arrays are ready before the adapter's instantiateItem
    // indexes them.
    target.tutorial_title = res.getStringArray(R.array.tutorial_title);
    target.tutorial_desc = res.getStringArray(R.array.tutorial_desc);
  }

  @Override
  @CallSuper
  public void unbind() {
    Tutorial_DialogFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicatorView = null;

    ((ViewPager) vpTutorialView).removeOnPageChangeListener(vpTutorialOnPageChangeListener);
    vpTutorialOnPageChangeListener = null;
    vpTutorialView = null;

    imgCloseTutorialView.setOnClickListener(null);
    imgCloseTutorialView = null;
  }
}
