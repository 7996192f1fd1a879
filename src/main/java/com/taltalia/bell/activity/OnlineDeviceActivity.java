/*
 * Screen offering two ways to add a device: search the local network (LanSearchActivity) or enter
 * it manually (DeviceAddActivity). Unlike NoFindDeviceActivity, only the back icon finishes this
 * screen, so back from either next screen returns here.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.tantos.easyvdp.R;

public class OnlineDeviceActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.bt_add_online)
    Button btAddOnline;
    @BindView(R.id.btn_add_manual)
    Button btnAddManual;

    @Override
    public int getLayoutId() {
        return R.layout.activity_configured_network_device;
    }

    @Override
    public void restoreState(Bundle savedState) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @OnClick({R.id.bt_add_online, R.id.btn_add_manual, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_add_online:
                // Does not call finish, so this screen stays on the back stack under the search
                // screen.
                startActivity(new Intent(this, LanSearchActivity.class));
                break;
            case R.id.btn_add_manual:
                startActivity(new Intent(this, DeviceAddActivity.class));
                break;
        }
    }
}
