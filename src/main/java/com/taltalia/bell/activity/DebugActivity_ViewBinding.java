/*
 * Binds DebugActivity's six view fields from its layout and routes clicks on four views to its
 * onViewClicked. The push-mode and service rows are stored in fields and are clickable. The back
 * and send-log views only get a listener and are kept solely for unbind. unbind may run once: it
 * nulls the activity's fields and detaches all four listeners.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  private View pushModeView;
  private View serviceView;
  private View backView;
  private View sendLogView;

  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    target.tvToken = Utils.findRequiredViewAsType(source, R.id.tv_token, "field 'tvToken'", TextView.class);
    target.cbDebugMode = Utils.findRequiredViewAsType(source, R.id.cb_debug_mode, "field 'cbDebugMode'", CheckBox.class);
    target.tvPushMode = Utils.findRequiredViewAsType(source, R.id.tv_push_mode, "field 'tvPushMode'", TextView.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.tv_service, "field 'tvService'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.ll_push_mode, "field 'llPushMode' and method 'onViewClicked'");
    target.llPushMode = Utils.castView(view, R.id.ll_push_mode, "field 'llPushMode'", LinearLayout.class);
    pushModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_service, "field 'llService' and method 'onViewClicked'");
    target.llService = Utils.castView(view, R.id.ll_service, "field 'llService'", LinearLayout.class);
    serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Described as method-only because DebugActivity has no field for this id; the view is still
    // required, so a layout without it throws here.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    // Debounced like the others, so a fast double tap on back or send-log triggers onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_send_log, "method 'onViewClicked'");
    sendLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DebugActivity target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvToken = null;
    target.cbDebugMode = null;
    target.tvPushMode = null;
    target.tvService = null;
    target.llPushMode = null;
    target.llService = null;

    // The listeners capture the activity, so they are cleared before the view references are
    // dropped.
    pushModeView.setOnClickListener(null);
    pushModeView = null;
    serviceView.setOnClickListener(null);
    serviceView = null;
    backView.setOnClickListener(null);
    backView = null;
    sendLogView.setOnClickListener(null);
    sendLogView = null;
  }
}
