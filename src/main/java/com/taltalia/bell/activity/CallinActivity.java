/*
 * Full-screen incoming-call screen for an alarm push. restoreState reads the AlarmMessageInfo
 * extra, sets the window to show over the lock screen and stay lit, and shows the caller's device
 * name. initData then rings, vibrates, listens for a "Ring Alert Accepted" broadcast and arms a 30
 * s timeout. Accepting stops the alerts, logs the call and opens PreviewActivity with the same
 * alarm info. Refusing, back, the timeout or a matching broadcast all go through dismissCall. The
 * ringtone player, vibrator and posted timeout are shared state; the accept path, dismissCall and
 * onDestroy each tear them down.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import alarmpush.AlarmPushManager;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import app.config.CurrentDevice;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.push.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

public class CallinActivity extends BaseActivity {
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.iv_refuse)
    ImageView ivRefuse;
    @BindView(R.id.iv_accept)
    ImageView ivAccept;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.textView1)
    TextView textView1;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.textView3)
    TextView textView3;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    private AlarmMessageInfo alarmMessageInfo;

    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;
    private AlertAcceptedBroadCast acceptedReceiver;
    private IntentFilter acceptedFilter;
    private String alarmTime;

    private Runnable autoCancelTask;

    private Handler handler = new Handler();

    /**
     * Set from the boolean extra named flag. When true, dismissCall sends the whole task to the
     * background before finishing.
     */
    private boolean finishToBackground;

    /**
     * Becomes true once the call is accepted here, so a later Ring Alert Accepted broadcast for
     * the same device no longer dismisses the screen.
     */
    private boolean accepted = false;


    private void openPreview() {
        accepted = true;
        // The alarm info and the wtp marker go to PreviewActivity. This screen then finishes, so
        // it is removed from the back stack and returning from the preview does not show it again.
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("intent_alarm_message_info", alarmMessageInfo);
        intent.putExtra("wtp", "CallinActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses the call by itself 30000 ms, that is 30 s, after initData starts the ringing.
     */
    private void startAutoCancel() {
        //启动auto cancel 任务
        autoCancelTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.i("autoCancel");
                dismissCall();
            }
        };
        handler.postDelayed(autoCancelTask, 30000L);
    }

    private String getDeviceName(String deviceId, int channel) {
        String deviceTag = "";
        Device parentDevice;
        // A device not (yet) in BellApplication.devices is shown by the alarm's camera name.
        Device device = BellApplication.devices.get(deviceId);
        // A device with parent node id 0 is labelled with the alarm's camera name. A child node is
        // labelled with its parent's name plus the one-based channel; for example, parent Gate
        // with devChNo 0 gives Gate 1.
        int parentId = device == null ? 0 : device.getPlaynode().node.dwParentNodeId;
        if (parentId != 0) {
            parentDevice = BellApplication.devicesById.get(parentId);
            if(parentDevice ==null){
                deviceTag = alarmMessageInfo.cameraName;
            }else{
                deviceTag =  parentDevice.getDevicename()+" " +(channel+1);
            }
        }else {
            deviceTag = alarmMessageInfo.cameraName;
        }
        return deviceTag;
    }

    private void playRingtone() {
        try {
            // Plays the system default ringtone on the ring stream, looping until
            // stopRingAndVibration. prepare is synchronous, and any failure is only printed, which
            // leaves the call silent.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(this, notification);
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.prepare();
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissCall() {
        // When nothing sits below this screen in its task, the call views are hidden and the start
        // background is shown while it closes.
        if (this.isTaskRoot()) {
            hideCallViews();
        }
        stopRingAndVibration();
        handler.removeCallbacks(autoCancelTask);
        // sendAcceptResult records a call log only for result 0, so passing 1 here writes nothing.
        sendAcceptResult(1);
        if (finishToBackground) {
            moveTaskToBack(true);
        }
        finish();
    }

    private void startVibration() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on in ms, starting with off, and repeat index 2 loops
        // from the third entry: a 100 ms pause and a 1 s buzz, then another 100 ms pause and 1 s
        // buzz repeated until cancel.
        long[] pattern = {100, 1000, 100, 1000};
        if (vibrator != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            vibrator.vibrate(pattern, 2, audioAttributes);
        }
    }

    private void stopRingAndVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            // The player is released and nulled so that a second call, for example from onDestroy
            // after dismissCall, skips it.
            ringtonePlayer = null;
        }
    }

    private void hideCallViews() {
        rlMain.setBackgroundResource(R.drawable.start);
        tvDeviceName.setVisibility(View.GONE);
        ivRefuse.setVisibility(View.GONE);
        ivAccept.setVisibility(View.GONE);
        ivLogo.setVisibility(View.GONE);
        textView1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        textView3.setVisibility(View.GONE);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        Window win = getWindow();
        // Turns the screen on, shows this window above the lock screen and keeps the screen lit
        // while the call is up; onDestroy clears the same flags.
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setFitsSystemWindows(false);
        setStatusBarDarkFont(false);
        Intent data = getIntent();
        // Precondition: the launching intent carries an AlarmMessageInfo under
        // intent_alarm_message_info. Its cameraId, devChNo and alarmTime are read straight away.
        alarmMessageInfo = data.getParcelableExtra("intent_alarm_message_info");

        String deviceId = alarmMessageInfo.cameraId;
        int channel = alarmMessageInfo.devChNo;
        alarmTime = alarmMessageInfo.alarmTime;
        String deviceTag = getDeviceName(deviceId, channel);

        tvDeviceName.setText(deviceTag);
        finishToBackground = data.getBooleanExtra("flag", false);
    }

    @Override
    public void initViews() {

    }

    @OnClick({R.id.iv_refuse, R.id.iv_accept})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refuse:
                dismissCall();
                break;
            case R.id.iv_accept:
                stopRingAndVibration();
                // Accept cancels the pending timeout before logging and opening the preview, so
                // the timer cannot dismiss the call afterwards.
                handler.removeCallbacks(autoCancelTask);
                sendAcceptResult(0);
                openPreview();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (acceptedReceiver != null) {
            // Unregister errors are swallowed, since initData may have finished early before
            // registering.
            try {
                unregisterReceiver(acceptedReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A screen closed without accept or refuse stops ringing and its timeout here.
        stopRingAndVibration();
        handler.removeCallbacks(autoCancelTask);
        Window win = getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both go through dismissCall and the key is consumed, so back does not
        // simply close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            dismissCall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_inboundcall;
    }

    @Override
    public void initData() {
        // The call is shown only while CurrentDevice.callPending is set, which is cleared here;
        // otherwise the screen returns to the main tab at once.
        if (CurrentDevice.callPending) {
            CurrentDevice.callPending = false;
        }else{
            finish();
            startActivity(new Intent(this, MainTabActivity.class));
            return;
        }
        if (AppPreferences.getInstance().isSoundEnabled()){
            playRingtone();
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Vibration needs both the vibration preference and a ringer mode other than silent, while
        // the ringtone depends only on the sound preference.
        boolean ringerSilent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;

        if (AppPreferences.getInstance().isVibrationEnabled() && !ringerSilent) {
            startVibration();
        }

        acceptedReceiver = new AlertAcceptedBroadCast();
        acceptedFilter = new IntentFilter("Ring Alert Accepted");
        registerReceiver(acceptedReceiver, acceptedFilter);
        startAutoCancel();
    }

    public class AlertAcceptedBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Ring Alert Accepted")) {
                String umid = intent.getStringExtra("umid");
                // Only a broadcast whose umid extra matches this alarm's devUmid, and which
                // arrives before this screen accepted, shows a toast and dismisses the call.
                if (!accepted && umid.equals(alarmMessageInfo.devUmid)) {
                    CallinActivity.this.showShortToastRes(R.string.DM_Ring_Alert_Accepted);
                    dismissCall();
                }
            }
        }
    }

    public void sendAcceptResult(int result) {
        if (result == 0) {
            LogUtil.i(" alarmTime  " + alarmTime + " ACCEPT: " + 0);
            // Logs alarmTime with the value 1 through AlarmPushManager; the result value 0 only
            // selects this branch.
            AlarmPushManager.getInstance().insertCallLog(this, alarmTime, 1);

        }
    }
}
