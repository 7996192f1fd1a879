/*
 * Butter Knife binding for ImagePagerActivity: it finds nine views in the source view, casts each
 * to the field's declared type and stores it in the activity. Back, share, delete and save also
 * get a debouncing click listener that calls target.onClick, where the view id chooses the action.
 * Those four views are kept in this object as well, so unbind can remove their listeners after it
 * has nulled the activity's fields. restoreState later replaces the listeners on three of them,
 * but unbind clears whatever listener each view holds by setting it to null. Calling unbind a
 * second time throws instead of acting twice.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.bell.utils.HackyViewPager;
import com.tantos.easyvdp.R;

public class ImagePagerActivity_ViewBinding implements Unbinder {
  private ImagePagerActivity target;

  /**
   * Retained only for unbind, one per view that received a click listener.
   */
  private View viewIvBack;

  private View viewIvFileShare;

  private View viewIvFileDelete;

  private View viewIvSave;

  public ImagePagerActivity_ViewBinding(final ImagePagerActivity target, View source) {
    this.target = target;

    View view;
    // View-only fields are fetched and cast in one step; a missing or mistyped view fails at bind
    // time with the quoted field name.
    target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
    // Click views are fetched as plain Views first so one reference serves the field cast, the
    // retained copy and the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_share, "field 'ivFileShare' and method 'onClick'");
    target.ivFileShare = Utils.castView(view, R.id.iv_file_share, "field 'ivFileShare'", ImageView.class);
    viewIvFileShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_delete, "field 'ivFileDelete' and method 'onClick'");
    target.ivFileDelete = Utils.castView(view, R.id.iv_file_delete, "field 'ivFileDelete'", ImageView.class);
    viewIvFileDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // rl, rlTitle and llEditInfo are what toggleFullScreen recolours and hides; vpPager is the
    // HackyViewPager the activity sets up in restoreState.
    target.rl = Utils.findRequiredViewAsType(source, R.id.rl, "field 'rl'", RelativeLayout.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.vpPager = Utils.findRequiredViewAsType(source, R.id.vp_pager, "field 'vpPager'", HackyViewPager.class);
    target.llEditInfo = Utils.findRequiredViewAsType(source, R.id.ll_edit_info, "field 'llEditInfo'", LinearLayout.class);
    // The save button's listener stays the debouncing one, because restoreState does not replace
    // it.
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'ivSave' and method 'onClick'");
    target.ivSave = Utils.castView(view, R.id.iv_save, "field 'ivSave'", ImageView.class);
    viewIvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ImagePagerActivity target = this.target;
    // target serves as the bound flag; a second unbind sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIndicator = null;
    target.ivBack = null;
    target.ivFileShare = null;
    target.ivFileDelete = null;
    target.rl = null;
    target.rlTitle = null;
    target.vpPager = null;
    target.llEditInfo = null;
    target.ivSave = null;

    // Clearing through the retained views still works after the fields above are nulled, and it
    // drops the listeners' references to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvFileShare.setOnClickListener(null);
    viewIvFileShare = null;
    viewIvFileDelete.setOnClickListener(null);
    viewIvFileDelete = null;
    viewIvSave.setOnClickListener(null);
    viewIvSave = null;
  }
}
