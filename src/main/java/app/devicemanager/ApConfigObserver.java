/*
 * Runs the device-side steps of AP configuration once the device's parameters arrive from the
 * search in startApConfig. It registers three commands on one DeviceCommand and then calls
 * execute: an ability request, a retried channel-settings query, and a Wi-Fi request built from
 * the stored ssid and password. Each reply goes to its own callback class, and these reach the
 * caller through the shared callback field. Only the Wi-Fi reply reports success, passing the
 * serial. An upstream error reports onFailure with null.
 */
package app.devicemanager;

import callback.ActionCallback;
import protocol.DeviceCommand;
import protocol.CommandFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * ap配置的回调
 */
class ApConfigObserver implements Observer<DeviceCommand.ApConfigParams> {
    final ActionCallback callback;
    final String ssid;
    final String password;

    ApConfigObserver(DeviceManager deviceManager, ActionCallback callback, String ssid, String password) {
        this.callback = callback;
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(DeviceCommand.ApConfigParams apConfigParams) {
        String serial = apConfigParams.getSerial();

        DeviceCommand command = new DeviceCommand();
        command.setApConfigParams(apConfigParams);
        byte[] emptyData = CommandFactory.buildAbilityRequest();
        command.send(CommandFactory.CMD_ABILITY, emptyData, false, new ApConfigSendCallback(this, apConfigParams));
        command.sendWithRetry(CommandFactory.CMD_CHANNEL_SETTINGS, new byte[]{0}, false, true, new ApDeviceInfoCallback(this, apConfigParams, serial));
        byte[] configData = CommandFactory.buildWifiRequest((byte) 0, ssid, password);
        command.send(CommandFactory.CMD_WIFI, configData, false, new ApWifiCallback(this, serial));
        command.execute();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        callback.onFailure(null);
    }

    @Override
    public void onComplete() {

    }
}
