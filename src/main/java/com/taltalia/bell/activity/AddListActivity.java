/*
 * Offers two ways to add a device, each opening its own screen, plus a back arrow that closes this
 * one; clicks reach onClick through ButterKnife.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.tantos.easyvdp.R;

public class AddListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_add;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

    }

    /**
     * The add screens are started without finishing this one, so backing out of them returns here;
     * ids outside the three cases do nothing.
     */
    @OnClick({R.id.bt_add_online, R.id.bt_add_new, R.id.iv_back})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_add_online:
                intent = new Intent(this, OnlineDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_add_new:
                intent = new Intent(this, ProduceChooseActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
                this.finish();
                break;
        }
    }
}
