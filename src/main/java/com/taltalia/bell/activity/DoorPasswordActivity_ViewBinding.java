/*
 * Binds DoorPasswordActivity's back and save images and its three password fields from the layout,
 * sending both image taps to the activity's onClick. The constructor finds each view by id, casts
 * it into the activity's field and keeps the two clickable views; unbind nulls the fields, removes
 * those listeners and refuses a second call.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class DoorPasswordActivity_ViewBinding implements Unbinder {
  private DoorPasswordActivity target;

  private View backView;

  private View saveView;

  public DoorPasswordActivity_ViewBinding(final DoorPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing, naming both the
    // field and the click method that need it.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    // The debouncing listener drops a repeat tap before the first is handled, so one save tap
    // starts one password change.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'ivSave' and method 'onClick'");
    target.ivSave = Utils.castView(view, R.id.iv_save, "field 'ivSave'", ImageView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The password fields only need finding and casting; they have no click binding.
    target.etOldPass = Utils.findRequiredViewAsType(source, R.id.et_old_pass, "field 'etOldPass'", EditText.class);
    target.etNewPass = Utils.findRequiredViewAsType(source, R.id.et_new_pass, "field 'etNewPass'", EditText.class);
    target.etConfirmPass = Utils.findRequiredViewAsType(source, R.id.et_confirm_pass, "field 'etConfirmPass'", EditText.class);
  }

  @Override
  public void unbind() {
    DoorPasswordActivity target = this.target;
    // The target is cleared first, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivSave = null;
    target.etOldPass = null;
    target.etNewPass = null;
    target.etConfirmPass = null;

    // Detaching the listeners stops a late tap from calling onClick on an activity whose fields
    // are now null.
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
