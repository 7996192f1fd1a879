package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

/**
 * Binds OnlineDeviceActivity's back icon and two add buttons: each is found by id, cast into its
 * field and given a debounced click listener that calls onClick. unbind clears the fields and
 * listeners once; a second call throws. All three ids must exist in the layout, or the constructor
 * fails.
 */
public class OnlineDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value shows the bindings were already released.
   */
  private OnlineDeviceActivity target;

  /**
   * Kept so unbind can remove the listener from each of the three clickable views.
   */
  private View ivBackView;
  private View btAddOnlineView;
  private View btnAddManualView;

  public OnlineDeviceActivity_ViewBinding(OnlineDeviceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    // The same view serves as both the ivBack field and a click target, hence the combined
    // description passed to findRequiredView.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_add_online, "field 'btAddOnline' and method 'onClick'");
    target.btAddOnline = Utils.castView(view, R.id.bt_add_online, "field 'btAddOnline'", Button.class);
    btAddOnlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_manual, "field 'btnAddManual' and method 'onClick'");
    target.btnAddManual = Utils.castView(view, R.id.btn_add_manual, "field 'btnAddManual'", Button.class);
    btnAddManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is nulled, so the activity's view fields
    // can still be cleared.
    OnlineDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.btAddOnline = null;
    target.btnAddManual = null;

    // Removing the listeners stops the views from holding the activity through the click handlers.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btAddOnlineView.setOnClickListener(null);
    btAddOnlineView = null;
    btnAddManualView.setOnClickListener(null);
    btnAddManualView = null;
  }
}
