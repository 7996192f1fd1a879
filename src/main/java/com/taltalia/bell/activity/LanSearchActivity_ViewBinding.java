/*
 * Connects LanSearchActivity's annotated fields and its onClick method to views in an inflated
 * layout. The constructor looks up each view by id and casts it to the field's type. It gives the
 * back and cancel icons debounced listeners that forward to target.onClick. unbind clears the
 * fields and listeners and may be called only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class LanSearchActivity_ViewBinding implements Unbinder {
  private LanSearchActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners after the target's fields
   * are cleared.
   */
  private View ivBackView;
  private View ivCancelView;

  public LanSearchActivity_ViewBinding(LanSearchActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the description string names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap cannot trigger finish or
    // startActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    ivCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // No listeners are set here; the activity attaches refresh and item-click listeners itself in
    // initViews.
    target.lvDevices = Utils.findRequiredViewAsType(source, R.id.lv_devices, "field 'lvDevices'", ListView.class);
    target.srlMain = Utils.findRequiredViewAsType(source, R.id.srl_main, "field 'srlMain'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    LanSearchActivity target = this.target;
    // A second unbind fails fast instead of dereferencing views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivCancel = null;
    target.lvDevices = null;
    target.srlMain = null;

    // Removing the listeners stops anything the views still hold from reaching the activity after
    // unbind.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivCancelView.setOnClickListener(null);
    ivCancelView = null;
  }
}
