/*
 * Fills PlayVideoRemoteActivity's view fields from the inflated layout and sends clicks on five
 * views to its onClick. The constructor looks up each id in source and casts it to the field's
 * type; for clickable views it also keeps the view and attaches a listener. unbind clears every
 * field and listener, and a second call throws IllegalStateException because target is already
 * null.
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

public class PlayVideoRemoteActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which is how a repeated unbind is detected.
   */
  private PlayVideoRemoteActivity target;

  /**
   * Kept only so unbind can detach their click listeners.
   */
  private View ivBackView;
  private View ivMenuCaptureView;
  private View ivMenuPauseView;
  private View ivMenuVoiceView;
  private View ivVideoBgView;

  public PlayVideoRemoteActivity_ViewBinding(final PlayVideoRemoteActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised when the id is missing or has the
    // wrong type.
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    target.rlPlay = Utils.findRequiredViewAsType(source, R.id.rl_play, "field 'rlPlay'", RelativeLayout.class);
    target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
    // Lookup and cast are separate for clickable views, so the same View can be kept and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks and forwards the clicked view,
    // whose id the activity's onClick switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_menu_capture, "field 'ivMenuCapture' and method 'onClick'");
    target.ivMenuCapture = Utils.castView(view, R.id.iv_menu_capture, "field 'ivMenuCapture'", ImageView.class);
    ivMenuCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu_pause, "field 'ivMenuPause' and method 'onClick'");
    target.ivMenuPause = Utils.castView(view, R.id.iv_menu_pause, "field 'ivMenuPause'", ImageView.class);
    ivMenuPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu_voice, "field 'ivMenuVoice' and method 'onClick'");
    target.ivMenuVoice = Utils.castView(view, R.id.iv_menu_voice, "field 'ivMenuVoice'", ImageView.class);
    ivMenuVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.tvStatusInTitle = Utils.findRequiredViewAsType(source, R.id.tv_status_in_title, "field 'tvStatusInTitle'", TextView.class);
    target.sbPlayControllerInTitle = Utils.findRequiredViewAsType(source, R.id.sb_play_controller_in_title, "field 'sbPlayControllerInTitle'", SeekBar.class);
    target.tvTotalInTitle = Utils.findRequiredViewAsType(source, R.id.tv_total_in_title, "field 'tvTotalInTitle'", TextView.class);
    target.llSeekbarInTitle = Utils.findRequiredViewAsType(source, R.id.ll_seekbar_in_title, "field 'llSeekbarInTitle'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_video_bg, "field 'ivVideoBg' and method 'onClick'");
    target.ivVideoBg = Utils.castView(view, R.id.iv_video_bg, "field 'ivVideoBg'", ImageView.class);
    ivVideoBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PlayVideoRemoteActivity target = this.target;
    // Clearing target first makes any later unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the layout's views.
    target.ivPlay = null;
    target.rlPlay = null;
    target.tvIndicator = null;
    target.ivBack = null;
    target.rlTitle = null;
    target.ivMenuCapture = null;
    target.ivMenuPause = null;
    target.ivMenuVoice = null;
    target.llBottom = null;
    target.tvStatusInTitle = null;
    target.sbPlayControllerInTitle = null;
    target.tvTotalInTitle = null;
    target.llSeekbarInTitle = null;
    target.ivVideoBg = null;

    // Removing the listeners drops each view's reference to the listener and, through it, to the
    // activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivMenuCaptureView.setOnClickListener(null);
    ivMenuCaptureView = null;
    ivMenuPauseView.setOnClickListener(null);
    ivMenuPauseView = null;
    ivMenuVoiceView.setOnClickListener(null);
    ivMenuVoiceView = null;
    ivVideoBgView.setOnClickListener(null);
    ivVideoBgView = null;
  }
}
