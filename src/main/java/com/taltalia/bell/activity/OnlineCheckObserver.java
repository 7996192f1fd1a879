/*
 * Receives the single tick of a scheduleOnlineCheck timer: it stores the timer's Disposable on the
 * activity and starts one online query for the activity's gid.
 */
package com.taltalia.bell.activity;

import app.devicemanager.DeviceManager;

import callback.ActionCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class OnlineCheckObserver implements Observer<Long> {
    final DeviceConfWifiActivity activity;
    final ActionCallback callback;

    OnlineCheckObserver(DeviceConfWifiActivity activity, ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Overwrites the previous Disposable, so the countdown can cancel the latest pending
        // timer.
        activity.disposable = d;
    }

    @Override
    public void onNext(Long aLong) {
        // Reads gid at tick time and hands the query result to OnlineQueryListener, which decides
        // whether to poll again.
        DeviceManager.getInstance().checkDeviceOnline(activity.gid, new OnlineQueryListener(this));
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only printed, so no callback is invoked and the countdown stays the only way
        // to end the wait.
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }


}
