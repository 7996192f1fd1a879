/*
 * Collects a device's name, GID, user name, password and channel setting, then registers the
 * device through a chain of asynchronous callbacks. restoreState prefills the form and builds the
 * channel picker that initViews then wires up. The GID comes from the "GID" extra, from typing, or
 * from the QR scanner via onActivityResult. On confirm, the input is validated and DeviceManager
 * checks the new device; the code then loads its channel info by GID, adds it through
 * PlayerManager.clientCore, refreshes the device list and opens MainTabActivity.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import callback.SimpleCallback;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.DeviceChannelsInfo;
import com.taltalia.bell.utils.DeviceInputValidator;
import com.taltalia.bell.utils.LayoutDirectionHelper;
import com.taltalia.bell.widget.ClearEditText;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.tantos.easyvdp.R;
import com.zxing.activity.CaptureActivity;
import app.config.CurrentDevice;
import app.devicemanager.ChannelConfig;
import app.devicemanager.DeviceManager;
import dialog.ChannelPickerDialog;
import app.player.PlayerManager;

public class DeviceAddActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.et_device_name)
    ClearEditText etDeviceName;
    @BindView(R.id.et_gid)
    EditText etGid;
    @BindView(R.id.et_user_name)
    ClearEditText etUserName;
    @BindView(R.id.et_device_password)
    EditText etDevicePassword;

    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;

    @BindView(R.id.tv_channels)
    TextView tvChannel;

    @BindView(R.id.tv_channels_select)
    TextView tvChannelsSelect;
    @BindView(R.id.iv_channels)
    ImageView ivChannels;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    @BindView(R.id.iv_qr)
    ImageView ivQr;

    /**
     * Held as a field because the success callbacks read it after onClick has returned, to load
     * channel info and set CurrentDevice.deviceModel. Those callbacks see whatever value the last
     * confirm click stored.
     */
    private String gid;

    private ChannelPickerDialog channelDialog;
    /**
     * False means the password is masked. showPassword flips this flag together with the
     * transformation and the eye icon.
     */
    private boolean isShowPassword = false;
    /**
     * This holds a channel count, not a picker index. ChannelConfig.toChannelCode converts it to
     * an index for the icons, and toChannelType converts back.
     */
    private int channelCode = 1;
    /**
     * Icons indexed by picker position. Any index passed to showChannelIcon must lie within this
     * array, or the lookup throws.
     */
    private int[] channelIcons = ChannelConfig.channelIcons;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_add;
    }

    /**
     * This dereferences channelDialog, which is created in restoreState. It therefore relies on
     * restoreState running before initViews.
     */
    @Override
    public void initViews() {
        // 通道 下拉框选择器
        channelDialog.setListener(new ChannelPickerDialog.ChannelSelectListener() {
            @Override
            public void onChannelSelected(int code) {
                // The picker reports an index. The icon uses that index as is, while channelCode
                // stores the converted channel count that confirm puts into the new Device.
                showChannelIcon(code);
                channelCode = ChannelConfig.toChannelType(code);
            }
        });
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 软键盘不自动弹出
        // Shows the icon for the default channel count before the picker exists, using the same
        // conversion as the picker's preselection further down.
        showChannelIcon(ChannelConfig.toChannelCode(channelCode));
        etDeviceName.setText(getString(R.string.OT_Default_DeviceName));
        etUserName.setText("admin");
        // Login fields are prefilled with defaults. The password starts masked, matching
        // isShowPassword being false.
        etDevicePassword.setText("1234");
        etDevicePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // A GID from the caller prefills the field. Without the extra, the field stays empty until
        // the user types or scans one.
        String tempGid = getIntent().getStringExtra("GID");
        if (tempGid != null) {
            etGid.setText(tempGid);
        }
        if (LayoutDirectionHelper.isRtl()) {
            etDeviceName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etUserName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etDevicePassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            etGid.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ivQr.setPadding(0, 0, 0, 0);
            ivShowPwd.setPadding(0, 0, 0, 0);
            // Moves the cursor to the end of the prefilled name so typing continues after it in
            // right-to-left layouts.
            etDeviceName.setSelection(etDeviceName.getText().toString().length());
        }
        channelDialog = new ChannelPickerDialog(this);
        channelDialog.setTitle(getString(R.string.DM_Device_Channel));
        // The picker starts on the index for the current channelCode, so its selection agrees with
        // the icon already shown.
        channelDialog.setChannels(channelIcons, ChannelConfig.toChannelCode(channelCode));
        tvChannelsSelect.setVisibility(View.GONE);
        ivChannels.setVisibility(View.VISIBLE);
        // Only the last visibility set on each view counts, so the channel label, selector text
        // and channel icon all end up hidden.
        tvChannelsSelect.setVisibility(View.GONE);
        ivChannels.setVisibility(View.GONE);
        tvChannel.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QR scanner is the only activity started for a result here, so any RESULT_OK is taken
        // as a scan and its "result" string replaces the GID field. A cancelled scan leaves the
        // field untouched.
        if (resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            etGid.setText(result);
        }
    }

    @OnClick({ R.id.iv_back, R.id.iv_channels, R.id.tv_channels_select, R.id.iv_qr, R.id.iv_show_pwd,
            R.id.bt_confirm })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_channels_select:
            case R.id.iv_channels:
                channelDialog.show();
                break;
            case R.id.bt_confirm:
                gid = etGid.getText().toString();
                String userName = etUserName.getText().toString();
                String password = etDevicePassword.getText().toString();
                String name = etDeviceName.getText().toString();
                // Only the name, GID and user name go to the validator; the password is used as
                // typed. If validation fails, no device check starts.
                if (DeviceInputValidator.getInstance().validate(getBaseContext(), name, gid, userName)) {
                    // The channelCode from the picker is only a starting value. After the check
                    // succeeds, it is replaced with the count loaded for this GID.
                    Device device = new Device(false, null, name, gid, channelCode, userName, password, 0);
                    DeviceManager.getInstance().checkNewDevice(device, new SimpleCallback(activity) {
                        @Override
                        public void onError(Object o) {
                            super.onError(o);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            // Channel info is loaded by GID only after checkNewDevice succeeds, so
                            // the stored count comes from that data rather than from the picker.
                            DeviceChannelsInfo deviceChannelsInfo = DeviceChannelsInfo.load(gid);
                            device.setChannels(deviceChannelsInfo.getTotalDeviceChannels());
                            LogUtil.i("device channels = " + device.getChannels());
                            DeviceManager.getInstance().addDevice(DeviceAddActivity.this.activity,
                                    PlayerManager.clientCore, device,
                                    new SimpleCallback(DeviceAddActivity.this.activity) {
                                @Override
                                public void onError(Object o) {
                                    LogUtil.i("添加失败");
                                    super.onError(o);
                                }

                                @Override
                                public void onStart() {
                                    LogUtil.i("开始添加");
                                    super.onStart();
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    super.onSuccess(o);
                                    LogUtil.i("添加成功");
                                    // Marks success for a caller that started this screen for a
                                    // result, and records the GID as the current device before the
                                    // list is refreshed.
                                    DeviceAddActivity.this.setResult(RESULT_OK);
                                    CurrentDevice.deviceModel = gid;
                                    // The main tabs are started from both onFinish and
                                    // onSuccess. If the library calls both, the screen could be
                                    // launched twice.
                                    DeviceManager.getInstance().refreshDevices(DeviceAddActivity.this, new SimpleCallback() {
                                        @Override
                                        public void onFinish(Object data) {
                                            super.onFinish(data);
                                            DeviceAddActivity.this.startActivity(new Intent(DeviceAddActivity.this, MainTabActivity.class));
                                        }

                                        @Override
                                        public void onSuccess(Object o) {
                                            super.onSuccess(o);
                                            DeviceAddActivity.this.startActivity(new Intent(DeviceAddActivity.this, MainTabActivity.class));
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.iv_show_pwd:
                showPassword();
                break;
            case R.id.iv_qr:
                QvPermissionUtils.launchCamera(this, new QvPermissionUtils.SimpleRequestPermission(this) {
                    @Override
                    public void onRequestPermissionSuccess() {
                        Intent qrIntent = new Intent(DeviceAddActivity.this, CaptureActivity.class);
                        // The scanner opens only after camera permission is granted, and its
                        // result returns to onActivityResult with request code 0.
                        DeviceAddActivity.this.startActivityForResult(qrIntent, 0);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {

    }

    private void showChannelIcon(int index) {
        ivChannels.setImageResource(channelIcons[index]);
    }

    /**
     * Switches between masked and plain display, swapping the icon to match.
     */
    private void showPassword() {
        if (isShowPassword) {
            isShowPassword = false;
            etDevicePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivShowPwd.setImageResource(R.drawable.btn_show_password_big);
        } else {
            isShowPassword = true;
            etDevicePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivShowPwd.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        // Replacing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        etDevicePassword.setSelection(etDevicePassword.getText().length());
    }
}
