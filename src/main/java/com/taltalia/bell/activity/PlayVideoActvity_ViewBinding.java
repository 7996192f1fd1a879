/*
 * Wires the activity's views for Butter Knife. The constructor finds each required view in source
 * by id, casts it and stores it in the matching activity field, and unbind clears every one. Four
 * of those views also get click listeners forwarding to the activity's onClick. They are kept here
 * so unbind can detach the listeners. The constructor must run before the fields are used, and
 * unbind may run only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tantos.easyvdp.R;

public class PlayVideoActvity_ViewBinding implements Unbinder {
  private PlayVideoActvity target;

  /**
   * Views that received click listeners, kept only so unbind can remove them.
   */
  private View backView;
  private View menuPauseView;
  private View menuVoiceView;
  private View videoBgView;

  /**
   * Each lookup throws if the id is missing from source or the view has the wrong type; the
   * description strings name the field and method in that error.
   */
  public PlayVideoActvity_ViewBinding(PlayVideoActvity target, View source) {
    this.target = target;

    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    target.rlPlay = Utils.findRequiredViewAsType(source, R.id.rl_play, "field 'rlPlay'", RelativeLayout.class);
    target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a double tap
    // on back or pause acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_menu_pause, "field 'ivMenuPause' and method 'onClick'");
    target.ivMenuPause = Utils.castView(view, R.id.iv_menu_pause, "field 'ivMenuPause'", ImageView.class);
    menuPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu_voice, "field 'ivMenuVoice' and method 'onClick'");
    target.ivMenuVoice = Utils.castView(view, R.id.iv_menu_voice, "field 'ivMenuVoice'", ImageView.class);
    menuVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.tvStatusInTitle = Utils.findRequiredViewAsType(source, R.id.tv_status_in_title, "field 'tvStatusInTitle'", TextView.class);
    target.sbPlayControllerInTitle = Utils.findRequiredViewAsType(source, R.id.sb_play_controller_in_title, "field 'sbPlayControllerInTitle'", SeekBar.class);
    target.tvTotalInTitle = Utils.findRequiredViewAsType(source, R.id.tv_total_in_title, "field 'tvTotalInTitle'", TextView.class);
    target.llSeekbarInTitle = Utils.findRequiredViewAsType(source, R.id.ll_seekbar_in_title, "field 'llSeekbarInTitle'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_video_bg, "field 'ivVideoBg' and method 'onClick'");
    target.ivVideoBg = Utils.castView(view, R.id.iv_video_bg, "field 'ivVideoBg'", ImageView.class);
    videoBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rl = Utils.findRequiredViewAsType(source, R.id.rl, "field 'rl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PlayVideoActvity target = this.target;
    // A second unbind fails here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlay = null;
    target.rlPlay = null;
    target.tvIndicator = null;
    target.ivBack = null;
    target.rlTitle = null;
    target.ivMenuPause = null;
    target.ivMenuVoice = null;
    target.llBottom = null;
    target.tvStatusInTitle = null;
    target.sbPlayControllerInTitle = null;
    target.tvTotalInTitle = null;
    target.llSeekbarInTitle = null;
    target.ivVideoBg = null;
    target.rl = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    backView.setOnClickListener(null);
    backView = null;
    menuPauseView.setOnClickListener(null);
    menuPauseView = null;
    menuVoiceView.setOnClickListener(null);
    menuVoiceView = null;
    videoBgView.setOnClickListener(null);
    videoBgView = null;
  }
}
