/*
 * Butter Knife binding for GuideActivity: it looks up the pager, indicator, start button and
 * caption in the source view and stores them in the activity's fields. It forwards clicks on the
 * start button to GuideActivity.onClick. unbind clears the fields and the listener, and may be
 * called only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.bell.widget.BtnBeginEp;
import com.taltalia.bell.widget.ViewPagerIndicatorView;
import com.tantos.easyvdp.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View viewBtStart;

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    target.vpIndicator = Utils.findRequiredViewAsType(source, R.id.vp_indicator, "field 'vpIndicator'", ViewPagerIndicatorView.class);
    // The start button is fetched as a plain View so the same reference can be cast into btStart
    // and kept in viewBtStart for removing the listener later.
    view = Utils.findRequiredView(source, R.id.bt_start, "field 'btStart' and method 'onClick'");
    target.btStart = Utils.castView(view, R.id.bt_start, "field 'btStart'", BtnBeginEp.class);
    viewBtStart = view;
    // The debouncing wrapper filters rapid repeated taps before calling the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvDescribe = Utils.findRequiredViewAsType(source, R.id.tv_describe, "field 'tvDescribe'", TextView.class);
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp = null;
    target.vpIndicator = null;
    target.btStart = null;
    target.tvDescribe = null;

    // Detaching the listener drops the anonymous class's reference to the activity.
    viewBtStart.setOnClickListener(null);
    viewBtStart = null;
  }
}
