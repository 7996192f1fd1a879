/*
 * Shows reset instructions for the device model passed in the "device_type" extra before Wi-Fi
 * setup, then passes that model on to the next screen. restoreState reads the extra and picks the
 * hint text and the reset picture from it. The continue button asks for location permission, and
 * only when that succeeds does it open AutoConnectWifiActivity with the same extra.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.tantos.easyvdp.R;

import app.config.DeviceModels;

public class DevConfigIntroduceActivity extends BaseActivity {

    @BindView(R.id.tv_note)
    TextView tvNote;
    @BindView(R.id.lv_device_reset)
    ImageView lvDeviceReset;

    /**
     * Model ID taken from the launching intent. It stays null when the extra is absent and is
     * forwarded unchanged to AutoConnectWifiActivity.
     */
    private String deviceType = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_condig_intro;
    }


    // Shows the reset hint (and picture) matching the device model
    private void showResetTips(String deviceModel) {
        String[] modelIds = DeviceModels.modelIds;
        // Calling equals on the array entry rather than on deviceModel keeps a null model from
        // throwing. A model matching neither entry leaves the layout's default text and picture as
        // they are.
        if (modelIds[0].equals(deviceModel)) {
            lvDeviceReset.setVisibility(View.VISIBLE);
            tvNote.setText(getResources().getString(R.string.DM_how_to_reset_device_7410));
        } else if (modelIds[1].equals(deviceModel)) {
            lvDeviceReset.setVisibility(View.GONE);
            tvNote.setText(getResources().getString(R.string.DM_how_to_reset_device_9440));
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The extra is read here rather than in initViews, so deviceType is set before the reset
        // tips are chosen from it. It may be null if the caller did not supply it.
        deviceType = getIntent().getStringExtra("device_type");
        showResetTips(deviceType);
    }


    @Override
    public void initData() {

    }

    @OnClick({ R.id.iv_back, R.id.bt_continue, R.id.iv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // Cancel leaves the add flow by opening the main tabs and closing this screen,
                // while back only closes this screen.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_continue:
                // The Wi-Fi screen opens only from the permission-success callback. If location is
                // refused, nothing else happens and the user stays on this screen.
                QvPermissionUtils.location(this, new QvPermissionUtils.SimpleRequestPermission(this) {
                    @Override
                    public void onRequestPermissionSuccess() {
                        Intent intent = new Intent(DevConfigIntroduceActivity.this, AutoConnectWifiActivity.class);
                        intent.putExtra("device_type", deviceType);
                        DevConfigIntroduceActivity.this.startActivity(intent);
                    }
                });
                break;
        }
    }
}
