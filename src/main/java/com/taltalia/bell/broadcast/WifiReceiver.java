/*
 * Listens for Wi-Fi system broadcasts, only logs most of them, and re-announces a completed
 * network connection to the app as its own com.taltalia.bell.wificonnected broadcast.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.taltalia.qvlib.util.LogUtil;

/**
 * Description 监听网络状态改变（例如网络重连，信号强度变化<暂时不知道有什么用>）
 */

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Built up front but sent only on the CONNECTED branch; it carries no extras, so listeners
        // learn only that a connection came up.
        Intent connectedIntent = new Intent();

        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION))
        {
            // 信号强度变化不做处理
        }
        else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
            LogUtil.d("网络状态改变");

            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Other states, such as CONNECTING, fall through with no action.
            if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
            {
                LogUtil.d("wifi网络连接断开");
            }
            else if (netInfo.getState().equals(NetworkInfo.State.CONNECTED))
            {
                connectedIntent.setAction("com.taltalia.bell.wificonnected");
                context.sendBroadcast(connectedIntent);
            }
        }
        else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
        {
            // A missing extra defaults to WIFI_STATE_DISABLED, so it is logged as Wi-Fi off;
            // ENABLING, DISABLING and UNKNOWN are ignored.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (state == WifiManager.WIFI_STATE_DISABLED){
                LogUtil.d("系统关闭wifi");
            }
            else if (state == WifiManager.WIFI_STATE_ENABLED)
            {
                LogUtil.d("系统开启wifi");
            }
        }
    }
}
