/*
 * Collects a Wi-Fi password for the SSID passed in the intent and sends it to a device by one of
 * two paths, chosen by the "before" extra. From the AP-config flow it binds the process network to
 * the current Wi-Fi on API 21+, runs AP config, unbinds, and then waits for the new device to come
 * online. Otherwise it selects the group for gid and sends a Wi-Fi config to
 * DeviceManager.currentDevice. The online wait pairs a countdown, which fails the wait when it
 * completes, with a repeating 5-second RxJava timer. OnlineCheckObserver and OnlineQueryListener
 * drive that timer and read this activity's gid, waiting and disposable fields.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Build;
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

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.LayoutDirectionHelper;
import com.taltalia.bell.utils.DelayUtil;
import com.taltalia.bell.widget.LoadingDialog;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvCountDownUtil;
import com.taltalia.qvlib.util.QvWifiUtil;
import com.tantos.easyvdp.R;

import callback.ActionCallback;
import callback.SimpleCallback;

import app.devicemanager.DeviceManager;
import app.player.PlayerManager;
import app.config.DeviceModels;
import app.config.LogState;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 设备wifi网络选择和密码输入
 */

public class DeviceConfWifiActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.tv_wifi_name)
    TextView tvWifiName;
    @BindView(R.id.et_wifi_password)
    EditText etWifiPassword;
    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;
    @BindView(R.id.bt_next)
    Button btNext;
    /**
     * Filled from the "SSID" extra in restoreState; password is only read from the edit field when
     * Next is clicked.
     */
    private String wifiName = null;
    private String password = null;
    /**
     * Package-private so OnlineCheckObserver can read it; starts as the "GID" extra and is
     * replaced by the AP config result before the online polling begins.
     */
    String gid = null;
    private boolean passwordVisible = false;
    /**
     * Comes from the "before" extra and picks the flow in onClick; equals is called on it, so the
     * extra must be present when Next is pressed.
     */
    private String beforePage = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_config_wifi;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        wifiName = getIntent().getStringExtra("SSID");
        gid = getIntent().getStringExtra("GID");
        beforePage = getIntent().getStringExtra("before");
        LogUtil.d("to be configured wifiName = " + wifiName);
        // The name is shown in quotes, so an SSID of Home displays as "Home".
        tvWifiName.setText("\"" + wifiName + "\"");
        // Starts masked, matching passwordVisible being false, so the first toggle reveals the
        // text.
        etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (LayoutDirectionHelper.isRtl()){
            etWifiPassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @OnClick({R.id.iv_back, R.id.bt_next, R.id.iv_cancel, R.id.iv_show_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_show_pwd:
                togglePasswordVisible();
                break;
            case R.id.iv_cancel:
                // Opens MainTabActivity without calling finish on this screen.
                startActivity(new Intent(this, MainTabActivity.class));
                break;
            case R.id.bt_next:
                // The text is taken as typed; an empty password is passed on unchanged.
                password = etWifiPassword.getText().toString();
                if (beforePage.equals("DevConfigActivity")) {
                    // This is the LoadingDialog whose info line waitForDeviceOnline later updates
                    // with the countdown.
                    showLoading();
                    // Android 5.0以上的手机要请求将网络路由设置到此热点
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The result code is only logged; configureDevice runs whatever the bind
                        // outcome was.
                        QvWifiUtil.getInstance().bindWifiConnect(this, new QvWifiUtil.BindCallBack() {
                            @Override
                            public void onResult(int resultCode) {
                                LogUtil.i("onResult: " + resultCode);
                                configureDevice();
                            }
                        });
                    } else {
                        configureDevice();
                    }
                } else {
                    // This path uses the base class progress dialog, not loadingDialog, so it
                    // shows no countdown.
                    showProgressDialog();
                    // Runs before sendWifiConfig, so the group for gid is selected before the
                    // config is sent.
                    DeviceManager.getInstance().selectGroupBySerial(gid);
                    DeviceManager.getInstance().sendWifiConfig(this, PlayerManager.clientCore, wifiName, password, DeviceManager.currentDevice,
                            new SimpleCallback() {
                                @Override
                                public void onFailure(Object data) {
                                    super.onFailure(data);
                                    dismissProgressDialog();
                                    showShortToastRes(R.string.DM_Configuration_Fail);
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    super.onSuccess(data);
                                    dismissProgressDialog();
                                    showShortToastRes(R.string.DM_Configuration_Success);
                                    Intent intent = new Intent(DeviceConfWifiActivity.this, ConfigActivity.class);
                                    // REORDER_TO_FRONT brings an existing ConfigActivity in the
                                    // task to the front instead of stacking a new copy.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                }
                break;
        }
    }

    private void configureDevice() {
        // Both outcomes unbind the network on API 21+, which undoes the bindWifiConnect made in
        // onClick.
        DeviceManager.getInstance().startApConfig(this, PlayerManager.clientCore, wifiName, password, new SimpleCallback() {
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                dismissLoading();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    QvWifiUtil.getInstance().unbindWifiConnect(DeviceConfWifiActivity.this);
                }
                showShortToastRes(R.string.DM_Configuration_Fail);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // The result becomes the new gid through String.valueOf, so a null result becomes
                // the text "null". The polling queries this value and the next screen receives it.
                gid = String.valueOf(data);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    QvWifiUtil.getInstance().unbindWifiConnect(DeviceConfWifiActivity.this);
                }

                waitForDeviceOnline(new SimpleCallback(){
                    @Override
                    public void onFailure(Object data) {
                        super.onFailure(data);
                        // Reached when the countdown completes before any online result arrives.
                        dismissLoading();
                        showLongToastRes(R.string.key_device_add_device_offline);
                        Intent intent = new Intent(DeviceConfWifiActivity.this, DevConfigIntroduceActivity.class);
                        intent.putExtra("device_type", DeviceModels.modelIds[1]);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        dismissLoading();
                        showShortToastRes(R.string.DM_Configuration_Success);
                        Intent intent = new Intent(DeviceConfWifiActivity.this, AfterWifiConfigDeviceAddActivity.class);
                        // Hands on the gid returned by AP config, not the one from the intent.
                        intent.putExtra("GID", gid);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Only one countdown is live at a time; each wait releases the previous one before creating a
     * new one.
     */
    private QvCountDownUtil countDownUtil;
    private LoadingDialog loadingDialog;
    /**
     * Set by OnlineCheckObserver.onSubscribe, so it always holds the latest timer; the countdown
     * disposes it when it completes.
     */
    Disposable disposable;
    /**
     * Read by OnlineQueryListener to drop query results. It is cleared when the countdown
     * completes and in onDestroy.
     */
    boolean waiting;
    /**
     * Sets waiting first, then starts the countdown, then begins polling after a DelayUtil delay.
     * On success it releases the countdown, stamps the last-seen time and calls the callback's
     * onSuccess. On countdown completion it disposes the pending timer and calls onFailure(null).
     */
    private void waitForDeviceOnline(ActionCallback callback) {
        waiting = true;
        if (countDownUtil != null) countDownUtil.release();
        countDownUtil = new QvCountDownUtil();
        countDownUtil.setTimeOut(150);
        countDownUtil.setListener(new QvCountDownUtil.Listener() {
            @Override
            public void onComplete() {
                waiting = false;
                if (disposable != null) disposable.dispose();
                callback.onFailure(null);
            }

            @Override
            public void onCount(int second) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // Appends the remaining count to the wait text, for example the message
                    // followed by 42. It only updates while the dialog is showing.
                    loadingDialog.setInfo(getString(R.string.key_device_add_wait_device_online) + second);
                }
            }
        });
        countDownUtil.start();
        // The first online query runs one 5-second timer after this delay ends.
        DelayUtil.runAfter(25, new DelayUtil.TimerCallback() {
            @Override
            public void onTimeout() {
                scheduleOnlineCheck(new SimpleCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        if (countDownUtil != null) countDownUtil.release();
                        // Records the current time in milliseconds under the new gid.
                        LogState.lastSeenTimes.put(gid, System.currentTimeMillis());
                        callback.onSuccess(null);
                    }
                });
            }
        });
    }

    /**
     * Emits once after 5 seconds on the main thread, and OnlineCheckObserver then runs a single
     * online query. An offline result calls this method again, which makes the polling loop. It is
     * package-private and final so OnlineQueryListener can call it.
     */
    final void scheduleOnlineCheck(ActionCallback callback) {
        Observable.timer(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnlineCheckObserver(this, callback));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownUtil != null) countDownUtil.release();
        // With waiting false, any query result still in flight after destruction is ignored.
        waiting = false;
    }

    public void dismissLoading() {
        // Nulling the dialog makes the next showLoading build a fresh one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setInfoVisible(true);
            // Not cancelable, so the user cannot dismiss it while configuration and the online
            // wait run.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    private void togglePasswordVisible() {
        if (passwordVisible) {
            passwordVisible = false;
            etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivShowPwd.setImageResource(R.drawable.btn_show_password_big);
        } else {
            passwordVisible = true;
            // HideReturnsTransformationMethod shows the password as plain text.
            etWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivShowPwd.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        // Puts the cursor back at the end of the text after the transformation method changes.
        etWifiPassword.setSelection(etWifiPassword.getText().length());
    }
}
