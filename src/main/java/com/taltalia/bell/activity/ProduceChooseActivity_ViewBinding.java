/*
 * Fills ProduceChooseActivity's four view fields from the inflated layout and sends clicks on all
 * of them to its onClick. Each id is looked up in source, cast to its field type and kept so its
 * listener can be removed later. unbind nulls the fields and listeners, and a second call throws
 * IllegalStateException because target is already null.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class ProduceChooseActivity_ViewBinding implements Unbinder{
  /**
   * Set in the constructor and nulled by unbind, which is how a repeated unbind is detected.
   */
  private ProduceChooseActivity target;

  /**
   * These views are kept only so unbind can detach their click listeners.
   */
  private View ivBackView;
  private View ivCancelView;
  private View llType7410View;
  private View llType9440View;

  public ProduceChooseActivity_ViewBinding(final ProduceChooseActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field and the onClick method in the error raised when the
    // id is missing.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener filters rapid repeat clicks, then calls onClick with the clicked
    // view so the activity can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    ivCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_type_7410, "field 'llType7410' and method 'onClick'");
    target.llType7410 = Utils.castView(view, R.id.ll_type_7410, "field 'llType7410'", LinearLayout.class);
    llType7410View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_type_9440, "field 'llType9440' and method 'onClick'");
    target.llType9440 = Utils.castView(view, R.id.ll_type_9440, "field 'llType9440'", LinearLayout.class);
    llType9440View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ProduceChooseActivity target = this.target;
    // Clearing target first makes any later unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fields removes the activity's references to the layout's views.
    target.ivBack = null;
    target.ivCancel = null;
    target.llType7410 = null;
    target.llType9440 = null;

    // Removing each listener drops the view's reference to the listener and, through it, to the
    // activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivCancelView.setOnClickListener(null);
    ivCancelView = null;
    llType7410View.setOnClickListener(null);
    llType7410View = null;
    llType9440View.setOnClickListener(null);
    llType9440View = null;
  }
}
