package com.taltalia.bell.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvWifiUtil;
import com.tantos.easyvdp.R;

/**
 * Wi-Fi setup step: the user confirms the name of the home network the doorbell should join,
 * then goes on to the password step. The field starts with the network the phone is on, unless
 * that is a doorbell hotspot ("UID..."), as it is in access-point setup.
 */
public class WifiInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private EditText etWifiSsid;
    private Button btNext;

    private String gid;
    private String beforePage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_info;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // GID and before are handed on unchanged to DeviceConfWifiActivity; either may be null.
        gid = getIntent().getStringExtra("GID");
        beforePage = getIntent().getStringExtra("before");
        ivBack = findViewById(R.id.iv_back);
        etWifiSsid = findViewById(R.id.et_wifi_ssid);
        btNext = findViewById(R.id.bt_next);
        ivBack.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // Application context, so the Wi-Fi service keeps no reference to this activity.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Without connection info the field stays empty for the user to type.
        if (wifiInfo == null) {
            return;
        }
        String ssid = QvWifiUtil.GetRealSsid(wifiInfo.getSSID());
        LogUtil.d("current wifi = " + ssid + " gid = " + gid + " before = " + beforePage);
        // "<unknown ssid>" is what the system reports without location access or a connection.
        if (ssid != null && !ssid.startsWith("UID") && !ssid.equalsIgnoreCase("<unknown ssid>")) {
            // A hotspot name is never offered, since the doorbell must join the home network.
            etWifiSsid.setText(ssid);
            // Cursor at the end, so the user edits from after the name.
            etWifiSsid.setSelection(ssid.length());
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_next:
                String ssid = etWifiSsid.getText().toString();
                // Only an empty name is refused; a name of spaces is accepted as typed.
                if (ssid.isEmpty()) {
                    showShortToastRes(R.string.wifi_info_empty_ssid);
                    break;
                }
                // The password step gets the SSID and the two values this screen was started with.
                Intent intent = new Intent(this, DeviceConfWifiActivity.class);
                intent.putExtra("SSID", ssid);
                intent.putExtra("GID", gid);
                intent.putExtra("before", beforePage);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
