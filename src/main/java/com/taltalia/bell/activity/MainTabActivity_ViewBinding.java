/*
 * Connects MainTabActivity to its inflated layout: the constructor finds each required view by id,
 * casts it into the activity's field and sends clicks on the four tabs to onClick. unbind reverses
 * this by clearing the fields and removing the listeners. The two steps must run in that order,
 * and unbind may run only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class MainTabActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private MainTabActivity target;

  /**
   * Kept only so unbind can remove the click listener from each tab view.
   */
  private View ivDeviceView;
  private View ivCallLogView;
  private View ivFileView;
  private View ivSettingView;

  public MainTabActivity_ViewBinding(MainTabActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is not in the layout. The same
    // view is then cast to TextView for the field.
    view = Utils.findRequiredView(source, R.id.iv_device, "field 'ivDevice' and method 'onClick'");
    target.ivDevice = Utils.castView(view, R.id.iv_device, "field 'ivDevice'", TextView.class);
    ivDeviceView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // gives one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_callLog, "field 'ivCallLog' and method 'onClick'");
    target.ivCallLog = Utils.castView(view, R.id.iv_callLog, "field 'ivCallLog'", TextView.class);
    ivCallLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file, "field 'ivFile' and method 'onClick'");
    target.ivFile = Utils.castView(view, R.id.iv_file, "field 'ivFile'", TextView.class);
    ivFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onClick'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", TextView.class);
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tabMenu is only a field, with no click handler, so no extra view reference is kept for it.
    target.tabMenu = Utils.findRequiredViewAsType(source, R.id.tab_menu, "field 'tabMenu'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainTabActivity target = this.target;
    // A second unbind call throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDevice = null;
    target.ivCallLog = null;
    target.ivFile = null;
    target.ivSetting = null;
    target.tabMenu = null;

    // Removing the listeners stops the views from holding the activity through the click handlers.
    ivDeviceView.setOnClickListener(null);
    ivDeviceView = null;
    ivCallLogView.setOnClickListener(null);
    ivCallLogView = null;
    ivFileView.setOnClickListener(null);
    ivFileView = null;
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
  }
}
