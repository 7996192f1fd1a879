/*
 * Splash screen that decides where the app opens. onCreate first checks the intent for an alarm
 * push: event 7 goes straight to CallinActivity or PreviewActivity, and permissions are then
 * skipped. Otherwise onStart asks for storage permission. On success it fetches the app version,
 * checks for an update and posts message 2 after two seconds. Message 2 reads the device extras
 * and opens the guide (first run) or the main tab. For a known device it starts a 500 ms timer
 * that ends in message 3, which logs the call and opens PreviewActivity. onStop cancels a pending
 * message 2 and dismisses the settings dialog; onDestroy clears every message and the timer.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import alarmpush.AlarmPushManager;
import com.taltalia.bell.app.BaseActivity;
import app.config.CurrentDevice;
import app.config.LogState;
import app.devicemanager.DeviceManager;
import notify.CallNotifier;
import com.taltalia.bell.push.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.AecmDelayManager;
import com.taltalia.bell.utils.AppPreferences;
import startup.StartupTask;
import com.taltalia.bell.utils.TaskExecutors;
import com.taltalia.bell.version.AppVersionManager;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.tantos.easyvdp.R;
import com.yanzhenjie.permission.Setting;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoadingActivity extends BaseActivity {
    /**
     * These three are filled from intent extras when message 2 runs, and message 3 reads them
     * back.
     */
    private String deviceUmid;
    private int channelNum;
    private String alarmTime;
    /**
     * Counts timer ticks, each 500 ms apart.
     */
    private int counter = 0;
    private Disposable timerDisposable;
    /**
     * Overwritten from preferences just before each use in message 2.
     */
    private static boolean guideShown;
    /**
     * Non-null only after an event-7 alarm has been routed; onStart then skips the permission
     * request.
     */
    private AlarmMessageInfo alarmMessageInfo;
    LoadingHandler handler = new LoadingHandler(this);
    /**
     * At most one settings dialog at a time; onStop dismisses it and sets this back to null.
     */
    private AlertDialog settingDialog;

    private static class LoadingHandler extends Handler {
        private final WeakReference<LoadingActivity> activityRef;

        private LoadingHandler(LoadingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // The extras are read when the message arrives, two seconds after permission
                    // is granted, not in onCreate.
                    Intent intent = activity.getIntent();
                    activity.deviceUmid = intent.getStringExtra("DevUmid");
                    activity.alarmTime = intent.getStringExtra("AlarmTime");
                    // A missing channel gives -1, which the next check treats the same as a
                    // missing UMID.
                    activity.channelNum = intent.getIntExtra("DevChNo", -1);
                    int alarmEvent = intent.getIntExtra("AlarmEvent", -1);
                    LogUtil.i("DevUmid : " + activity.deviceUmid);
                    LogUtil.i("DevChNo : " + activity.channelNum);
                    LogUtil.i("AlarmEvent : " + alarmEvent);
                    LogUtil.i("AlarmTime : " + activity.alarmTime);
                    if (activity.deviceUmid == null || activity.channelNum < 0) {
                        guideShown = AppPreferences.getInstance().isGuideShown();
                        // When isGuideShown() returns false, the guide is shown and marked as
                        // shown. Otherwise MainTabActivity opens.
                        if (!guideShown) {
                            new AecmDelayManager(activity.getBaseContext()).init();
                            intent = new Intent(activity, GuideActivity.class);
                            activity.startActivity(intent);
                            AppPreferences.getInstance().setGuideShown(true);
                        } else {
                            intent = new Intent(activity, MainTabActivity.class);
                            activity.startActivity(intent);
                        }
                        activity.finish();
                    } else {
                        // A UMID for a device the app does not know takes the same guide-or-main
                        // route as having no UMID.
                        if (DeviceManager.findDeviceBySerial(activity.deviceUmid) == null) {
                            guideShown = AppPreferences.getInstance().isGuideShown();
                            if (!guideShown) {
                                new AecmDelayManager(activity.getBaseContext()).init();
                                intent = new Intent(activity, GuideActivity.class);
                                activity.startActivity(intent);
                                AppPreferences.getInstance().setGuideShown(true);
                            } else {
                                intent = new Intent(activity, MainTabActivity.class);
                                activity.startActivity(intent);
                            }
                            activity.finish();
                        } else {
                            // Only a known device waits on the timer before opening its preview.
                            activity.startCounter();
                        }
                    }
                    break;
                case 3:
                    AlarmPushManager.getInstance().insertCallLog(activity, activity.alarmTime, 1);
                    // The extras are renamed to deviceUmid and channelNum for PreviewActivity.
                    intent = new Intent(activity, PreviewActivity.class);
                    intent.putExtra("deviceUmid", activity.deviceUmid);
                    intent.putExtra("channelNum", activity.channelNum);
                    activity.startActivity(intent);
                    activity.finish();
                    LogUtil.i("启动");
                    break;
            }
        }
    }

    private void startCounter() {
        // interval emits on RxJava's computation scheduler, so the ticks run off the main thread
        // and reach the UI only through the handler.
        Observable.interval(500, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        counter++;
                        LogUtil.i("counter = " + counter);
                        // Routes on the first tick once CurrentDevice.muted is set. Otherwise it
                        // routes when counter exceeds 10, that is on tick 11, about 5.5 s after
                        // start.
                        if (CurrentDevice.muted) {
                            handler.sendEmptyMessage(3);
                            // timerDisposable was set in onSubscribe before the first tick, so
                            // disposing here stops any more ticks and a second message 3.
                            timerDisposable.dispose();
                        } else {
                            if (counter > 10) {
                                handler.sendEmptyMessage(3);
                                timerDisposable.dispose();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void requestPermissions() {
        // Routing only continues once external-storage permission is granted; a refusal shows a
        // dialog that can ask again.
        QvPermissionUtils.externalStorage(this, new QvPermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                AppVersionManager.getInstance().getVersion();
                // Message 2 is delayed so the splash shows for two seconds; onStop removes it if
                // the activity leaves first.
                handler.sendEmptyMessageDelayed(2, 2000);
                new AecmDelayManager(LoadingActivity.this).checkUpdate();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // The null check keeps repeated refusals from stacking dialogs.
                if (settingDialog == null) {
                    settingDialog = QvPermissionUtils.showSettingDialog2(LoadingActivity.this, new Setting.Action() {
                        @Override
                        public void onAction() {
                            requestPermissions();
                        }
                    });
                }
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                if (settingDialog == null) {
                    settingDialog = QvPermissionUtils.showSettingDialog2(LoadingActivity.this, new Setting.Action() {
                        @Override
                        public void onAction() {
                            requestPermissions();
                        }
                    });
                }
            }
        });
    }

    private void startTargetActivity(Intent intent, AlarmMessageInfo alarmMessageInfo) {
        // Passes the incoming "flag" boolean through, defaulting to false.
        intent.putExtra("flag", getIntent().getBooleanExtra("flag", false));
        intent.putExtra("intent_alarm_message_info", alarmMessageInfo);
        startActivity(intent);
        finish();
    }

    private boolean handleAlarmIntent() {
        // StartupTask runs on the shared executor only while logging is enabled.
        if (LogState.logEnabled) {
            TaskExecutors.getInstance().getExecutor().execute(new StartupTask());
        }
        AlarmMessageInfo info = getIntent().getParcelableExtra("intent_alarm_message_info");
        if (info != null) {
            // Any call notification is cleared once the alarm is being handled here.
            CallNotifier.cancelAll(this);
            Intent intent = null;
            boolean handleAlarm = false;
            switch (info.alarmEvent) {
                case 7:
                    // The extra defaults to true, so an intent without it opens CallinActivity.
                    boolean locked = getIntent().getBooleanExtra("intent_in_lock", true);
                    // Only the unlocked path logs the call here, before opening the preview.
                    if (!locked) {
                        String alarmTime = info.alarmTime;
                        AlarmPushManager.getInstance().insertCallLog(this, alarmTime, 1);
                    }
                    Class<?> clazz = locked ? CallinActivity.class : PreviewActivity.class;
                    intent = new Intent(this, clazz);
                    handleAlarm = true;
                    break;
                default:
                    break;
            }

            // Only event 7 sets handleAlarm; any other alarm falls through to the task-root check
            // below.
            if (handleAlarm) {
                alarmMessageInfo = info;
                Intent finalIntent = intent;
                // Posted to the decor view so the start runs after onCreate has returned and the
                // layout is set.
                getWindow().getDecorView().post(() ->
                        startTargetActivity(finalIntent, info));
                return true;
            }
        }
        // When relaunched into an existing task that was brought to the front, the splash just
        // closes and shows what was already there.
        if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate()");
        setFitsSystemWindows(false);
        setStatusBarDarkFont(true);
        // handleAlarmIntent returns false only after finish(), so no layout is inflated for a
        // closing activity.
        if (!handleAlarmIntent()) {
            return;
        }
        setContentView(R.layout.activity_loading);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("onDestroy()");
        // A splash left before it routes starts nothing afterwards.
        handler.removeCallbacksAndMessages(null);
        // Without disposing, the timer could post message 3 and open PreviewActivity after the
        // splash is gone.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("onStart");
        // An alarm launch has already chosen its target, so permissions and routing are skipped.
        if (alarmMessageInfo != null) {
            return;
        }
        requestPermissions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("onStop");
        // onStart asks again and posts a new routing message.
        handler.removeMessages(2);
        // Set to null so the next refusal after onStart can show a new dialog.
        if (settingDialog != null) {
            settingDialog.dismiss();
            settingDialog = null;
        }
    }

    /**
     * Nothing to restore; all state comes from the intent.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    /**
     * Loading starts from onStart, not from this hook.
     */
    @Override
    public void initData() {

    }

    /**
     * No views to set up; onCreate sets the layout directly.
     */
    @Override
    public void initViews() {

    }

    /**
     * Returns 0 because onCreate calls setContentView itself.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

}
