/*
 * Wires AddListActivity's three clickable views to its onClick through debouncing listeners. None
 * of them is stored in an activity field, so the views are kept here only for unbind.
 */
package com.taltalia.bell.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class AddListActivity_ViewBinding implements Unbinder {
  private AddListActivity target;

  private View btAddNewView;
  private View btAddOnlineView;
  private View ivBackView;

  public AddListActivity_ViewBinding(final AddListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; the text names the bound method in
    // that error.
    view = Utils.findRequiredView(source, R.id.bt_add_new, "method 'onClick'");
    btAddNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_add_online, "method 'onClick'");
    btAddOnlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddListActivity target = this.target;
    // A second call throws because target is cleared on the first; the listeners, which capture
    // the activity, are then removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btAddNewView.setOnClickListener(null);
    btAddNewView = null;
    btAddOnlineView.setOnClickListener(null);
    btAddOnlineView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
