/*
 * Binds DevConfigActivity's four view fields from its layout and sends clicks on the back and
 * cancel icons to its onClick. The two clickable views are also kept privately, so unbind can
 * remove their listeners. The loading view and the list are looked up and cast in one step, with
 * no listener. unbind clears the activity's fields and the listeners, and throws if called a
 * second time.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class DevConfigActivity_ViewBinding implements Unbinder {
  private DevConfigActivity target;

  private View backView;
  private View cancelView;

  public DevConfigActivity_ViewBinding(DevConfigActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted description if the id is missing, so a layout
    // without either icon fails at bind time.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType also checks the type, so a view under ll_loading that is not a
    // RelativeLayout fails here.
    target.llLoading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'llLoading'", RelativeLayout.class);
    target.lvDeviceList = Utils.findRequiredViewAsType(source, R.id.lv_device_list, "field 'lvDeviceList'", ListView.class);
  }

  @Override
  public void unbind() {
    DevConfigActivity target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivCancel = null;
    target.llLoading = null;
    target.lvDeviceList = null;

    // Removing the listeners breaks their captured reference to the activity before the views are
    // dropped.
    backView.setOnClickListener(null);
    backView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
