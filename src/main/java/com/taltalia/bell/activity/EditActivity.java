/*
 * Shows the current device's name, serial, user name, password and channel count, and lets them be
 * changed and sent back. The screen opens read-only in Normal mode. The edit image switches it to
 * Edit mode only while both ring-alert preferences for the device are off, and save then validates
 * the fields and sends a DeviceModifyInfo. Success posts message 1 to the handler, which fixes the
 * stored channel preference, asks ClientCore to change the device's channel count and refreshes
 * the device list; the refresh's success reselects the group and closes the screen. The mode is
 * kept in the saved instance state, so a recreated activity returns in the same mode.
 */
package com.taltalia.bell.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.Player.web.websocket.ClientCore;
import app.devicemanager.ChannelConfig;
import app.devicemanager.DeviceManager;
import com.taltalia.bell.app.BaseDeviceActivity;
import com.taltalia.bell.entity.DeviceModifyInfo;
import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.DeviceInputValidator;
import com.taltalia.bell.utils.LayoutDirectionHelper;
import com.tantos.easyvdp.R;
import callback.SimpleCallback;
import dialog.ChannelPickerDialog;

import java.lang.ref.WeakReference;

public class EditActivity extends BaseDeviceActivity {
    @BindView(R.id.iv_save)
    ImageView ivSave;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.et_device_name)
    EditText etDeviceName;
    @BindView(R.id.et_gid)
    EditText etGid;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_channels_select)
    TextView tvChannelsSelect;
    @BindView(R.id.iv_channels)
    ImageView ivChannels;
    @BindView(R.id.ll_dev_channel)
    LinearLayout llChannels;
    private ChannelPickerDialog channelDialog;
    /**
     * Icons indexed by channel code; showChannelImage and the picker both index into this array.
     */
    private int[] channelImages = ChannelConfig.channelIcons;
    private PlayNode playNode;
    /**
     * The device's channel count, taken from the play node and replaced by the picker's choice
     * through toChannelType.
     */
    private int channelNum;
    private String deviceUmid;
    /**
     * Starts as Normal, so every field is disabled until the edit image is tapped.
     */
    private EditMode mode = EditMode.Normal;

    EditHandler handler = new EditHandler(this);

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity alive; messages for a collected activity are ignored.
     */
    private static class EditHandler extends Handler {
        private final WeakReference<EditActivity> activityRef;

        private EditHandler(EditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // A stored channel above the new count is reset to 1, e.g. stored 4 with
                        // channelNum 2 becomes 1. A stored value equal to the count is kept.
                        if (AppPreferences.getInstance().getChannel(activity.deviceUmid) > activity.channelNum) {
                            AppPreferences.getInstance().setChannel(activity.deviceUmid, 1);
                        }
                        // The same handler is given to ClientCore, so any message it sends back
                        // lands in this switch.
                        activity.updateDeviceChannelNum();
                        activity.refreshDeviceList();
                        break;
                    case 2:
                        // A failed save shows the DM_EditPwd_Fail text and leaves the fields in
                        // Edit mode.
                        activity.showShortToastRes(R.string.DM_EditPwd_Fail);
                        break;
                    case 3:
                        activity.showShortToastRes(R.string.DM_ModifyInfo_Success);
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

    private void updateDeviceChannelNum() {
        // Sends the node id as a string, the device id and the new count.
        ClientCore.getInstance().modifyDevNum(String.valueOf(DeviceManager.currentDevice.getPlaynode().node.dwNodeId), DeviceManager.currentDevice.getDeviceId(), this.channelNum, this.handler);
    }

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
                // After the refresh the group is reselected by the umid read in restoreState, so
                // currentGroup again points at this device.
                DeviceManager.getInstance().selectGroupBySerial(deviceUmid);
                handler.sendEmptyMessage(3);
            }
        });
    }

    private void saveDeviceInfo() {
        String userName = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        String deviceName = etDeviceName.getText().toString();
        // When the validator rejects the name, serial or user name, nothing is sent and the mode
        // stays Edit.
        if (!DeviceInputValidator.getInstance().validate(this.getBaseContext(), deviceName, etGid.getText().toString(), userName)) {
            return;
        }
        DeviceModifyInfo deviceModifyInfo = new DeviceModifyInfo();
        deviceModifyInfo.setDeviceName(deviceName);
        deviceModifyInfo.setUserName(userName);
        deviceModifyInfo.setDevicePassword(password);
        // The serial is read from etGid, which is disabled in both modes, so it is always the
        // node's umid set in restoreState.
        deviceModifyInfo.setDeviceSerial(etGid.getText().toString());
        deviceModifyInfo.setDeviceChannel(channelNum);

        DeviceManager.getInstance().modifyDeviceNode(this, deviceModifyInfo, DeviceManager.currentGroup, new SimpleCallback(this) {
            @Override
            public void onFailure(Object data) {
                handler.sendEmptyMessage(2);
                super.onFailure(data);
            }

            @Override
            public void onSuccess(Object data) {
                handler.sendEmptyMessage(1);
                super.onSuccess(data);
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.iv_save, R.id.iv_edit, R.id.iv_channels, R.id.tv_channels_select})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edit:
                // Editing is refused while either the record alarm or the live alarm is on for
                // this device.
                if (!AppPreferences.getInstance().isRecordAlarm(deviceUmid)
                        && !AppPreferences.getInstance().isLiveAlarm(deviceUmid)) {
                    mode = EditMode.Edit;
                    updateEditMode();
                } else {
                    showShortToastRes(R.string.DM_Turn_Off_Ring_Alerts_First);
                }
                break;
            case R.id.iv_save:
                saveDeviceInfo();
                break;
            case R.id.iv_channels:
            case R.id.tv_channels_select:
                // The dialog is built in restoreState, so both channel views open the same picker
                // with its preselected code.
                this.channelDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing checks the index; a code outside channelImages throws
     * ArrayIndexOutOfBoundsException.
     */
    private void showChannelImage(int resIndex) {
        this.ivChannels.setImageResource(channelImages[resIndex]);
    }

    /**
     * Normal shows the edit image and disables every field. Edit shows save and enables everything
     * except the serial field, which is never editable.
     */
    private void updateEditMode() {
        switch (mode) {
            case Normal:
                ivEdit.setVisibility(View.VISIBLE);
                ivSave.setVisibility(View.GONE);
                etDeviceName.setEnabled(false);
                etGid.setEnabled(false);
                etUserName.setEnabled(false);
                etPassword.setEnabled(false);
                tvChannelsSelect.setEnabled(false);
                ivChannels.setEnabled(false);
                break;
            case Edit:
                ivEdit.setVisibility(View.GONE);
                ivSave.setVisibility(View.VISIBLE);
                etDeviceName.setEnabled(true);
                etDeviceName.requestFocus();
                etGid.setEnabled(false);
                etUserName.setEnabled(true);
                etPassword.setEnabled(true);
                tvChannelsSelect.setEnabled(true);
                ivChannels.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        // Returning false lets the touch reach the EditText, so it still takes focus and input.
        // The hint toast appears each time a finger lifts.
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Toast.makeText(EditActivity.this.getApplicationContext(), EditActivity.this.getString(R.string.DM_Pwd_Only_Number), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // Relies on restoreState having created channelDialog before initViews runs.
        channelDialog.setListener(new ChannelPickerDialog.ChannelSelectListener() {
            @Override
            public void onChannelSelected(int resIndex) {
                 // The picker's index is converted to a channel type for saving, while the same
                 // index picks the icon.
                 EditActivity.this.channelNum = ChannelConfig.toChannelType(resIndex);
                 EditActivity.this.showChannelImage(resIndex);
            }
        });
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Every field is filled from DeviceManager.currentDevice, which must already be set when
        // this screen opens.
        PlayNode playerNode = DeviceManager.currentDevice.getPlaynode();
        this.playNode = playerNode;
        this.channelNum = playerNode.dev_ch_num;
        this.deviceUmid = playerNode.umid;
        etDeviceName.setText(playerNode.getName());
        etGid.setText(this.playNode.umid);
        etUserName.setText(DeviceManager.currentDevice.getUsername());
        etPassword.setText(DeviceManager.currentDevice.getPwd());
        // toChannelCode turns the stored count into the icon index that is used here and for the
        // picker's preselection.
        this.showChannelImage(ChannelConfig.toChannelCode(this.channelNum));
        if (LayoutDirectionHelper.isRtl()) {
            etDeviceName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etUserName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etPassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etGid.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        // The text selector and the whole channel row end up hidden, so the channel icon is not
        // visible in either mode.
        this.tvChannelsSelect.setVisibility(View.GONE);
        this.ivChannels.setVisibility(View.VISIBLE);
        this.channelDialog = new ChannelPickerDialog(this);
        this.channelDialog.setTitle(this.getString(R.string.DM_Device_Channel));
        this.channelDialog.setChannels(this.channelImages, ChannelConfig.toChannelCode(this.channelNum));
        this.llChannels.setVisibility(View.GONE);
        // Applies the current mode, Normal unless a restored state has changed it.
        this.updateEditMode();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only when the activity is recreated from a saved bundle and re-applies the saved
        // mode, so a screen that was in Edit mode comes back editable.
        mode = (EditMode) savedInstanceState.getSerializable("mode");
        this.updateEditMode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mode", mode);
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit;
    }
}
