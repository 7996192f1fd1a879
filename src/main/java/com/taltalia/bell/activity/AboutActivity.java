/*
 * Shows an About screen: the installed version name with a fixed day, a back arrow, a
 * privacy-policy button that opens a URL from resources, and a hidden tap sequence that opens
 * DebugActivity. Views and the single onClick handler are wired through ButterKnife annotations,
 * and debugTapCode carries the sequence from one click to the next.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_app_name)
    TextView tvAppName;
    @BindView(R.id.tv_version_about)
    TextView tvVersionAbout;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.bt_privacy_policy)
    Button btPrivacyPolicy;
    // tap sequence on icon / version text that unlocks the debug screen
    private int debugTapCode = 0;

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }



    private void showVersionInfo() {
        PackageManager manager = this.getPackageManager();
        String version;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            // A fixed millisecond timestamp, not the current time, so the shown day is the same on
            // every launch; SimpleDateFormat renders it in the device's default time zone.
            Date now = new Date(1659605450354L);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String time = dateFormat.format(now);
            tvVersionAbout.setText(version + " (" + time +")");
        } catch (Exception e) {
            // A failed package lookup leaves the version text as the layout set it; the trace is
            // only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        // Resets the tap sequence each time the screen runs initData, then shows the version.
        debugTapCode = 0;
        showVersionInfo();
    }

    @OnClick({R.id.iv_back, R.id.bt_privacy_policy,R.id.iv_icon,R.id.tv_app_name, R.id.tv_version_about})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.bt_privacy_policy:
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String privacy_url = getString(R.string.ST_Privacy_Policy_URL);
                Uri content_url = Uri.parse(privacy_url);
                intent.setData(content_url);
                // Guarded so that a device with nothing to handle the VIEW intent logs the message
                // instead of crashing.
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    LogUtil.i("Exception: " + ex.getMessage());
                }
                break;
            case R.id.tv_version_about:
                // Multiplying leaves 0 at 0, so version taps only count after an icon tap; e.g.
                // three icon taps then two version taps give -27, which misses -18.
                debugTapCode *= 3;
                break;
            case R.id.tv_app_name:
                // -18 takes two icon taps, then two version taps: -2, x3 = -6, x3 = -18.
                if (debugTapCode == -18)
                    startActivity(new Intent(activity, DebugActivity.class));
                // Any app-name tap ends the attempt, whether or not it opened the debug screen.
                debugTapCode = 0;
                break;
            case R.id.iv_icon:
                debugTapCode--;
                break;
            default:
                debugTapCode = 0;
                break;
        }
    }
}
