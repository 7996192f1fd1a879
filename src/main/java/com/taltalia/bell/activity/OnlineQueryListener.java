/*
 * Handles one online query result: success is reported through the observer's callback, and
 * offline schedules another check, which gives a 5-second polling loop.
 */
package com.taltalia.bell.activity;

import app.devicemanager.DeviceManager;

import com.taltalia.qvlib.util.LogUtil;

class OnlineQueryListener implements DeviceManager.SearchResultListener {
    final OnlineCheckObserver observer;

    OnlineQueryListener(OnlineCheckObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onResult(boolean online) {
        // Results that arrive after the countdown completed or the activity was destroyed are
        // dropped, and no further check is scheduled.
        if (!observer.activity.waiting) return;

        LogUtil.i("onOnlineQueried: " + online);
        if (online) {
            observer.callback.onSuccess(null);
        } else {
            // Reuses the same callback, so a later online result still reaches the success handler
            // from waitForDeviceOnline.
            observer.activity.scheduleOnlineCheck(observer.callback);
        }
    }
}
