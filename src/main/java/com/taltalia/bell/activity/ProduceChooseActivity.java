/*
 * Lets the user pick one of two device models and opens DevConfigIntroduceActivity with the chosen
 * model id in the "device_type" extra. Back closes this screen, and cancel opens MainTabActivity
 * before closing it. The shared intent is created in initData and reused by both model clicks.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.tantos.easyvdp.R;

import app.config.DeviceModels;

public class ProduceChooseActivity extends BaseActivity {
    private Intent intent;

    @BindView(R.id.ll_type_7410) LinearLayout llType7410;
    @BindView(R.id.ll_type_9440) LinearLayout llType9440;
    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.iv_cancel) ImageView ivCancel;

    @Override
    public void initViews() {

    }

    @OnClick({R.id.iv_back, R.id.iv_cancel,R.id.ll_type_7410, R.id.ll_type_9440})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                // Cancel leaves the setup flow for the main tabs and does not keep this screen on
                // the back stack.
                startActivity(new Intent(this,MainTabActivity.class));
                finish();
                break;
            case R.id.ll_type_7410:
                // The same intent object is reused, so each model click overwrites the one extra
                // before starting. This screen stays open underneath.
                intent.putExtra("device_type", DeviceModels.modelIds[0]);
                startActivity(intent);
                break;
            case R.id.ll_type_9440:
                intent.putExtra("device_type", DeviceModels.modelIds[1]);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
        // The intent is created here, so clicks rely on initData having run first. Otherwise intent
        // is null.
        intent = new Intent(this, DevConfigIntroduceActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_produce_choose;
    }
}
