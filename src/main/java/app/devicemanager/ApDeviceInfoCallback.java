/*
 * Handles the reply to the channel-settings query sent during AP configuration and records it in
 * the device's DeviceChannelsInfo. A reply of at least four bytes sets the camera count, CCTV
 * count and channel state from bytes 1, 2 and 3. A shorter reply sets the camera count to 1 only.
 * A success never calls the caller's callback, while a failure reports onFailure(null).
 */
package app.devicemanager;

import com.taltalia.bell.entity.DeviceChannelsInfo;
import com.taltalia.qvlib.util.LogUtil;

import callbacks.ResponseCallback;
import protocol.DeviceCommand;

class ApDeviceInfoCallback implements ResponseCallback {
    final ApConfigObserver observer;
    final DeviceCommand.ApConfigParams params;
    final String serial;

    ApDeviceInfoCallback(ApConfigObserver observer, DeviceCommand.ApConfigParams params, String serial) {
        this.observer = observer;
        this.params = params;
        this.serial = serial;
    }

    @Override
    public void onFailed(int error) {
        LogUtil.i("onFailed");
        observer.callback.onFailure(null);
    }

    @Override
    public void onSuccess(int ret, byte[] data) {
        if (data.length >= 4) {
            DeviceChannelsInfo ci = DeviceChannelsInfo.load(params.getSerial());
            ci.setDeviceCameraNum(data[1]);
            ci.setDeviceCctvNum(data[2]);
            ci.setChannelState(data[3]);
            ci.save();
        } else {
            DeviceChannelsInfo ci = DeviceChannelsInfo.load(serial);
            ci.setDeviceCameraNum(1);
            ci.save();
        }
    }
}
