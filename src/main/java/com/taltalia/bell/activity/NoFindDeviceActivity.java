/*
 * Shown when no device was found; offers four exits, each of which ends this activity. Back simply
 * finishes, cancel returns to MainTabActivity, "yes" opens HandleConnectWifiActivity, and "no"
 * opens DevConfigIntroduceActivity with a device_type extra.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import app.config.DeviceModels;
import com.tantos.easyvdp.R;

public class NoFindDeviceActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_no_find_device;
    }

    @Override
    public void restoreState(Bundle savedState) {
        getIntent().getStringExtra("device_type");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @OnClick({R.id.iv_back, R.id.iv_cancel, R.id.bt_yes, R.id.bt_no})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                // Starts MainTabActivity and then finishes this one, so back from the main screen
                // does not return here.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            case R.id.bt_yes:
                startActivity(new Intent(this, HandleConnectWifiActivity.class));
                finish();
                break;
            case R.id.bt_no:
                Intent intentPtp = new Intent(this, DevConfigIntroduceActivity.class);
                // The device_type extra is always the second entry of DeviceModels.modelIds,
                // whatever extra this activity was given.
                intentPtp.putExtra("device_type", DeviceModels.modelIds[1]);
                startActivity(intentPtp);
                finish();
                break;
        }
    }

}
