/*
 * A debug screen that shows the push token and mode, lets the user toggle a stored debug flag,
 * edits the service host and port, and exports a report file to share through another app.
 * BaseActivity drives it through getLayoutId, initViews, restoreState and initData. initData fills
 * the text views via refreshInfo, which also caches the host and port that the service dialog
 * starts from. Each settings change is written to AppPreferences, followed by a dialog saying a
 * restart is needed. Log export goes through a storage permission helper, then builds the report
 * and observes the result on the main thread before sending an ACTION_SEND intent.
 */
package com.taltalia.bell.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.qvlib.helper.QvAppReportHelper;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.tantos.easyvdp.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

import l1.ServiceConfigDialog;
import app.config.GlobalConfig;

public class DebugActivity extends BaseActivity {

    @BindView(R.id.tv_token)
    TextView tvToken;
    @BindView(R.id.cb_debug_mode)
    CheckBox cbDebugMode;
    @BindView(R.id.tv_push_mode)
    TextView tvPushMode;
    @BindView(R.id.tv_service)
    TextView tvService;
    @BindView(R.id.ll_push_mode)
    LinearLayout llPushMode;
    @BindView(R.id.ll_service)
    LinearLayout llService;

    /**
     * Starts empty, so tvToken shows an empty string when the check in refreshInfo does not fetch
     * a token.
     */
    private String pushToken = "";
    /**
     * Cached by refreshInfo and handed to ServiceConfigDialog as its initial values; refreshed
     * again after each confirmed change.
     */
    private String serviceHost;
    private int servicePort;

    @Override
    public int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    public void initViews() {
        // The box is set from the stored flag before the listener is attached, so this initial
        // setChecked neither writes back nor opens the restart dialog.
        cbDebugMode.setChecked(AppPreferences.getInstance().isDebugMode());
        cbDebugMode.setOnCheckedChangeListener(this::onDebugModeChanged);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        llPushMode.setVisibility(View.VISIBLE);
        llService.setVisibility(View.GONE);
    }

    @OnClick({R.id.iv_back, R.id.bt_send_log, R.id.ll_push_mode, R.id.ll_service})
    public void onViewClicked(View view) {
        // Clicks come from the four ids bound by @OnClick; an id without a case here does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_send_log:
                checkStoragePermissionAndExportLog();
                break;
            case R.id.ll_service:
                // The dialog opens with the values cached by the last refreshInfo, and its confirm
                // callback passes the new host and port to applyServiceConfig.
                ServiceConfigDialog dialog = new ServiceConfigDialog(activity, serviceHost, servicePort);
                dialog.setOnConfirmListener(this::applyServiceConfig);
                dialog.show();
                break;
        }
    }

    public void checkStoragePermissionAndExportLog() {
        // generateAndShareReport is passed as the helper's callback, so the report is built only
        // after the storage permission step.
        QvPermissionUtils.externalStorage(activity, this::generateAndShareReport);
    }

    private void generateAndShareReport() {
        // The progress dialog stays up until onNext or onError; both return early if the activity
        // is gone, so no dialog or toast touches a destroyed activity.
        showProgressDialog();
        QvAppReportHelper.getInstance().generateReportFile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String fileName) {
                        if (isActivityDestroyed()) return;
                        dismissProgressDialog();
                        // The stream delivers only the file name; the directory comes from the
                        // helper's getOutPath at this moment.
                        shareReportFile(fileName, QvAppReportHelper.getInstance().getOutPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isActivityDestroyed()) return;
                        dismissProgressDialog();
                        showShortToast("error: " + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void shareReportFile(String fileName, String outPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        // The subject is the app name, a hyphen and the file name without its last four
        // characters, so "report.zip" becomes "report"; a name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(com.taltalia.qvlib.R.string.app_name) + "-" +
                        fileName.substring(0, fileName.length() - 4));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(outPath + "/" + fileName);
            // A missing file stops here with a toast, and no intent is sent.
            if (!file.exists()) {
                showShortToast("file not found");
                return;
            }
            // setFlags replaces any flags on the intent with the read grant, which lets the
            // receiving app open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity, "com.tantos.easyvdp.file_provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outPath + "/" + fileName));
        }
        startActivityForResult(intent, 4);
    }

    @Override
    public void initData() {
        refreshInfo();
    }

    private void refreshInfo() {
        String mode = "Unknown";
        // Only push mode 1 reports an FCM token
        if (GlobalConfig.regionType == 1) {
            pushToken = FirebaseInstanceId.getInstance().getToken();
            mode = "FCM";
        }
        tvToken.setText(pushToken);
        tvPushMode.setText(mode);

        serviceHost = AppPreferences.getInstance().getServiceHost();
        servicePort = AppPreferences.getInstance().getServicePort();

        String serviceStr = serviceHost + ":" + servicePort;
        tvService.setText(serviceStr);
    }

    private void onDebugModeChanged(CompoundButton compoundButton, boolean checked) {
        // Saved at once on every toggle, in either direction; the dialog only informs the user and
        // does not restart anything.
        AppPreferences.getInstance().setDebugMode(checked);
        showRestartDialog(false);
    }

    private void applyServiceConfig(String host, int port) {
        AppPreferences.getInstance().setServiceHost(host);
        AppPreferences.getInstance().setServicePort(port);
        // The changed flag is stored along with the new values, and the dialog for this path asks
        // for two restarts.
        AppPreferences.getInstance().setServiceChanged(true);
        refreshInfo();

        showRestartDialog(true);
    }

    /**
     * Empty handler: confirming only closes the dialog.
     */
    private static void onAttentionConfirm(DialogInterface dialog, int which) {
    }

    private void showRestartDialog(boolean isTwice) {
        new AlertDialog.Builder(activity)
                .setTitle("Attention")
                .setMessage("Restart the application " + (isTwice ? "twice " : "") + "to take effect")
                .setPositiveButton("confirm", DebugActivity::onAttentionConfirm)
                .show();
    }
}
