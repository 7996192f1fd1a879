package com.taltalia.bell.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.taltalia.bell.widget.LoadingDialog;
import com.tantos.easyvdp.R;

import app.player.LifecycleCallbacks;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Template every screen follows: layout, view binding, state restore, view setup (initViews) and
 * the load step (initData) run in that order from onCreate. A layout id of 0 means the screen
 * sets its own content.
 */
public abstract class BaseActivity extends AppCompatActivity implements LifecycleCallbacks {
    protected Activity activity;
    /**
     * Created by the first status-bar helper; stays null for screens that call none.
     */
    protected ImmersionBar immersionBar;

    private Unbinder unbinder;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // With layout id 0 nothing is bound, so unbinder stays null and onDestroy skips unbinding.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            // Bound straight after setContentView, so restoreState and the later steps can use the
            // bound fields.
            unbinder = ButterKnife.bind(this);
        }
        // Runs before initViews, so views found here are ready for setup; savedInstanceState is
        // null on a fresh start.
        restoreState(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared so that unbinding happens at most once.
            unbinder = null;
        }
    }

    /**
     * Created on first use and then reused, so settings from earlier helper calls stay on the same
     * builder before each init.
     */
    private ImmersionBar getImmersionBar() {
        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(this);
        }
        return immersionBar;
    }

    /**
     * The status-bar helpers only change window flags and the decor, never the content, so they
     * may run before setContentView and before requestWindowFeature.
     */
    public void setFitsSystemWindows(boolean fits) {
        getImmersionBar().fitsSystemWindows(fits).init();
    }

    public void setStatusBarDarkFont(boolean dark) {
        getImmersionBar().statusBarDarkFont(dark).init();
    }

    public void setImmersiveEnabled(boolean immersive) {
        getImmersionBar().hideBar(immersive ? BarHide.FLAG_HIDE_BAR : BarHide.FLAG_SHOW_BAR).init();
    }

    /**
     * Shows the title in the layout's title view, with the given visibility (0 = View.VISIBLE).
     * Layouts without a title view are left unchanged.
     */
    public void showTitle(String title, int visibility) {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(visibility);
        }
    }

    public void showToast(int resId) {
        showShortToastRes(resId);
    }

    public void showShortToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog() {
        // One dialog per activity, created on the first show and reused after.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isActivityDestroyed() {
        // Also true while finishing, so callbacks that arrive after finish() can skip UI work.
        return isDestroyed() || isFinishing();
    }
}
