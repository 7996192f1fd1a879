/*
 * Butter Knife binding for HandleConnectWifiActivity. It finds back, cancel and next in the source
 * view, casts each to its field type, and gives each a debouncing listener. All three listeners
 * forward to the activity's single onClick, which tells them apart by view id. The views are also
 * kept in this object so unbind can detach the listeners after nulling the activity's fields.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class HandleConnectWifiActivity_ViewBinding implements Unbinder {
  private HandleConnectWifiActivity target;

  /**
   * These three references exist only so unbind can remove the click listeners; they mirror
   * ivBack, ivCancel and btNext.
   */
  private View viewIvBack;

  private View viewIvCancel;

  private View viewBtNext;

  public HandleConnectWifiActivity_ViewBinding(final HandleConnectWifiActivity target,
      View source) {
    this.target = target;

    View view;
    // Each view is fetched once as a plain View, then cast for the field and kept for the
    // listener, so lookup and listener use the same object.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three listeners call the same onClick; the switch on v.getId() there picks the
        // action.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    viewIvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    viewBtNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HandleConnectWifiActivity target = this.target;
    // unbind runs once; target set to null marks the bindings as cleared, and a repeat call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivCancel = null;
    target.btNext = null;

    // Listeners are removed through the retained views because the activity's fields were already
    // nulled above.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
    viewBtNext.setOnClickListener(null);
    viewBtNext = null;
  }
}
