/*
 * Connects the views of the configuration screen's inflated layout to the fields of a
 * ConfigActivity and sends clicks on twelve of them to its single onClick method. The constructor
 * looks up each view by id under the given root and stores it in the activity's field. For a
 * clickable view it also keeps the view in a private field, so unbind can later detach the
 * listener. Construction must come after the layout is inflated, and unbind must be called at most
 * once; afterwards the activity's bound fields are null.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.bell.widget.MyMarqueeTextView;
import com.tantos.easyvdp.R;

public class ConfigActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private ConfigActivity target;

  /**
   * One entry per clickable view, kept here so unbind can remove each listener even after the
   * activity's own fields have been nulled.
   */
  private View backView;
  private View editInfoView;
  private View modifyPasswordView;
  private View selectVoiceModelView;
  private View selectLockNumView;
  private View configWifiView;
  private View ringAlertView;
  private View moveAlertView;
  private View upgradeView;
  private View synTimeView;
  private View delDeviceView;
  private View bitStrSwitchView;

  public ConfigActivity_ViewBinding(ConfigActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming this description if the id is absent
    // from source, so a layout missing any of these views fails at bind time rather than on first
    // use.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    // castView checks that the found view is an ImageView before storing it; a different widget
    // type under the same id fails here, with the field name in the message.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener lets one click through and drops further clicks until a posted
    // re-enable runs, so a double tap reaches onClick once; the anonymous class captures target,
    // which is why unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view here calls the same onClick, so the activity has to tell the
        // sources apart by the view it receives.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_edit_info, "field 'llEditInfo' and method 'onClick'");
    target.llEditInfo = Utils.castView(view, R.id.ll_edit_info, "field 'llEditInfo'", LinearLayout.class);
    editInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_modify_password, "field 'llModifyPassword' and method 'onClick'");
    target.llModifyPassword = Utils.castView(view, R.id.ll_modify_password, "field 'llModifyPassword'", LinearLayout.class);
    modifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views use findRequiredViewAsType, which finds and casts in one call and
    // registers no listener, so nothing for them is kept for unbind.
    target.tvVoiceModel = Utils.findRequiredViewAsType(source, R.id.tv_voice_model, "field 'tvVoiceModel'", MyMarqueeTextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_voice_model, "field 'llSelectVoiceModel' and method 'onClick'");
    target.llSelectVoiceModel = Utils.castView(view, R.id.ll_select_voice_model, "field 'llSelectVoiceModel'", LinearLayout.class);
    selectVoiceModelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLockNum = Utils.findRequiredViewAsType(source, R.id.tv_lock_num, "field 'tvLockNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_lock_num, "field 'llSelectLockNum' and method 'onClick'");
    target.llSelectLockNum = Utils.castView(view, R.id.ll_select_lock_num, "field 'llSelectLockNum'", LinearLayout.class);
    selectLockNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_config_wifi, "field 'llConfigWifi' and method 'onClick'");
    target.llConfigWifi = Utils.castView(view, R.id.ll_config_wifi, "field 'llConfigWifi'", LinearLayout.class);
    configWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The ring and move alert icons are themselves clickable ImageViews, unlike the row
    // containers, which are bound as LinearLayouts.
    view = Utils.findRequiredView(source, R.id.iv_ring_alert, "field 'ivRingAlert' and method 'onClick'");
    target.ivRingAlert = Utils.castView(view, R.id.iv_ring_alert, "field 'ivRingAlert'", ImageView.class);
    ringAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_move_alert, "field 'ivMoveAlert' and method 'onClick'");
    target.ivMoveAlert = Utils.castView(view, R.id.iv_move_alert, "field 'ivMoveAlert'", ImageView.class);
    moveAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_upgrade, "field 'llUpgrade' and method 'onClick'");
    target.llUpgrade = Utils.castView(view, R.id.ll_upgrade, "field 'llUpgrade'", LinearLayout.class);
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_syn_time, "field 'btSynTime' and method 'onClick'");
    target.btSynTime = Utils.castView(view, R.id.bt_syn_time, "field 'btSynTime'", Button.class);
    synTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_del_device, "field 'btDelDevice' and method 'onClick'");
    target.btDelDevice = Utils.castView(view, R.id.bt_del_device, "field 'btDelDevice'", Button.class);
    delDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_bit_str_switch, "field 'llBitStrSwitch' and method 'onClick'");
    target.llBitStrSwitch = Utils.castView(view, R.id.ll_bit_str_switch, "field 'llBitStrSwitch'", LinearLayout.class);
    bitStrSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The last two lookups are display-only, but their ids are still required, so either one
    // missing from the layout throws.
    target.tvBitStrCur = Utils.findRequiredViewAsType(source, R.id.tv_bit_str_cur, "field 'tvBitStrCur'", MyMarqueeTextView.class);
    target.ivUpgradeIcon = Utils.findRequiredViewAsType(source, R.id.iv_upgrade_icon, "field 'ivUpgradeIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before this.target is cleared, so a second unbind sees null and throws
    // instead of touching the views again.
    ConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields releases its view references; code in the activity that runs
    // after unbind will find them null.
    target.ivBack = null;
    target.llEditInfo = null;
    target.llModifyPassword = null;
    target.tvVoiceModel = null;
    target.llSelectVoiceModel = null;
    target.tvLockNum = null;
    target.llSelectLockNum = null;
    target.llConfigWifi = null;
    target.ivRingAlert = null;
    target.ivMoveAlert = null;
    target.llUpgrade = null;
    target.btSynTime = null;
    target.btDelDevice = null;
    target.tvDeviceName = null;
    target.llBitStrSwitch = null;
    target.tvBitStrCur = null;
    target.ivUpgradeIcon = null;

    // Removing each listener breaks the link from the view back to the activity through the
    // captured target, and then the private reference is dropped; all of these are set by the
    // constructor, so unbind assumes construction completed.
    backView.setOnClickListener(null);
    backView = null;
    editInfoView.setOnClickListener(null);
    editInfoView = null;
    modifyPasswordView.setOnClickListener(null);
    modifyPasswordView = null;
    selectVoiceModelView.setOnClickListener(null);
    selectVoiceModelView = null;
    selectLockNumView.setOnClickListener(null);
    selectLockNumView = null;
    configWifiView.setOnClickListener(null);
    configWifiView = null;
    ringAlertView.setOnClickListener(null);
    ringAlertView = null;
    moveAlertView.setOnClickListener(null);
    moveAlertView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    synTimeView.setOnClickListener(null);
    synTimeView = null;
    delDeviceView.setOnClickListener(null);
    delDeviceView = null;
    bitStrSwitchView.setOnClickListener(null);
    bitStrSwitchView = null;
  }
}
