/*
 * Registers click handlers on the four buttons of NoFindDeviceActivity's layout and sends each
 * click to the activity's onClick. The activity has no bound fields, so only the views are kept,
 * and unbind exists to detach their listeners. Each lookup uses findRequiredView, so the layout
 * must contain all four ids.
 */
package com.taltalia.bell.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class NoFindDeviceActivity_ViewBinding implements Unbinder {
  /**
   * A null value means unbind has already run.
   */
  private NoFindDeviceActivity target;

  /**
   * Held only so unbind can remove each view's click listener.
   */
  private View ivBackView;
  private View ivCancelView;
  private View btYesView;
  private View btNoView;

  public NoFindDeviceActivity_ViewBinding(NoFindDeviceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ivBackView = view;
    // Debounced, so rapid repeated taps on the back icon give one onClick and one finish call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onClick'");
    ivCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_yes, "method 'onClick'");
    btYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_no, "method 'onClick'");
    btNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Unlike bindings with fields, there is nothing to null on the activity, so target is cleared
    // directly without being read into a local first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Removing the listeners drops the views' references to the activity through the click
    // handlers.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivCancelView.setOnClickListener(null);
    ivCancelView = null;
    btYesView.setOnClickListener(null);
    btYesView = null;
    btNoView.setOnClickListener(null);
    btNoView = null;
  }
}
