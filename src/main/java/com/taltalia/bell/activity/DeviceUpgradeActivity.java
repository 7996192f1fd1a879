/*
 * Shows a device's current and available firmware versions and runs an upgrade. Versions are read
 * per device serial from AppPreferences as a "current,new" string; if that does not give both,
 * they are queried from DeviceManager and then cached. The upgrade button compares the two as
 * integers, asks for confirmation, and starts a command whose progress and errors are shown in
 * dialogs. Leaving the screen returns currentVersion to the caller.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.bell.widget.HorizontalProgressDialog;
import com.taltalia.bell.widget.InputDialog;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import callback.SimpleCallback;

import app.devicemanager.DeviceManager;

import io.reactivex.disposables.CompositeDisposable;

public class DeviceUpgradeActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.tv_new_version)
    TextView tvNewVersion;
    @BindView(R.id.bt_upgrade)
    Button btUpgrade;
    /**
     * Displayed only when exactly 9 characters long. The upgrade check parses them with
     * Integer.valueOf, so they must be numeric there.
     */
    private String currentVersion;
    private String newVersion;

    private CompositeDisposable disposables;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_upgrade;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // This setup runs in initData(), and onDestroy depends on disposables having been created
        // here.
        disposables = new CompositeDisposable();
        // Splitting on commas gives two parts only for a value like "101002003,101002004". A value
        // with no comma, or one ending in a comma such as "101002003," (split drops trailing empty
        // strings), leaves both fields null and leads to a network query.
        String[] versionArr = AppPreferences.getInstance().getVersionInfo(DeviceManager.currentDevice.getSerial()).split(",");
        if (versionArr.length == 2) {
            currentVersion = versionArr[0];
            newVersion = versionArr[1];
        }
        loadVersionInfo();
    }

    private void loadVersionInfo() {
        // Uses the cached pair only when both values were read; otherwise the device is queried.
        if (newVersion != null && currentVersion != null) {
            tvCurrentVersion.setText(formatVersion(currentVersion));
            tvNewVersion.setText(formatVersion(newVersion));
        } else {
            DeviceManager.getInstance().getDeviceVersion(DeviceManager.currentDevice, new SimpleCallback(this) {
                @Override
                public void onFailure(Object data) {
                    // On failure both labels keep their layout text and the fields stay null.
                    super.onFailure(data);
                }

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    String[] versionArr = ((String) data).split(",");
                    if (versionArr.length == 2) {
                        currentVersion = versionArr[0];
                        newVersion = versionArr[1];
                    }
                    // Saved and shown even when the reply did not split into two parts; in that
                    // case the fields keep their earlier values.
                    AppPreferences.getInstance().saveVersionInfo(DeviceManager.currentDevice.getSerial(), currentVersion, newVersion);
                    tvCurrentVersion.setText(formatVersion(currentVersion));
                    tvNewVersion.setText(formatVersion(newVersion));
                }
            });
        }
    }

    private String formatVersion(String version) {
        // Maps "101002003" to "V101R002B003". Null or any length other than 9 gives an empty
        // label.
        if (version == null || version.length() != 9) return "";
        return
                "V" + version.substring(0, 3) + "R" + version.substring(3, 6) + "B" + version.substring(6, 9);
    }

    @Override
    public void onBackPressed() {
        // The back key returns the same result as the back icon.
        finishWithResult();
    }

    @OnClick({R.id.iv_back, R.id.bt_upgrade})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.bt_upgrade:
                // Offered only when both values parse and new is greater than current: "101002004"
                // against "101002003" gives 1, so the dialog opens. Nine-digit values fit in an
                // int. A non-numeric value makes Integer.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(currentVersion)
                        && Integer.valueOf(newVersion) - Integer.valueOf(currentVersion) > 0) {
                    InputDialog dialog = new InputDialog(this);
                    dialog.setMessage(getString(R.string.K2687_upgradeInfo));
                    dialog.setPositiveButton(getString(R.string.yes), new InputDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            startUpgrade();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.no), new InputDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Equal or older versions, or a missing one, end here with the already-latest
                    // message.
                    showErrorDialog(getString(R.string.K2685_isNewVersion));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    private void showErrorDialog(String dialogInfo) {
        // Clears the keep-screen-on flag set by startUpgrade, so every upgrade outcome that ends
        // in this dialog releases it. Success messages use it too.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        InputDialog dialog = new InputDialog(this);
        dialog.setMessage(dialogInfo);
        dialog.setPositiveButton(getString(R.string.yes), new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void upgradeSucceeded(String msg) {
        // Caches new as current as well, so a later tap on the button finds equal versions and
        // shows the already-latest message.
        currentVersion = newVersion;
        tvCurrentVersion.setText(formatVersion(currentVersion));
        AppPreferences.getInstance().saveVersionInfo(DeviceManager.currentDevice.getSerial(), currentVersion, newVersion);
        showErrorDialog(msg);
    }

    private void startUpgrade() {
        // Checks storage before any screen flag or dialog is set, so this early return has nothing
        // to undo.
        if (!BitmapFileUtil.isStorageReady(this)) {
            showErrorDialog(getString(R.string.K2690_upgradeFailed));
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final HorizontalProgressDialog mDialog = new HorizontalProgressDialog(this);
        // Cannot be cancelled, and its maximum of 100 matches the threshold used in onProgress.
        mDialog.setAllowCancel(false).setMax(100)
                .setProgressTitle(getString(R.string.K2691_upgradeProgress) + "...").show();
        DeviceManager.getInstance().sendOrderAndQuery(DeviceManager.currentDevice, new DeviceManager.DeviceCommandListener() {
            @Override
            public void onProgress(int progress) {
                // Below 100 moves the bar; 100 or more is treated as success.
                if (progress < 100) mDialog.setProgress(progress);
                else {
                    mDialog.dismiss();
                    upgradeSucceeded(getString(R.string.K2688_upgradeSuccess_1));
                }
            }

            @Override
            public void onSent(int id) { }

            @Override
            public void onFailed(int id, Object errorMsg) {
                // Code 3 means the server is busy. Code 5 compares errorMsg with newVersion, and a
                // match counts as success because the device already reports the new version. Any
                // other code is a failure.
                switch (id) {
                    case 3:
                        mDialog.dismiss();
                        showErrorDialog(getString(R.string.K2694_server_busy));
                        break;
                    case 5:
                        if (errorMsg.equals(newVersion)) {// 升级成功
                            LogUtil.d("current version is latest ");
                            mDialog.dismiss();
                            upgradeSucceeded(getString(R.string.K2689_upgradeSuccess));
                        } else {
                            mDialog.dismiss();
                            showErrorDialog(getString(R.string.K2690_upgradeFailed));
                        }
                        break;
                    default:
                        mDialog.dismiss();
                        showErrorDialog(getString(R.string.K2690_upgradeFailed));
                        break;
                }
            }

            @Override
            public void onQueryError(int error) {
                // Error 2 shows the already-upgrading message; 1 and all other values show the
                // generic failure.
                switch (error) {
                    case 1:
                        mDialog.dismiss();
                        showErrorDialog(getString(R.string.K2690_upgradeFailed));
                        break;
                    case 2://设备正在升级中
                        mDialog.dismiss();
                        showErrorDialog(getString(R.string.K2693_upgrading));
                        break;
                    default:
                        mDialog.dismiss();
                        showErrorDialog(getString(R.string.K2690_upgradeFailed));
                        break;
                }
            }
        });
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // After a successful upgrade this carries the new version, since upgradeSucceeded copies
        // it into currentVersion.
        intent.putExtra("dev_info_callback", currentVersion);
        // Result code 0 is the value of Activity.RESULT_CANCELED.
        setResult(0, intent);
        finish();
    }
}
