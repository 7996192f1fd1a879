/*
 * Handles the step where the phone must be joined to a device's Wi-Fi hotspot before setup
 * continues. On next, it reads the current SSID through the WifiHelper created in restoreState. An
 * SSID starting with "UID" opens WifiInfoActivity with the rest of the name as the device id.
 * Otherwise it shows a hint or closes the screen, depending on the platform version. Back only
 * finishes; cancel jumps to MainTabActivity and finishes.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvWifiUtil;
import com.tantos.easyvdp.R;

import app.config.WifiHelper;

public class HandleConnectWifiActivity extends BaseActivity {
    /**
     * Created in restoreState from the application context; bt_next reads it, so it must exist
     * before any click.
     */
    private WifiHelper wifiHelper;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.bt_next)
    Button btNext;

    @Override
    public void restoreState(Bundle savedInstanceState) {
        wifiHelper = new WifiHelper(getApplicationContext());
    }

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_handle_connect_wifi;
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.bt_next, R.id.iv_back, R.id.iv_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            case R.id.bt_next:
                // The isWifi result is only logged and does not change the flow below.
                if (BitmapFileUtil.isWifi(this)) {
                    LogUtil.i("WifiAvailable");
                }
                String wifiName = QvWifiUtil.GetRealSsid(wifiHelper.getWifiInfo().getSSID());
                LogUtil.e("Wifi Name: " + wifiName);
                // Android reports "<unknown ssid>" when the SSID cannot be read, commonly because
                // location is off. The toast asks the user to enable it, and break keeps the user
                // on this screen.
                if (wifiName.equalsIgnoreCase("<unknown ssid>")) {
                    showShortToastRes(R.string.key_device_add_open_location);
                    break;
                }
                // A device hotspot SSID is "UID" followed by the device id
                if (wifiName.startsWith("UID")) {
                    Intent intent = new Intent(this, WifiInfoActivity.class);
                    // The prefix is cut off, e.g. SSID "UID12345" sends GID "12345". "before"
                    // names the caller as "DevConfigActivity".
                    intent.putExtra("GID", wifiName.substring(3));
                    intent.putExtra("before", "DevConfigActivity");
                    startActivity(intent);
                    break;
                }
                // Not on a device hotspot: on Android 8.0 and later the user is told to connect to
                // it; on older versions the screen just closes.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showShortToastRes(R.string.DM_please_open_wifi_connect);
                } else {
                    finish();
                }
                break;
        }
    }
}
