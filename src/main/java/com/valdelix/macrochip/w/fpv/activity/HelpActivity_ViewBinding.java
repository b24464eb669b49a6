/*
 * Binds HelpActivity's pager, indicator and back button from the layout, and sends back-button
 * clicks to the activity's onClick. unbind clears those fields and the back-button listener, and
 * throws if called a second time.
 */
package com.valdelix.macrochip.w.fpv.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.w.fpv.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View btnBackView;

  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicator_view, "field 'indicatorView'", IndicatorView.class);
    // Unlike the other two lookups, the back button is found and cast in separate steps so the
    // view can also get a listener and be kept in btnBackView.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The activity's onClick takes no arguments, so the clicked view p0 is not passed on.
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicatorView = null;
    target.btnBack = null;

    // The listener is removed through btnBackView because target.btnBack has already been nulled.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
