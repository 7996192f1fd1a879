/*
 * Lazily created single instance that checks, on a shared executor, whether the device
 * configuration screen has Wi-Fi scan results and reports the outcome through a CallbackHandler
 * built from the caller's callback.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;

import com.taltalia.bell.activity.DevConfigActivity;

import handlers.CallbackHandler;
import callback.ActionCallback;

import java.util.List;

public class WifiScanHelper {
    private static WifiScanHelper instance;

    /**
     * The inner null check stops two threads that both passed the first check from each creating
     * an instance.
     */
    public static WifiScanHelper getInstance() {
        if (instance == null) {
            synchronized (WifiScanHelper.class) {
                if (instance == null) {
                    instance = new WifiScanHelper();
                    return instance;
                }
            }
        }
        return instance;
    }

    public void scanWifi(final ActionCallback callback, final Context context) {
        // The handler is created on the calling thread, before the task is handed to the executor
        // thread.
        final Handler handler = new CallbackHandler(callback);
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Sends state 0 when the check starts, then 1 if DevConfigActivity returned at
                // least one scan result, or -1 if it returned null or an empty list.
                WifiScanNotifier.sendState(handler, 0);
                List<ScanResult> list = DevConfigActivity.getScanResults();
                if (list != null && list.size() > 0)
                    WifiScanNotifier.sendState(handler, 1);
                else
                    WifiScanNotifier.sendState(handler, -1);
            }
        });
    }

}
