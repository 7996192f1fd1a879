/*
 * Connects DeviceAddActivity to its layout. The constructor finds each annotated view by ID and
 * assigns the eleven fields. It gives the six clickable views (back, show-password, channel text,
 * channel icon, confirm and QR) a debounced listener that calls the activity's onClick, and keeps
 * those six views so unbind can remove their listeners. unbind must run after the constructor and
 * only once, and it nulls every field the constructor set.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.bell.widget.ClearEditText;
import com.tantos.easyvdp.R;

public class DeviceAddActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and checked there as the marker that the bindings are still live.
   */
  private DeviceAddActivity target;

  private View backView;

  private View channelsIconView;

  private View showPwdView;

  private View channelsSelectView;

  private View confirmView;

  private View qrView;

  public DeviceAddActivity_ViewBinding(final DeviceAddActivity target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is found once as a plain View, then castView
    // checks its type. Both steps throw if the layout lacks the ID or the type differs.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Fields without a click handler use the combined find-and-cast call.
    target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", ClearEditText.class);
    target.etGid = Utils.findRequiredViewAsType(source, R.id.et_gid, "field 'etGid'", EditText.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", ClearEditText.class);
    target.etDevicePassword = Utils.findRequiredViewAsType(source, R.id.et_device_password, "field 'etDevicePassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_show_pwd, "field 'ivShowPwd' and method 'onClick'");
    target.ivShowPwd = Utils.castView(view, R.id.iv_show_pwd, "field 'ivShowPwd'", ImageView.class);
    showPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvChannel = Utils.findRequiredViewAsType(source, R.id.tv_channels, "field 'tvChannel'", TextView.class);
    // The selector text and the icon share one case in onClick, so either one opens the channel
    // picker.
    view = Utils.findRequiredView(source, R.id.tv_channels_select, "field 'tvChannelsSelect' and method 'onClick'");
    target.tvChannelsSelect = Utils.castView(view, R.id.tv_channels_select, "field 'tvChannelsSelect'", TextView.class);
    channelsSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_channels, "field 'ivChannels' and method 'onClick'");
    target.ivChannels = Utils.castView(view, R.id.iv_channels, "field 'ivChannels'", ImageView.class);
    channelsIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onClick'");
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", Button.class);
    confirmView = view;
    // The debounced listener drops rapid repeat taps. This matters most on confirm, because each
    // accepted tap starts an asynchronous device check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qr, "field 'ivQr' and method 'onClick'");
    target.ivQr = Utils.castView(view, R.id.iv_qr, "field 'ivQr'", ImageView.class);
    qrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceAddActivity target = this.target;
    // Throws on a repeat call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the old layout's views be released even if the activity
    // object lingers.
    target.ivBack = null;
    target.etDeviceName = null;
    target.etGid = null;
    target.etUserName = null;
    target.etDevicePassword = null;
    target.ivShowPwd = null;
    target.tvChannel = null;
    target.tvChannelsSelect = null;
    target.ivChannels = null;
    target.btConfirm = null;
    target.ivQr = null;

    // Removing each listener drops the anonymous class that captured target, so the views stop
    // referencing the activity.
    backView.setOnClickListener(null);
    backView = null;
    showPwdView.setOnClickListener(null);
    showPwdView = null;
    channelsSelectView.setOnClickListener(null);
    channelsSelectView = null;
    channelsIconView.setOnClickListener(null);
    channelsIconView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    qrView.setOnClickListener(null);
    qrView = null;
  }
}
