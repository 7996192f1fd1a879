/*
 * Connects DevConfigIntroduceActivity to its layout. The constructor looks up the note text and
 * the reset picture and routes clicks on continue, back and cancel to the activity's onClick;
 * unbind undoes all of this. The three clickable views are kept here only so their listeners can
 * be removed later, and unbind must follow the constructor and may run just once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class DevConfigIntroduceActivity_ViewBinding implements Unbinder {
  private DevConfigIntroduceActivity target;

  /**
   * Kept only for unbind, because the activity has no fields for its three buttons.
   */
  private View continueView;

  private View backView;

  private View cancelView;

  public DevConfigIntroduceActivity_ViewBinding(final DevConfigIntroduceActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the ID is absent from the layout or the view has another
    // type, so a layout change fails at bind time rather than leaving a null field.
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tvNote'", TextView.class);
    target.lvDeviceReset = Utils.findRequiredViewAsType(source, R.id.lv_device_reset, "field 'lvDeviceReset'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_continue, "method 'onClick'");
    continueView = view;
    // The debouncing listener drops rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DevConfigIntroduceActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNote = null;
    target.lvDeviceReset = null;

    // Clearing each listener releases the anonymous class that captured target, so the views no
    // longer keep the activity reachable.
    continueView.setOnClickListener(null);
    continueView = null;
    backView.setOnClickListener(null);
    backView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
