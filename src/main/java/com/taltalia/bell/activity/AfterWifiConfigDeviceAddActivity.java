/*
 * Collects the details for a device that has just been given Wi-Fi settings, then registers it.
 * restoreState fills the form with defaults, takes a GID from the "GID" extra and builds the
 * channel picker; initViews then attaches the picker's listener. Confirm validates name, GID and
 * user name, reads the channel count stored for that GID, adds the device through DeviceManager
 * and, after a device refresh, opens MainTabActivity; cancel and back open it too. A scan result
 * delivered to onActivityResult replaces the GID.
 */
package com.taltalia.bell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import callback.SimpleCallback;
import app.config.CurrentDevice;
import app.devicemanager.ChannelConfig;
import app.devicemanager.DeviceManager;
import app.player.PlayerManager;
import dialog.ChannelPickerDialog;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.DeviceChannelsInfo;
import com.taltalia.bell.utils.DeviceInputValidator;
import com.taltalia.bell.utils.LayoutDirectionHelper;
import com.taltalia.bell.widget.ClearEditText;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

public class AfterWifiConfigDeviceAddActivity extends BaseActivity {

    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.et_device_name)
    ClearEditText etDeviceName;
    @BindView(R.id.et_user_name)
    ClearEditText etUserName;
    @BindView(R.id.et_device_password)
    EditText etDevicePassword;
    @BindView(R.id.et_gid)
    EditText etGid;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;
    @BindView(R.id.tv_channels)
    TextView tvChannel;
    @BindView(R.id.iv_channels)
    ImageView ivChannels;
    @BindView(R.id.tv_channels_select)
    TextView tvChannelsSelect;
    //密码是否可视
    private boolean isShow = false;
    /**
     * Set from the GID field on confirm; the add callback later copies it into
     * CurrentDevice.deviceModel.
     */
    private String gid = "";
    /**
     * Channel type counted from 1, so channels[selectChannel - 1] picks its label; ChannelConfig
     * converts it to an icon index and back.
     */
    private int selectChannel = 1;
    private String[] channels = ChannelConfig.channelNumbers;
    private int[] imageIds = ChannelConfig.channelIcons;
    private ChannelPickerDialog channelDialog;

    private void updateChannelIcon(int channelIndex) {
        ivChannels.setImageResource(imageIds[channelIndex]);
    }

    @Override
    public void initViews() {

        // channelDialog is created only in restoreState, so that method has to run before
        // initViews or this line throws a NullPointerException.
        channelDialog.setListener(new ChannelPickerDialog.ChannelSelectListener() {
            @Override
            public void onChannelSelected(int which) {
                // which is the dialog's icon index; it picks the icon directly and is turned into
                // a channel type for selectChannel.
                updateChannelIcon(which);
                selectChannel = ChannelConfig.toChannelType(which);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_add_after_config_wifi;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        int channelCode = ChannelConfig.toChannelCode(selectChannel);
        updateChannelIcon(channelCode);
        // With the initial type 1 this reads channels[0].
        tvChannelsSelect.setText(channels[selectChannel - 1]);

        etDeviceName.setText(getString(R.string.OT_Default_DeviceName));
        etUserName.setText("admin");
        etDevicePassword.setText("1234");
        // Starts masked, matching isShow = false, so the first eye tap reveals the password.
        etDevicePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Intent intent = getIntent();
        String presetGid = intent.getStringExtra("GID");
        // Without the extra, the GID field stays empty until it is typed or scanned.
        if (presetGid != null) {
            etGid.setText(presetGid);
        }

        // In right-to-left layouts the fields align right, and the cursor is put at the end of the
        // default name.
        if (LayoutDirectionHelper.isRtl()) {
            etDeviceName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etUserName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etDevicePassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etGid.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etDeviceName.requestFocus();
            etDeviceName.setSelection(etDeviceName.getText().toString().length());
        }

        channelDialog = new ChannelPickerDialog(this);
        channelDialog.setTitle(getString(R.string.DM_Device_Channel));
        int index = ChannelConfig.toChannelCode(selectChannel);
        channelDialog.setChannels(imageIds, index);
        // Later calls win: the channel label, icon and selection text all end up GONE.
        tvChannelsSelect.setVisibility(View.GONE);
        ivChannels.setVisibility(View.VISIBLE);
        tvChannelsSelect.setVisibility(View.GONE);
        ivChannels.setVisibility(View.GONE);
        tvChannel.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child returning RESULT_OK sets the GID from its
        // "result" extra.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            etGid.setText(scanResult);
        }
    }


    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, then MainTabActivity is opened.
        super.onBackPressed();
        Intent intent = new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.iv_show_pwd, R.id.bt_confirm, R.id.iv_cancel, R.id.iv_channels, R.id.tv_channels_select})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_pwd:
                if (isShow == true) {
                    isShow = false;
                    //如果为显示则关闭
                    etDevicePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.btn_show_password_big);
                } else {
                    //如果为关闭则显示
                    isShow = true;
                    etDevicePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.btn_show_password_big_selected);
                }
                // Keeps the cursor at the end of the password after the display mode changes.
                etDevicePassword.setSelection(etDevicePassword.getText().length());
                break;
            case R.id.iv_channels:
            case R.id.tv_channels_select:
                channelDialog.show();
                break;
            case R.id.iv_cancel:
                // Unlike back, cancel opens MainTabActivity without finishing this screen.
                Intent intent1 = new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class);
                startActivity(intent1);
                break;
            case R.id.bt_confirm:
                gid = etGid.getText().toString();
                String userNameStr = etUserName.getText().toString();
                String pwdStr = etDevicePassword.getText().toString();
                String deviceName = etDeviceName.getText().toString();

                // The password is not passed to the validator, so any password, even an empty one,
                // goes through.
                boolean isValid = DeviceInputValidator.getInstance().validate(getBaseContext(), deviceName, gid, userNameStr);
                if (isValid) {
                    DeviceChannelsInfo info = DeviceChannelsInfo.load(gid);
                    // The channel count stored for the GID replaces selectChannel, so the picker's
                    // choice does not reach the new Device.
                    selectChannel = info.getTotalDeviceChannels();
                    Device device = new Device(false, null, deviceName, gid, selectChannel, userNameStr, pwdStr, 0);
                    DeviceManager.getInstance().addDevice(this, PlayerManager.clientCore, device, new SimpleCallback(AfterWifiConfigDeviceAddActivity.this) {
                        @Override
                        public void onError(Object errorData) {
                            // On failure only a log line is written, and the form stays open.
                            LogUtil.e("添加设备失败");
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the device was added.
                            setResult(RESULT_OK);
                            CurrentDevice.deviceModel = gid;
                            // Both onSuccess and onFinish of the refresh open MainTabActivity.
                            DeviceManager.getInstance().refreshDevices(AfterWifiConfigDeviceAddActivity.this, new SimpleCallback() {


                                @Override
                                public void onSuccess(Object data) {
                                    super.onSuccess(data);
                                    Intent intent = new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFinish(Object data) {
                                    super.onFinish(data);
                                    Intent intent = new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
