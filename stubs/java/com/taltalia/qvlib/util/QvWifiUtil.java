/*
 * Stand-in for the maker's helper library (qvlib): Wi-Fi helpers. Location service state and its
 * settings screen, SSID unquoting, joining a scanned network through WifiManager (reported once
 * the connection's SSID is the target's, or a failure), and routing the process over Wi-Fi through
 * ConnectivityManager (requestNetwork for a Wi-Fi network, then bindProcessToNetwork).
 */
package com.taltalia.qvlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltalia.qvlib.base.QvBaseApp;

public class QvWifiUtil {

    /** connectTargetWifi failure reasons. */
    private static final int REASON_ADD_FAILED = -1;
    private static final int REASON_ENABLE_FAILED = -2;
    private static final int REASON_TIMEOUT = -3;

    /** How long a join may take, and how often the connection is looked at meanwhile. */
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int CONNECT_CHECK_MS = 500;
    /** How long requestNetwork waits for a Wi-Fi network before reporting it unavailable. */
    private static final int BIND_TIMEOUT_MS = 10000;

    private static QvWifiUtil instance;

    private ConnectivityManager.NetworkCallback networkCallback;

    public interface CallBack {
        void onConnect();

        void onDisConnect(int reason);
    }

    public interface BindCallBack {
        /** 0 when the process is routed over Wi-Fi, -1 otherwise. */
        void onResult(int resultCode);
    }

    public static synchronized QvWifiUtil getInstance() {
        if (instance == null) {
            instance = new QvWifiUtil();
        }
        return instance;
    }

    /** True when GPS or network location is switched on (Wi-Fi scans need it). */
    public static boolean CheckLocationService() {
        LocationManager locationManager = (LocationManager) QvBaseApp.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the system location settings. */
    public static void DisplayLocationSettingsRequest(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** WifiInfo quotes SSIDs ("\"name\""); returns the bare name. */
    public static String GetRealSsid(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Joins the scanned network with pwd (WPA/WEP from its capabilities, open when it has none).
     * callBack.onConnect runs on the main thread once the phone is on that SSID; onDisConnect
     * with a REASON_* code when the network cannot be added or enabled, or the join times out.
     */
    public void connectTargetWifi(Activity activity, ScanResult scanResult, String pwd, boolean hidden,
                                  CallBack callBack) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        String ssid = scanResult.SSID;
        if (ssid.equals(GetRealSsid(wifiManager.getConnectionInfo().getSSID()))) {
            callBack.onConnect();
            return;
        }

        int netId = wifiManager.addNetwork(buildConfig(scanResult, pwd, hidden));
        LogUtil.i("connectTargetWifi " + ssid + " netId: " + netId);
        if (netId == -1) {
            callBack.onDisConnect(REASON_ADD_FAILED);
            return;
        }
        if (!wifiManager.enableNetwork(netId, true)) {
            callBack.onDisConnect(REASON_ENABLE_FAILED);
            return;
        }
        wifiManager.reconnect();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            private int checks;

            @Override
            public void run() {
                checks++;
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && ssid.equals(GetRealSsid(info.getSSID()))) {
                    LogUtil.i("connectTargetWifi connected to " + ssid);
                    callBack.onConnect();
                } else if (checks * CONNECT_CHECK_MS >= CONNECT_TIMEOUT_MS) {
                    LogUtil.i("connectTargetWifi timed out for " + ssid);
                    callBack.onDisConnect(REASON_TIMEOUT);
                } else {
                    handler.postDelayed(this, CONNECT_CHECK_MS);
                }
            }
        }, CONNECT_CHECK_MS);
    }

    private static WifiConfiguration buildConfig(ScanResult scanResult, String pwd, boolean hidden) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.SSID + "\"";
        config.hiddenSSID = hidden;
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (capabilities.contains("WPA")) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Asks for a Wi-Fi network (the device's hotspot has no internet, so the system would not
     * route over it by itself) and binds the process to it. callBack.onResult runs once, on the
     * main thread.
     */
    public void bindWifiConnect(Context context, BindCallBack callBack) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        unregister(connectivityManager);
        Handler handler = new Handler(Looper.getMainLooper());
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            private boolean reported;

            @Override
            public void onAvailable(Network network) {
                boolean bound = connectivityManager.bindProcessToNetwork(network);
                LogUtil.i("bindWifiConnect bound: " + bound);
                report(bound ? 0 : -1);
            }

            @Override
            public void onUnavailable() {
                LogUtil.i("bindWifiConnect: no Wi-Fi network");
                report(-1);
            }

            private void report(int resultCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reported) return;
                        reported = true;
                        callBack.onResult(resultCode);
                    }
                });
            }
        };
        if (Build.VERSION.SDK_INT >= 26) {
            connectivityManager.requestNetwork(request, networkCallback, BIND_TIMEOUT_MS);
        } else {
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }

    /** Routes the process over the default network again and drops the Wi-Fi request. */
    public void unbindWifiConnect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.bindProcessToNetwork(null);
        unregister(connectivityManager);
    }

    private void unregister(ConnectivityManager connectivityManager) {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }
}
