/*
 * Changes the current device's password in two stages that are driven by messages to a main-thread
 * handler. Save checks the three fields, then changePassword asks DeviceManager to change the
 * password using the old and new values. Its success posts 1, which stores the confirmed password
 * in the device node and refreshes the device list; the refresh's success reselects the group by
 * serial and posts 3, which toasts and closes the screen. The failures post 2 or 4 and leave the
 * screen open. deviceSerial from restoreState and the static DeviceManager.currentDevice and
 * currentGroup are the shared state every step reads.
 */
package com.taltalia.bell.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import app.devicemanager.DeviceManager;
import app.player.PlayerManager;
import com.taltalia.bell.app.BaseDeviceActivity;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.DeviceModifyInfo;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.bell.utils.LayoutDirectionHelper;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;
import callback.SimpleCallback;

import java.lang.ref.WeakReference;

public class DoorPasswordActivity extends BaseDeviceActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_save)
    ImageView ivSave;
    @BindView(R.id.et_old_pass)
    EditText etOldPass;
    @BindView(R.id.et_new_pass)
    EditText etNewPass;
    @BindView(R.id.et_confirm_pass)
    EditText etConfirmPass;

    /**
     * The node's umid, read in restoreState and used after the refresh to reselect the same group.
     */
    private String deviceSerial;
    private PlayNode playNode = null;
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;
    /**
     * Every network callback posts here instead of touching views, so the results are handled on
     * the thread that owns the handler.
     */
    PasswordHandler handler = new PasswordHandler(this);

    /**
     * Static and holding only a weak reference, so a message still queued after the user leaves
     * does not keep the activity alive; once it is collected, the message is dropped.
     */
    private static class PasswordHandler extends Handler {
        private final WeakReference<DoorPasswordActivity> activityRef;

        private PasswordHandler(DoorPasswordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DoorPasswordActivity activity = this.activityRef.get();
            if (activity != null) {
                // 1 means the device changed the password, 2 that the change failed, 3 that the
                // list refresh succeeded, and 4 that the refresh failed.
                switch (msg.what) {
                    case 1:
                        // The node update is only started here; refreshDeviceList runs right after
                        // it, not from modifyDeviceNode's callback, so the refresh does not wait
                        // for the node update's result.
                        activity.updateDeviceInfo();
                        activity.refreshDeviceList();
                        break;
                    case 2:
                        activity.showShortToastRes(R.string.DM_EditPwd_Fail);
                        break;
                    case 3:
                        activity.showShortToastRes(R.string.DM_EditPwd_Success);
                        activity.finish();
                        break;
                    case 4:
                        activity.showShortToastRes(R.string.DM_EditPwd_Fail);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On success the group selection is restored by serial before message 3 closes the screen, so
     * the next screen sees the same device selected.
     */
    private void refreshDeviceList() {
        DeviceManager.getInstance().refreshDevices(this, new SimpleCallback() {
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                DeviceManager.getInstance().selectGroupBySerial(deviceSerial);
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Copies the selected group's device as it is and replaces only the password. The password
     * comes from the confirm field, which equals the new password because onClick checked it.
     */
    private void updateDeviceInfo() {
        Device device = DeviceManager.currentGroup.getDevice();
        DeviceModifyInfo deviceModifyInfo = new DeviceModifyInfo();
        deviceModifyInfo.setDeviceName(device.getDevicename());
        deviceModifyInfo.setUserName(device.getUsername());
        deviceModifyInfo.setDevicePassword(etConfirmPass.getText().toString());
        deviceModifyInfo.setDeviceSerial(device.getSerial());
        deviceModifyInfo.setDeviceChannel(device.getChannels());

        // This callback only logs, so a failed node update shows nothing to the user, and message
        // 3 can still arrive from the refresh.
        DeviceManager.getInstance().modifyDeviceNode(this, deviceModifyInfo, DeviceManager.currentGroup, new SimpleCallback(this) {
            @Override
            public void onFailure(Object data) {
                LogUtil.i("修改设备密码失败");
                super.onFailure(data);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.i("修改设备密码成功");
                super.onSuccess(data);
            }
        });
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // DeviceManager.currentDevice must be set before this screen opens; otherwise reading its
        // play node throws.
        PlayNode playerNode = DeviceManager.currentDevice.getPlaynode();
        this.playNode = playerNode;
        this.deviceSerial = playerNode.umid;
        // In right-to-left layouts the three fields are aligned to the right edge.
        if (LayoutDirectionHelper.isRtl()) {
            etNewPass.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etConfirmPass.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etOldPass.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save:
                this.oldPwd = this.etOldPass.getText().toString();
                this.newPwd = this.etNewPass.getText().toString();
                this.confirmPwd = this.etConfirmPass.getText().toString();
                LogUtil.e("------mNewPwd, mOldPwd, mConfirPwd entered");
                // An empty old or new password only prompts for input, and a confirm value that
                // differs from the new one shows the DM_Device_OldPwd_Error text; in both cases
                // nothing is sent.
                if (this.oldPwd.equals("") || this.newPwd.equals("")) {
                    showShortToastRes(R.string.DM_Input_Pwd);
                } else if (!this.newPwd.equals(this.confirmPwd)) {
                    showShortToastRes(R.string.DM_Device_OldPwd_Error);
                } else {
                    this.changePassword();
                }
                break;
            default:
                break;
        }
    }

    protected void changePassword() {
        // Both the old and the new password go to the device together with the shared client core;
        // the result comes back only as message 1 or 2.
        DeviceManager.getInstance().modifyDevicePassword(this, PlayerManager.clientCore, DeviceManager.currentDevice, this.oldPwd, this.newPwd, new SimpleCallback(this) {
            @Override
            public void onFailure(Object data) {
                LogUtil.i("修改密码失败");
                handler.sendEmptyMessage(2);
                super.onFailure(data);
            }

            @Override
            public void onStart() {
                LogUtil.i("修改密码开始");
                super.onStart();
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.i("修改密码成功");
                handler.sendEmptyMessage(1);
                super.onSuccess(data);
            }
        });
    }

    @Override
    public void initData() {
        // When the caller passes intent_default_password as true, the old password is filled from
        // the stored one and locked, so the user types only the new pair.
        boolean isDefaultPassword = getIntent().getBooleanExtra("intent_default_password", false);
        if (isDefaultPassword) {
            etOldPass.setText(DeviceManager.currentDevice.getPwd());
            etOldPass.setEnabled(false);
            etNewPass.requestFocus();
        } else {
            etOldPass.requestFocus();
        }
    }

    @Override
    public void initViews() {

    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_door_password;
    }
}
