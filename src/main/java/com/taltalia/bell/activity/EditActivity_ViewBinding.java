/*
 * Binds EditActivity's views from the layout and routes taps on its save, back, edit, channel text
 * and channel icon views to the activity's single onClick. The constructor finds each view by id,
 * casts it into the activity's field and keeps the five clickable views; the four text fields and
 * the channel row are only found and cast. unbind nulls all ten fields, removes the five listeners
 * and throws if it is called again.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  private View saveView;

  private View backView;

  private View editView;

  private View channelsSelectView;

  private View channelsView;

  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the description text if the id is absent, so a layout without
    // one of these views breaks at bind time.
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'ivSave' and method 'onClick'");
    target.ivSave = Utils.castView(view, R.id.iv_save, "field 'ivSave'", ImageView.class);
    saveView = view;
    // Debouncing drops a repeat tap before the first is handled, so one save tap sends one modify
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The edit image goes to the same onClick, which decides from the alarm preferences whether
    // Edit mode is allowed.
    view = Utils.findRequiredView(source, R.id.iv_edit, "field 'ivEdit' and method 'onClick'");
    target.ivEdit = Utils.castView(view, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The text fields are only located and cast; EditActivity enables or disables them itself per
    // mode.
    target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", EditText.class);
    target.etGid = Utils.findRequiredViewAsType(source, R.id.et_gid, "field 'etGid'", EditText.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // The channel text and icon are bound separately but both open the channel picker in onClick.
    view = Utils.findRequiredView(source, R.id.tv_channels_select, "field 'tvChannelsSelect' and method 'onClick'");
    target.tvChannelsSelect = Utils.castView(view, R.id.tv_channels_select, "field 'tvChannelsSelect'", TextView.class);
    channelsSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_channels, "field 'ivChannels' and method 'onClick'");
    target.ivChannels = Utils.castView(view, R.id.iv_channels, "field 'ivChannels'", ImageView.class);
    channelsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The channel row has no listener; EditActivity only changes its visibility.
    target.llChannels = Utils.findRequiredViewAsType(source, R.id.ll_dev_channel, "field 'llChannels'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EditActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than null the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSave = null;
    target.ivBack = null;
    target.ivEdit = null;
    target.etDeviceName = null;
    target.etGid = null;
    target.etUserName = null;
    target.etPassword = null;
    target.tvChannelsSelect = null;
    target.ivChannels = null;
    target.llChannels = null;

    // Each kept view loses its listener before its reference is dropped, so no tap reaches onClick
    // after unbinding.
    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
    editView.setOnClickListener(null);
    editView = null;
    channelsSelectView.setOnClickListener(null);
    channelsSelectView = null;
    channelsView.setOnClickListener(null);
    channelsView = null;
  }
}
