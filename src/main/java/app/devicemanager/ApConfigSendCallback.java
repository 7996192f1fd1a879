/*
 * Handles the reply to the ability request sent during AP configuration. On success, the reply
 * bytes are saved as the ability record for the device's serial. On failure, a toast shows the
 * lock-password error text for code -102, or the configuration-failure text followed by the code
 * for any other code, and then onFailure(null) is reported.
 */
package app.devicemanager;

import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.QvToastUtil;
import com.tantos.easyvdp.R;

import callbacks.ResponseCallback;
import protocol.DeviceCommand;

class ApConfigSendCallback implements ResponseCallback {
    final ApConfigObserver observer;
    final DeviceCommand.ApConfigParams params;

    ApConfigSendCallback(ApConfigObserver observer, DeviceCommand.ApConfigParams params) {
        this.observer = observer;
        this.params = params;
    }

    @Override
    public void onFailed(int error) {
        if (error == -102) {
            QvToastUtil.showS(R.string.LV_LockPwd_Error);
        } else {
            String message = QvBaseApp.getInstance().getString(R.string.DM_Configuration_Fail);
            QvToastUtil.showS(message + " " + error);
        }
        observer.callback.onFailure(null);
    }

    @Override
    public void onSuccess(int ret, byte[] data) {
        AppPreferences.getInstance().saveDeviceAbility(params.getSerial(), data);
    }
}
