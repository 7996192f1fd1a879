/*
 * Hosts the app's main screen: a bottom tab bar of four TextViews whose top icons mark the
 * selected tab, above a container (R.id.main_content) into which one of four fragments is swapped.
 * restoreState creates the fragments and shows the device tab, and onClick swaps fragments and
 * redraws every tab icon. initData clears alarms, registers a connectivity receiver, checks for a
 * new version and may show a one-time settings hint. The receiver and onResume share netAvailable:
 * the client core is restarted only when connectivity comes back. onStart asks for storage
 * permission on every start, and onStop dismisses any permission dialog left open.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import alarmpush.AlarmPushManager;
import callback.SimpleCallback;
import app.config.CurrentDevice;
import app.config.GlobalConfig;
import app.devicemanager.DeviceManager;
import app.ui.file.DeviceFragment;
import app.ui.file.DialInfoFragment;
import app.ui.file.FileManagerFragment;
import app.ui.file.SettingFragment;
import app.player.PlayerManager;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.Group;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.MiuiUtils;
import com.taltalia.bell.version.AppVersionManager;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.tantos.easyvdp.R;
import com.yanzhenjie.permission.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * 主界面 底部包含图片，设备，日志，设置
 */

public class MainTabActivity extends BaseActivity {
    /**
     * Tab buttons; each is a TextView whose top compound drawable is the tab icon, swapped between
     * a plain and a "_select" variant to show which tab is active.
     */
    @BindView(R.id.iv_device)
    TextView ivDevice;
    @BindView(R.id.iv_callLog)
    TextView ivCallLog;
    @BindView(R.id.iv_file)
    TextView ivFile;
    @BindView(R.id.iv_setting)
    TextView ivSetting;
    @BindView(R.id.tab_menu)
    LinearLayout tabMenu;

    /**
     * The call-log, file and setting fragments are reused across tab clicks; the device fragment
     * is replaced by a new instance on every device-tab click.
     */
    private Fragment callLogFragment;
    private Fragment fileFragment;
    private Fragment settingFragment;
    private Fragment deviceFragment;
    /**
     * At most one permission settings dialog at a time; null means none is showing, and onStop
     * resets it so the next denial can show a new one.
     */
    private AlertDialog permissionDialog;

    /**
     * Starts true, so a CONNECTED broadcast that arrives just after registration restarts nothing;
     * only a change from false to true restarts the client core. onResume also reads this flag
     * before resetting push.
     */
    private boolean netAvailable = true;
    /**
     * Last active network as seen by the receiver; null when no network is active.
     */
    private NetworkInfo networkInfo;

    /**
     * 跳转到应用程序设置界面
     */
    private void goToAppSettings(DialogInterface dialog, int which) {
        openAppSettings(this);
    }

    /**
     * Persists the opt-out so checkMiuiHint skips the dialog from then on, including on later
     * launches.
     */
    private static void disableMiuiHint(DialogInterface dialog, int which) {
        AppPreferences.getInstance().setMiuiHintDisabled(true);
    }

    /**
     * Opens the system "app details" settings page for this package, built as a "package:" URI
     * from getPackageName().
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings page start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Registered in initData() and unregistered in onDestroy(); both must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in initData holds only CONNECTIVITY_ACTION, so this is the
            // only action handled.
            if ((action.equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
                ConnectivityManager mgr =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = mgr.getActiveNetworkInfo();
                // Example trace: Wi-Fi drops, so there is no active network and netAvailable
                // becomes false. Wi-Fi returns CONNECTED while the flag is false, so it flips to
                // true, the client core restarts and alarms are checked. A further CONNECTED
                // broadcast while the flag is true does nothing.
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    if (!netAvailable) {
                        netAvailable = true;
                        LogUtil.i("当前网络名称：" + networkInfo.getTypeName() + "; NetAvailable:" +
                                netAvailable + "; QueryP2pServerConnState(): " +
                                PlayerManager.clientCore.QueryP2pServerConnState());
                        //重启服务器连接
                        PlayerManager.clientCore.restartClientCore(context);
                        //检测并清除服务器push事件
                        AlarmPushManager.getInstance().checkAndClearAlarms(context);
                    }
                } else {
                    // Covers both a null active network and any state other than CONNECTED.
                    netAvailable = false;
                    LogUtil.i(" NetAvailable:" + netAvailable);
                }
            }
        }
    };

    @Override
    public void initViews() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void restoreState(Bundle savedState) {

        // Every restore builds all four fragments fresh; savedState is not read.
        callLogFragment = new DialInfoFragment();
        fileFragment = new FileManagerFragment();
        settingFragment = new SettingFragment();
        deviceFragment = new DeviceFragment();

        // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon is sized
        // to its minimum width and height first. This needs ivDevice already bound.
        Drawable drawable = getResources().getDrawable(R.drawable.btn_device_select);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ivDevice.setCompoundDrawables(null, drawable, null, null);
        // Only the device icon is switched to its selected form here; the other tabs keep the
        // icons set in the layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFragment).commit();

    }

    @OnClick({R.id.iv_device, R.id.iv_callLog, R.id.iv_file, R.id.iv_setting})
    public void onClick(View view) {
        switch (view.getId()) {

            // Unlike the other tabs, the device tab always builds a new DeviceFragment and
            // replaces the content even if it is already showing, so tapping it again reloads it.
            case R.id.iv_device:
                deviceFragment = new DeviceFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFragment).commit();
                // Every case resets all four icons: the selected drawable for the tapped tab and
                // the plain drawable for the other three.
                Drawable drawableDevice = getResources().getDrawable(R.drawable.btn_device_select);
                Drawable drawableCallLog = getResources().getDrawable(R.drawable.btn_calllog);
                Drawable drawableFile = getResources().getDrawable(R.drawable.btn_photo);
                Drawable drawableSetting = getResources().getDrawable(R.drawable.btn_set);
                drawableDevice.setBounds(0, 0, drawableDevice.getMinimumWidth(), drawableDevice.getMinimumHeight());
                drawableCallLog.setBounds(0, 0, drawableCallLog.getMinimumWidth(), drawableCallLog.getMinimumHeight());
                drawableFile.setBounds(0, 0, drawableFile.getMinimumWidth(), drawableFile.getMinimumHeight());
                drawableSetting.setBounds(0, 0, drawableSetting.getMinimumWidth(), drawableSetting.getMinimumHeight());
                ivDevice.setCompoundDrawables(null, drawableDevice, null, null);
                ivCallLog.setCompoundDrawables(null, drawableCallLog, null, null);
                ivFile.setCompoundDrawables(null, drawableFile, null, null);
                ivSetting.setCompoundDrawables(null, drawableSetting, null, null);
                tabMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_callLog:
                // Normally already set by restoreState; the null check rebuilds the fragment if
                // restoreState has not run.
                if (callLogFragment == null) {
                    callLogFragment = new DialInfoFragment();
                }
                // Skips the transaction when the fragment is already attached, so tapping the
                // active tab again does nothing to the content.
                if (!callLogFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, callLogFragment).commit();
                }
                Drawable drawableDevice1 = getResources().getDrawable(R.drawable.btn_device);
                Drawable drawableCallLog1 = getResources().getDrawable(R.drawable.btn_calllog_select);
                Drawable drawableFile1 = getResources().getDrawable(R.drawable.btn_photo);
                Drawable drawableSetting1 = getResources().getDrawable(R.drawable.btn_set);
                drawableDevice1.setBounds(0, 0, drawableDevice1.getMinimumWidth(), drawableDevice1.getMinimumHeight());
                drawableCallLog1.setBounds(0, 0, drawableCallLog1.getMinimumWidth(), drawableCallLog1.getMinimumHeight());
                drawableFile1.setBounds(0, 0, drawableFile1.getMinimumWidth(), drawableFile1.getMinimumHeight());
                drawableSetting1.setBounds(0, 0, drawableSetting1.getMinimumWidth(), drawableSetting1.getMinimumHeight());
                ivDevice.setCompoundDrawables(null, drawableDevice1, null, null);
                ivCallLog.setCompoundDrawables(null, drawableCallLog1, null, null);
                ivFile.setCompoundDrawables(null, drawableFile1, null, null);
                ivSetting.setCompoundDrawables(null, drawableSetting1, null, null);
                tabMenu.setVisibility(View.VISIBLE);
                break;

            // Unlike the other three cases, this one leaves the tabMenu visibility as it is.
            case R.id.iv_file:
                if (fileFragment == null) {
                    fileFragment = new FileManagerFragment();
                }
                if (!fileFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fileFragment).commit();
                }
                Drawable drawableDevice3 = getResources().getDrawable(R.drawable.btn_device);
                Drawable drawableCallLog2 = getResources().getDrawable(R.drawable.btn_calllog);
                Drawable drawableFile2 = getResources().getDrawable(R.drawable.btn_photo_select);
                Drawable drawableSetting2 = getResources().getDrawable(R.drawable.btn_set);
                drawableDevice3.setBounds(0, 0, drawableDevice3.getMinimumWidth(), drawableDevice3.getMinimumHeight());
                drawableCallLog2.setBounds(0, 0, drawableCallLog2.getMinimumWidth(), drawableCallLog2.getMinimumHeight());
                drawableFile2.setBounds(0, 0, drawableFile2.getMinimumWidth(), drawableFile2.getMinimumHeight());
                drawableSetting2.setBounds(0, 0, drawableSetting2.getMinimumWidth(), drawableSetting2.getMinimumHeight());
                ivDevice.setCompoundDrawables(null, drawableDevice3, null, null);
                ivCallLog.setCompoundDrawables(null, drawableCallLog2, null, null);
                ivFile.setCompoundDrawables(null, drawableFile2, null, null);
                ivSetting.setCompoundDrawables(null, drawableSetting2, null, null);
                break;
            case R.id.iv_setting:
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                }
                tabMenu.setVisibility(View.VISIBLE);
                if (!settingFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, settingFragment).commit();
                }
                Drawable drawableDevice4 = getResources().getDrawable(R.drawable.btn_device);
                Drawable drawableCallLog4 = getResources().getDrawable(R.drawable.btn_calllog);
                Drawable drawableFile4 = getResources().getDrawable(R.drawable.btn_photo);
                Drawable drawableSetting4 = getResources().getDrawable(R.drawable.btn_set_select);
                drawableDevice4.setBounds(0, 0, drawableDevice4.getMinimumWidth(), drawableDevice4.getMinimumHeight());
                drawableCallLog4.setBounds(0, 0, drawableCallLog4.getMinimumWidth(), drawableCallLog4.getMinimumHeight());
                drawableFile4.setBounds(0, 0, drawableFile4.getMinimumWidth(), drawableFile4.getMinimumHeight());
                drawableSetting4.setBounds(0, 0, drawableSetting4.getMinimumWidth(), drawableSetting4.getMinimumHeight());
                ivDevice.setCompoundDrawables(null, drawableDevice4, null, null);
                ivCallLog.setCompoundDrawables(null, drawableCallLog4, null, null);
                ivFile.setCompoundDrawables(null, drawableFile4, null, null);
                ivSetting.setCompoundDrawables(null, drawableSetting4, null, null);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("onDestroy()");
        // Pairs with registerReceiver in initData(); if initData() never ran, this call throws.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its network receiver stay alive. Returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            moveTaskToBack(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CurrentDevice.deviceModel acts as a one-shot handoff: when set, alarms for that serial
        // are initialised with enable=false, then it is cleared so the next resume does not repeat
        // the call.
        if (!TextUtils.isEmpty(CurrentDevice.deviceModel)) {
            initAlarm(CurrentDevice.deviceModel, false);
            CurrentDevice.deviceModel = null;
        }
        // Push info is re-sent only when the receiver last saw a connection and the user has push
        // enabled.
        if (netAvailable && AppPreferences.getInstance().isPushEnabled()) {
            //重新设定用户push信息
            AlarmPushManager.getInstance().resetUserPush(this.getApplicationContext());
        }
    }

    /**
     * Scans DeviceManager.groups for the first group whose device serial equals the given one and
     * stops there. If nothing matches, no call is made and no toast is shown. Otherwise the
     * callback shows a success or failure toast.
     */
    private void initAlarm(String serial, boolean enable) {
        LogUtil.i("start init alarm 1");
        for (Group group : DeviceManager.groups) {
            if (group.getDevice().getSerial().equals(serial)) {
                LogUtil.i("start init alarm 2");
                AlarmPushManager.getInstance().initAlarms(this, group, enable, new SimpleCallback() {
                    @Override
                    public void onFailure(Object data) {
                        super.onFailure(data);
                        MainTabActivity.this.showToast(R.string.DM_OpenPush_Fail);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        MainTabActivity.this.showToast(R.string.DM_OpenPush_Success);
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("onStart");
        // This runs on every onStart, so a user who denied storage access is asked again each time
        // the screen becomes visible.
        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("onStop");
        // Dismissing and clearing the dialog here lets the permission callbacks show a fresh one
        // after the next onStart.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Both failure paths behave the same: if no dialog is showing, they open the settings dialog,
     * whose action calls this method again. This repeats until the permission is granted or the
     * dialog is left. Success does nothing.
     */
    private void requestStoragePermission() {
        QvPermissionUtils.externalStorage(this, new QvPermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {

            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                if (permissionDialog == null) {
                    permissionDialog = QvPermissionUtils.showSettingDialog2(MainTabActivity.this, new Setting.Action() {
                        @Override
                        public void onAction() {
                            requestStoragePermission();
                        }
                    });
                }
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                if (permissionDialog == null) {
                    permissionDialog = QvPermissionUtils.showSettingDialog2(MainTabActivity.this, new Setting.Action() {
                        @Override
                        public void onAction() {
                            requestStoragePermission();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {
        // Pending alarms are checked and cleared once when the screen's data is set up, before the
        // network receiver starts listening.
        AlarmPushManager.getInstance().checkAndClearAlarms(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, intentFilter);

        // Google Play services availability is checked only when GlobalConfig.regionType is 1 or
        // 10.
        if (GlobalConfig.regionType == 1 || GlobalConfig.regionType == 10) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        }
        //版本更新
        AppVersionManager.getInstance().checkNewVersion(this);
        checkMiuiHint();
    }

    public void checkMiuiHint() {
        LogUtil.i("miui is first=" + AppPreferences.getInstance().isMiuiHintDisabled());
        // Because && short-circuits, getMiuiVersion (which starts a getprop process) runs only
        // when the hint is not disabled and MiuiUtils.isMiui() is true. The dialog shows for
        // version 9 and above.
        if (!AppPreferences.getInstance().isMiuiHintDisabled() && MiuiUtils.isMiui() && getMiuiVersion() >= 9) {
            showMiuiDialog();
        }
    }

    public void showMiuiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.key_MIUI_hint);
        // The positive button opens app settings without disabling the hint; only the negative
        // button stores the opt-out. So closing the dialog any other way lets it appear again the
        // next time initData runs.
        builder.setPositiveButton(R.string.CL_OK, (dialog, which) -> goToAppSettings(dialog, which));
        builder.setNegativeButton(R.string.key_set_MIUI, (dialog, which) -> disableMiuiHint(dialog, which));
        builder.show();
    }

    /**
     * Runs getprop for ro.miui.ui.version.name, reads the first output line, drops its first
     * character and parses the rest as an integer. For example, "V10" becomes "10", which parses
     * to 10 and passes the >= 9 check. An IOException returns 0, which fails that check.
     */
    private int getMiuiVersion() {
        String line;
        String version;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            //读取
            line = input.readLine();
            version = line.substring(1);
            LogUtil.i("MIUI=" + line + "changdu" + version);
            // The reader is closed here and again in finally; the second close covers the path
            // where readLine throws.
            input.close();
        } catch (IOException ex) {
            return 0;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return Integer.valueOf(version);
    }

    public void setOnContentShowCompletedListener(OnContentShowCompletedListener listener) {
    }


    public interface OnContentShowCompletedListener {
    }
}
