/*
 * Ends AP configuration on the Wi-Fi request's reply: success reports the device serial to the
 * caller, and failure reports onFailure with null.
 */
package app.devicemanager;

import callbacks.ResponseCallback;

class ApWifiCallback implements ResponseCallback {
    final ApConfigObserver observer;
    final String serial;

    ApWifiCallback(ApConfigObserver observer, String serial) {
        this.observer = observer;
        this.serial = serial;
    }

    @Override
    public void onFailed(int error) {
        observer.callback.onFailure(null);
    }

    @Override
    public void onSuccess(int ret, byte[] data) {
        observer.callback.onSuccess(serial);
    }
}
