/*
 * Binds DoorDelayActivity's views from the inflated layout and routes taps on its save and back
 * images to the activity's onClick. The constructor looks up each view by id, casts it and stores
 * it in the matching activity field, keeping the two clickable views so unbind can detach their
 * listeners later. unbind clears every field it set and may run only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.bell.widget.MySeekbar;
import com.tantos.easyvdp.R;

public class DoorDelayActivity_ViewBinding implements Unbinder {
  private DoorDelayActivity target;

  private View saveDoorDelayView;

  private View backView;

  public DoorDelayActivity_ViewBinding(final DoorDelayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description text if the id is absent from the layout, so a
    // renamed id breaks at bind time rather than on a later null field.
    view = Utils.findRequiredView(source, R.id.iv_save_door_delay, "field 'ivSaveDoorDelay' and method 'onClick'");
    target.ivSaveDoorDelay = Utils.castView(view, R.id.iv_save_door_delay, "field 'ivSaveDoorDelay'", ImageView.class);
    saveDoorDelayView = view;
    // ButterKnife's debouncing listener drops a second tap that arrives before the first has been
    // handled, so a quick double tap on save runs the insert and updates once.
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
    target.tvDelayTime = Utils.findRequiredViewAsType(source, R.id.tv_delay_time, "field 'tvDelayTime'", TextView.class);
    target.seekbarCloudStep = Utils.findRequiredViewAsType(source, R.id.seekbar_cloud_step, "field 'seekbarCloudStep'", MySeekbar.class);
  }

  @Override
  public void unbind() {
    DoorDelayActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSaveDoorDelay = null;
    target.ivBack = null;
    target.tvDelayTime = null;
    target.seekbarCloudStep = null;

    // Listeners are cleared before the references are dropped so the views no longer hold
    // callbacks into the finished activity.
    saveDoorDelayView.setOnClickListener(null);
    saveDoorDelayView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
