/*
 * Wraps the system WifiManager to trigger scans, read the connection info and filter cached scan
 * results. startScan only requests a scan; getUidScanResults reads whatever results the system
 * last stored. It keeps networks whose SSID starts with "UID" and is longer than 12 characters. It
 * returns an empty list while Wi-Fi is enabling, null when there are no results, and otherwise the
 * matching subset, which may be empty.
 */
package app.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiHelper {
    private WifiManager wifiManager;

    public WifiHelper(Context context) {
        // Uses the application context so the helper does not hold a reference to a shorter-lived
        // Context such as an Activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private boolean isUidSsid(String ssid) {
        // "UID" must sit at index 0 and the length must exceed 12; for example, "UIDabcdefghij"
        // (13 chars) matches, while "UID12345" or "xUIDabcdefghij" do not.
        return ssid.length() > 12 && ssid.indexOf("UID") == 0;
    }

    public List<ScanResult> getUidScanResults() {
        List<ScanResult> uidList = new ArrayList<ScanResult>();
        int wifiState = wifiManager.getWifiState();
        if (wifiState != WifiManager.WIFI_STATE_ENABLING) {
            LogUtil.d("wifi state enabling");
            // getScanResults returns the most recent stored results, not a fresh scan; call
            // startScan first to refresh them.
            List<ScanResult> scanList = wifiManager.getScanResults();
            if (scanList == null || scanList.isEmpty()) {
                // A null return is distinct from an empty list, so callers must check for null
                // before iterating.
                uidList = null;
            } else {
                LogUtil.d("wifi scan result is not empty: " + scanList.size());
                for (int j = 0; j < scanList.size(); j++) {
                    String s = scanList.get(j).SSID;
                    boolean uidSsid = isUidSsid(s);
                    if (uidSsid) {
                        LogUtil.i("ScanResult ssid" + scanList.get(j).SSID);
                        LogUtil.i("ScanResult capabilities" + scanList.get(j).capabilities);
                        uidList.add(scanList.get(j));
                    }
                }
            }
        }
        return uidList;
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public void startScan() {
        wifiManager.startScan();
    }
}
