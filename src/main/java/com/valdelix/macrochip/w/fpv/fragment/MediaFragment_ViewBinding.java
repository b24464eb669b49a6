/*
 * Binds MediaFragment's views: it finds the pager, tab layout and two buttons in the inflated
 * view, assigns them to the fragment's fields, and sends clicks on both buttons to target.onClick.
 * unbind clears those fields and listeners and may be called only once.
 */
package com.valdelix.macrochip.w.fpv.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoalbum.view.CustomViewPager;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.w.fpv.R;

public class MediaFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private MediaFragment target;

  /**
   * Kept so unbind can detach the click listeners.
   */
  private View btnEditView;
  private View btnBackView;

  @UiThread
  public MediaFragment_ViewBinding(final MediaFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong type fails with an exception naming the field.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onClick'");
    target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", CustomButton.class);
    btnEditView = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", CustomButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.btnEdit = null;
    target.btnBack = null;
    target.tabLayout = null;

    // Removing the listeners stops the views from holding a reference to the fragment.
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
