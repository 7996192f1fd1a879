/*
 * Binds AboutActivity to its layout with ButterKnife: the constructor looks up each of five views
 * by id, casts it into the matching activity field and gives it a click listener that forwards to
 * the activity's onClick. The views are also kept in private fields so that unbind can detach the
 * listeners, clear the activity's fields and mark the binding as used up.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View ivBackView;
  private View ivIconView;
  private View tvAppNameView;
  private View tvVersionAboutView;
  private View btPrivacyPolicyView;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and castView throws when the view
    // is not of the given class; the description string only feeds those error messages.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier debounced click's
    // re-enable has run on the main thread, so very fast taps in the About tap sequence can go
    // uncounted.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onClick'");
    target.ivIcon = Utils.castView(view, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    ivIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_app_name, "field 'tvAppName' and method 'onClick'");
    target.tvAppName = Utils.castView(view, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    tvAppNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_version_about, "field 'tvVersionAbout' and method 'onClick'");
    target.tvVersionAbout = Utils.castView(view, R.id.tv_version_about, "field 'tvVersionAbout'", TextView.class);
    tvVersionAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_privacy_policy, "field 'btPrivacyPolicy' and method 'onClick'");
    target.btPrivacyPolicy = Utils.castView(view, R.id.bt_privacy_policy, "field 'btPrivacyPolicy'", Button.class);
    btPrivacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than touch views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivIcon = null;
    target.tvAppName = null;
    target.tvVersionAbout = null;
    target.btPrivacyPolicy = null;

    // Removing each listener drops the anonymous class that holds the activity, so these views no
    // longer keep it reachable.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivIconView.setOnClickListener(null);
    ivIconView = null;
    tvAppNameView.setOnClickListener(null);
    tvAppNameView = null;
    tvVersionAboutView.setOnClickListener(null);
    tvVersionAboutView = null;
    btPrivacyPolicyView.setOnClickListener(null);
    btPrivacyPolicyView = null;
  }
}
