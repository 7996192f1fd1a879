/*
 * Shows a looping loading animation while the phone joins a Wi-Fi network, then moves on to the
 * next configuration screen. initData registers WifiStateReceiver for network state broadcasts and
 * takes the animation from the image view. Each onResume posts message 0 to ConnectHandler to
 * start the animation, and turns Wi-Fi on if it is off. When a broadcast reports CONNECTED, the
 * receiver posts message 1; the handler then unregisters the receiver, stops the animation and
 * opens the next screen. The handler is created on the main thread and the receiver is registered
 * without its own handler, so all of this work runs on the main thread.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import java.lang.ref.WeakReference;

public class AutoConnectWifiActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.lvAnimLoading)
    ImageView lvAnimLoading;

    /**
     * Non-null only while the receiver is registered. unregisterWifiReceiver clears it, so
     * onDestroy after message 1 does not unregister a second time.
     */
    private WifiStateReceiver wifiReceiver;
    private Animatable loadingAnimation;


    private static class ConnectHandler extends Handler{
        /**
         * Held weakly so that a queued message cannot keep a finished activity alive; a message
         * that arrives after the activity has been collected is dropped.
         */
        private final WeakReference<AutoConnectWifiActivity> activityRef;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoConnectWifiActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what){
                // Message 0 starts the loading animation; loadingAnimation must already be set by
                // initData.
                case 0:
                    activity.loadingAnimation.start();
                    break;
                case 1:
                    activity.unregisterWifiReceiver();
                    activity.loadingAnimation.stop();
                    Intent it = new Intent();
                    // From Android O on, the connected path goes to HandleConnectWifiActivity, and
                    // on older versions to DevConfigActivity. Either way, the device_type extra
                    // this screen received is passed on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.setClass(activity, HandleConnectWifiActivity.class);
                    } else {
                        it.setClass(activity, DevConfigActivity.class);
                    }
                    it.putExtra("device_type",activity.getIntent().getStringExtra("device_type"));
                    activity.startActivity(it);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }

        private ConnectHandler(AutoConnectWifiActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
    ConnectHandler connectHandler = new ConnectHandler(this);
    @Override
    public void restoreState(Bundle savedInstanceState) {
        showTitle(getResources().getString(R.string.DM_Device_Config),0);
    }

    @Override
    public void initViews() {

    }

    @OnClick({R.id.iv_back, R.id.iv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                // Cancel returns to the main tab and closes this screen, while back only closes
                // it.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }


    /***
     * 更改本地wifi状态为可用
     */
    @Override
    protected void onResume() {
        super.onResume();
        connectHandler.sendEmptyMessage(0);
        LogUtil.e("toggleWiFi");
        // setWifiEnabled is tried only when Wi-Fi is off. If that attempt reports failure, the
        // user is sent to HandleConnectWifiActivity and this screen closes.
        if (!BitmapFileUtil.isWifiEnabled(this) && !BitmapFileUtil.setWifiEnabled(this, true)) {
            startActivity(new Intent(this, HandleConnectWifiActivity.class));
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_connect_wifi;
    }

    @Override
    public void initData() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter wifiFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiReceiver, wifiFilter);
        lvAnimLoading.setImageResource(R.drawable.wifi_connect_loading);
        loadingAnimation = (Animatable) lvAnimLoading.getDrawable();
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                // The network state arrives as a NetworkInfo under the networkInfo extra. Only
                // CONNECTED leads anywhere; a DISCONNECTED state does nothing.
                NetworkInfo info = intent.getParcelableExtra("networkInfo");
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {

                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    LogUtil.e("---send---");
                    connectHandler.sendEmptyMessage(1);
                }

            }

        }

    }

}
