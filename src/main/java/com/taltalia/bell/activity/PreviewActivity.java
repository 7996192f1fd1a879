/*
 * Runs a live video preview of the current device channel and lets the user talk, record, take
 * screenshots, switch channels and stream modes, and send an unlock code. Playback goes through
 * the PreviewController from PreviewController.getInstance. Its callbacks (started, stopped,
 * ready, play state, talk, record, audio track) drive the portrait and landscape control sets. A
 * main-thread Handler carries numbered messages that decouple device callbacks from UI work:
 * timeout 19, auto-hide 8, unlock buttons off or on 9 and 11, stream mode 15 to 18, and unlock
 * result 22 and 23. onCreate binds views and calls loadData, onPause stops playback, and onResume
 * reloads unless restartFlag says to skip once.
 */
package com.taltalia.bell.activity;

import app.devicemanager.ChannelConfig;
import app.devicemanager.DeviceManager;
import app.devicemanager.PreviewController;
import callback.SimpleCallback;
import app.player.PlayerManager;
import app.config.CurrentDevice;
import app.config.PlayerStatus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.taltalia.bell.app.BaseDeviceActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.BooleanListener;
import com.taltalia.bell.entity.DeviceAbility;
import com.taltalia.bell.entity.DeviceChannelsInfo;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.bell.widget.MyImageView;
import com.taltalia.bell.push.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.bell.utils.CacheKeyUtil;
import com.taltalia.bell.utils.VersionUtils;
import com.taltalia.bell.utils.FrameAnimationController;
import com.taltalia.bell.utils.ToastUtil;
import com.taltalia.bell.widget.CustomLayout;
import com.taltalia.bell.widget.InputDialog;
import com.taltalia.bell.widget.ModePopup;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvClickFilter;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.taltalia.qvlib.util.ScreenUtil;
import com.tantos.easyvdp.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 实时预览
 */
public class PreviewActivity extends BaseDeviceActivity implements View.OnClickListener, View.OnTouchListener,
        ModePopup.OnPositionSelectedListener, PreviewController.PreviewCallback {
    /**
     * Landscape keypad container; shown while fullUnlocking is set, hidden by hideFullKeyboard,
     * and also hidden by any touch on the landscape overlay.
     */
    private LinearLayout fullKeyboardLayout;
    private ImageView fullKey1Button;
    private ImageView fullKey2Button;
    private ImageView fullKey3Button;
    private ImageView fullKey4Button;
    private ImageView fullKey5Button;
    private ImageView fullKey6Button;
    private ImageView fullKey7Button;
    private ImageView fullKey8Button;
    private ImageView fullKey9Button;
    private ImageView fullKey0Button;
    private ImageView goButton1Full;                    //全屏界面的开锁按钮
    private ImageView goButton2Full;
    private ImageView clearFullButton;                    //回退按钮
    private TextView pwdFullText;
    private MyImageView previewView;
    /**
     * Refreshed from the display metrics on every updateLayoutSize call; used to size the preview
     * rectangle.
     */
    private int screenWidth;
    private int screenHeight;

    private ImageView settingButton;

    private ImageView playButton;
    private ImageView stopButton;
    private ImageButton soundButton;
    private ImageButton muteButton;
    private ImageButton screenshotButton;
    private ImageButton recordButton;
    private ImageButton channel1Button;
    private ImageButton channel2Button;
    private ImageButton switchModeButton;
    private ImageButton fullscreenButton;
    private ImageView talkButton;
    private ImageView unlockButton;
    private ImageView key1Button;
    private ImageView key2Button;
    private ImageView key3Button;
    private ImageView key4Button;
    private ImageView key5Button;
    private ImageView key6Button;
    private ImageView key7Button;
    private ImageView key8Button;
    private ImageView key9Button;
    private ImageView key0Button;
    private ImageView goButton1;
    private ImageView goButton2;
    private ImageView goButton3;

    private DeviceChannelsInfo channelInfo;

    private LinearLayout keyboardLayout;
    private RelativeLayout realPlayLayout;

    private ImageView backButton;
    private ImageButton horizontalBack;
    private RelativeLayout rootLayout;
    private RelativeLayout horizontalLayout;
    private TextView speedText;
    private TextView titleText;
    /**
     * Set to a fresh video path by toggleRecord on every call, start or stop; RecordPermission
     * reads it after storage permission is granted.
     */
    String snapFileName;
    /**
     * Controller taken from PreviewController.getInstance in onCreate; its inner player handle is
     * what DeviceManager calls receive, and the permission classes reach it through this
     * package-visible field.
     */
    PreviewController player;

    private LinearLayout talkingTimeLayout;
    private LinearLayout recordingTimeLayout;
    private Chronometer talkChronometer;
    private Chronometer recordChronometer;
    private TextView pressTalkText;

    private ImageView otherIcon;

    /**
     * Reused for sizing, not as true coordinates: applyRect treats right as the width and bottom
     * as the height of the preview.
     */
    private Rect displayRect = new Rect();

    private CustomLayout customKeyboard;
    private Button horizontalSoundButton;
    private Button horizontalMuteButton;
    private Button horizontalScreenshotButton;
    private Button horizontalChannel1Button;
    private Button horizontalChannel2Button;
    private Button horizontalSwitchModeButton;
    private Button horizontalRecordButton;
    private Button horizontalUnlockButton;
    private Button horizontalStopButton;
    private Button horizontalPlayButton;
    private ImageView horizontalPreviewBg;
    private ImageView horizontalTalkButton;
    private LinearLayout horizontalToolbar;

    private ImageView showPwdButton;
    private ImageView clearPwdButton;
    private EditText unlockInput1;
    private EditText unlockInput2;
    private EditText unlockInput3;
    private ImageView scrollRightButton;
    private ImageView channelDivider;
    private TextView statusText;
    /**
     * Digits typed on the portrait keypad; cleared after every unlock attempt, on opening and on
     * leaving the keypad, and trimmed to 16 by refreshPassword.
     */
    private StringBuilder pwdBuilder = new StringBuilder();

    //全屏界面
    private StringBuilder pwdFullBuilder = new StringBuilder();
    private ImageView showPwdFullButton;
    private TextView pwdText;
    private boolean showPwdFull;                        //全屏界面是否显示密码
    //全屏界面结束
    private int lockNum = 1;//开锁按钮数量
    private boolean showPwd = false;                    //是否显示密码
    /**
     * One-based; showChannelIcon indexes the icon arrays with channel - 1, so channel 1 uses
     * element 0.
     */
    private int channel = 1;                            //当前通道index

    private String deviceUmid;

    /**
     * Counts play state 0 reports; on the tenth, playback is restarted and the count goes back to
     * zero.
     */
    private int retryCount = 0;
    private boolean retried = false;

    private boolean controlsHidden = false;            //控制栏是否已经隐藏
    /**
     * True from loadData or querySettings until a settings callback clears it; while set, unlock
     * waits and the stream-mode popup refuses to open.
     */
    private boolean loading;

    /**
     * Set together with fullUnlocking when the landscape keypad opens; while true, the auto-hide
     * message 8 leaves the controls on screen.
     */
    private boolean unlocking;                        //是否正在开锁
    private boolean fullUnlocking;                    //是否正在全屏开锁
    /**
     * True unless preferences mark the device as push-to-talk; package-visible so TalkPermission
     * can choose between the duplex and push-to-talk paths.
     */
    boolean duplex = false;

    private Device device;
    private String currentVersion;
    private String latestVersion;

    /**
     * Monitor shared by recording, stopping, muting and snapshot code; static so
     * SavePicturePermission can lock on it from outside the activity.
     */
    public static final byte[] LOCK = new byte[0];
    /**
     * Message to show on the next onPreviewStopped; that callback displays it once and sets it
     * back to null.
     */
    private String errorText = null;
    private PlayNode playNode;
    /**
     * Values 0, 1 and 2 match the ModePopup positions; mode 2 blocks recording, and -1 keeps the
     * mode popup closed.
     */
    private int previewMode = -1;                                    //当前码流模式，-1 为未知
    private boolean talking;
    /**
     * Set when any PermissionRequest is built and cleared on each of its outcomes; while true, new
     * talk touches are ignored and onPause leaves playback running.
     */
    private boolean talkingPermissionBusy = false;

    private BooleanListener playbackHelper;
    private FrameAnimationController talkAnimation;
    private FrameAnimationController audioTypeAnimation;
    /**
     * Seconds from AppPreferences.getPreviewTime; scheduleTimeout multiplies it by 1000 and
     * message 19 shows it in the timeout text.
     */
    private int previewTime;

    /**
     * Starts as an ability object built from null; initPlayer and refreshSettingIcon replace it
     * with the stored abilities of the current device.
     */
    private DeviceAbility deviceAbility = new DeviceAbility(null);

    private ModePopup popup;
    /**
     * 1 for landscape, 2 for portrait, set by applyOrientation; updateLayoutSize and onKeyDown
     * branch on it.
     */
    private int orientationMode = 1;
    /**
     * Set by loadData and by play state 10; resumeIfPending restarts playback only when it is set,
     * and always clears it afterwards.
     */
    private boolean playRequested = false;

    private Snackbar snackbar;
    /**
     * Three states: null means onPause decides from PlayerStatus, true means the next onResume
     * reloads, false means the next onResume skips the reload once. Set to true before opening
     * another screen so returning starts the preview again.
     */
    private Boolean restartFlag = null;

    /**
     * Each filter is built with 500; when filter() returns true the guarded lifecycle call or
     * reload is skipped.
     */
    private QvClickFilter resumeFilter = new QvClickFilter(500);
    private QvClickFilter pauseFilter = new QvClickFilter(500);
    private QvClickFilter loadFilter = new QvClickFilter(500);
    /**
     * Static, so it is shared across instances; TalkPermission drops push-to-talk presses that
     * come less than 500 ms after the previous accepted press.
     */
    static long lastTalkTime;

    /**
     * A stop tap is ignored while the record chronometer still reads 00:00 or 00:01, so recording
     * keeps running until at least two seconds have been shown.
     */
    private void toggleRecord() {
        synchronized (LOCK) {
            snapFileName = BellApplication.getVideoPath();
            if (player.player.GetIsSnapVideo()) {
                if (!recordChronometer.getText().toString().equals("00:00")
                        && !recordChronometer.getText().toString().equals("00:01")) {
                    saveSnapVideo();
                }
            } else {
                startRecording();
            }
        }
    }

    /**
     * Called after the client core restarts; it replays startPlay only if a play was pending, then
     * clears the request either way.
     */
    private void resumeIfPending() {
        if (player.player != null && playRequested) {
            startPlay();
        }
        playRequested = false;
    }

    /**
     * Picture mode (2) cannot record. Recording also needs a running camera and a known mode (not
     * -1); the actual toggle happens in RecordPermission after storage permission is granted.
     */
    private void startRecording() {
        if (previewMode == 2) {
            showToast(R.string.DM_CAN_NOT_VIDEO_PICTURE);
            return;
        }

        if (player.isCameraPlaying() && previewMode != -1) {
            QvPermissionUtils.externalStorage(this, new RecordPermission(this, this));
        }
    }

    /**
     * The snapshot itself is taken in SavePicturePermission once storage permission is granted,
     * and only if the camera is playing now.
     */
    private void requestScreenshot() {
        if (player.isCameraPlaying()) {
            QvPermissionUtils.externalStorage(this, new SavePicturePermission(this, this));
        }
    }

    /**
     * Every touch event (down, up, cancel) goes through a microphone permission request;
     * TalkPermission then decides from the event action what to do.
     */
    private void handleTalk(MotionEvent event) {
        if (player.isCameraPlaying()) {
            if (talkingPermissionBusy) return;

            // On CCTV channels talk needs the hasCctvTalk ability; without it a toast is shown and
            // no permission is asked.
            if (channelInfo.isCctvChannel(channel)) {
                if (!deviceAbility.hasCctvTalk()) {
                    showToast(R.string.key_device_feature_not_support);
                    return;
                }
            }

            QvPermissionUtils.recordAudio(this, new TalkPermission(this, this, event));
        }
    }

    /**
     * Toggles only while a recording is running, so it is a no-op otherwise; called before
     * stopping and before mode changes so an open recording is closed first.
     */
    private void saveSnapVideo() {
        if (player.player.GetIsSnapVideo()) {
            player.toggleSnapVideo(snapFileName);
        }
    }

    /**
     * The pending timeout is removed first so it cannot later stop a new session. Recording is
     * closed under LOCK before the preview is switched off.
     */
    private void stopPlayback() {
        handler.removeMessages(19);
        synchronized (LOCK) {
            saveSnapVideo();
            player.switchPreview(false);
        }
    }

    /**
     * Starting from the current channel, feeds each getChannelNumber result back in, at most once
     * per device channel, and stops at the first enabled channel. If none is enabled, the last
     * value reached is used.
     */
    private void switchNextChannel() {
        DeviceChannelsInfo deviceInfo = DeviceChannelsInfo.load(deviceUmid);
        int nextChannel = channel;
        int channelCount = deviceInfo.getTotalDeviceChannels();

        for (int i = 0; i < channelCount; i++) {
            nextChannel = deviceInfo.getChannelNumber(nextChannel);
            LogUtil.i("nextChannel = " + nextChannel);
            if (deviceInfo.isChannelEnabled(nextChannel)) {
                break;
            }
        }

        switchChannel(nextChannel);
    }

    /**
     * Requests for the current channel, a channel above the device's total, or a channel above 2
     * without the multi-channel ability are refused.
     */
    private void switchChannel(int channel) {
        LogUtil.i("switchChannel: " + channel);

        if (this.channel == channel) return;

        DeviceChannelsInfo deviceInfo = DeviceChannelsInfo.load(deviceUmid);
        if (channel > deviceInfo.getTotalDeviceChannels()) {
            showToast(R.string.key_device_channel_not_support);
            return;
        }

        if (channel > 2) {
            if (!deviceAbility.hasMultiChannel()) {
                showToast(R.string.key_device_channel_not_support);
                return;
            }
        }

        // The order matters: the choice is saved before initPlayer, because initPlayer reads the
        // channel back from preferences.
        stopPlayback();
        AppPreferences.getInstance().setChannel(deviceUmid, channel);
        initPlayer();
        startPlay();
    }

    /**
     * Preview timeout. previewTime holds the preference value from getPreviewTime, in
     * seconds. For example, 90 gives a delay of 90000 ms before message 19 stops playback.
     */
    private void scheduleTimeout() {
        // Only onPlayReady schedules it and stopPlayback removes it, so a new session does not
        // inherit an old deadline.
        handler.sendEmptyMessageDelayed(19, previewTime * 1000);
    }

    /**
     * Plays only while the camera is live. CCTV channels need the hasCctvUnlock ability. lockType
     * is 0 for the first lock and 1 for the second, and the view and builder arguments pick which
     * keypad the code comes from.
     */
    private void verifyUnlock(final ImageView showPwdButton, final TextView unlockPwdTextView
            , final StringBuilder pwdBuilder, final int lockType) {
        if (!player.isCameraPlaying()) {
            return;
        }

        if (channelInfo.isCctvChannel(channel)) {
            if (!deviceAbility.hasCctvUnlock()) {
                showToast(R.string.key_device_feature_not_support);
                return;
            }
        }

        // While device settings are still loading, a one-second poll waits for querySettings to
        // clear loading before sending the unlock.
        if (loading) {
            showProgressDialog();
            // 设备信息仍在加载，每秒检查一次，加载完成后再开锁
            Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        // Kept from onSubscribe so the poll can end itself from inside onNext.
                        Disposable subscription;
                        int retries = 0;

                        @Override
                        public void onSubscribe(Disposable d) {
                            subscription = d;
                        }

                        @Override
                        public void onNext(Long value) {
                            LogUtil.i("wait : " + value);
                            // Each tick is about one second, so retries above 30 means roughly 31
                            // seconds without settings; the poll then shows the failure text
                            // through message 23.
                            retries++;

                            // As soon as loading is cleared on a live camera, the unlock is sent
                            // in this same tick; the check below then disposes the poll because
                            // loading is false.
                            if (!loading && player.isCameraPlaying()) {
                                unlockWithPassword(showPwdButton, unlockPwdTextView, pwdBuilder, lockType);
                            }

                            // The poll ends when playback stops, when time runs out, or when
                            // loading finishes; the isDisposed check keeps the progress dialog
                            // from being dismissed twice.
                            if (!player.isCameraPlaying() || retries > 30 || !loading) {
                                if (!subscription.isDisposed()) {
                                    dismissProgressDialog();
                                    if (retries > 30) {
                                        handler.sendEmptyMessage(23);
                                    }
                                    subscription.dispose();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            unlockWithPassword(showPwdButton, unlockPwdTextView, pwdBuilder, lockType);
        }
    }

    /**
     * Margins are zeroed so the preview starts at the top-left corner of its parent.
     */
    private void setPreviewSize(int w, int h) {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        rl.leftMargin = 0;
        rl.topMargin = 0;
        rl.width = w;
        rl.height = h;
        previewView.setLayoutParams(rl);
    }

    /**
     * Shows only the landscape back button and toolbar; controlsHidden is reset by the preview-tap
     * path, not here.
     */
    private void showControls() {
        horizontalBack.setVisibility(View.VISIBLE);
        horizontalToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED lets the preview open over the lock screen. clearScreenFlags removes
     * the other two flags but leaves this one.
     */
    private void keepScreenOn() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Landscape fills the screen and sets streamType 1. Portrait shows the normal layout with a
     * 240 dp high video area and sets streamType 0. The preview rectangle is then recomputed and
     * message 1 refreshes the channel buttons and title.
     */
    private void applyOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 设置为横屏全屏
            orientationMode = 1;

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            rootLayout.setVisibility(View.GONE);
            horizontalLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
            params.height = ScreenUtil.getScreenHeight(this);
            params.width = ScreenUtil.getScreenWidth(this);
            realPlayLayout.setLayoutParams(params);
            previewView.setScaleType(ImageView.ScaleType.FIT_XY);
            CurrentDevice.streamType = 1;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 设置为竖屏
            // While a snackbar is visible, the stable-layout system UI flag is set when returning
            // to portrait.
            if (snackbar != null && snackbar.isShown()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            orientationMode = 2;

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rootLayout.setVisibility(View.VISIBLE);
            horizontalLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
            para.height = ScreenUtil.dip2px(this, 240);
            para.width = ScreenUtil.getScreenWidth(this);
            realPlayLayout.setLayoutParams(para);
            previewView.setScaleType(ImageView.ScaleType.FIT_XY);
            CurrentDevice.streamType = 0;
        }

        updateLayoutSize();
        handler.sendEmptyMessage(1);
    }

    /**
     * 检查设备密码
     */
    private boolean checkDefaultPassword() {
        // Returns true when there is no device, because there is nothing to check, and false when
        // there is no activity. If the device still has the preset code, a dialog offers to change
        // it and false is returned, so onPlayReady stops playback.
        LogUtil.i("checkDefaultPassword");
        if (device == null) return true;
        if (activity == null) return false;

        if ("1234".equals(device.getPwd())) {
            final InputDialog dialog = new InputDialog(activity);
            dialog.setMessage(getString(R.string.key_default_password_modify_hint));
            dialog.setPositiveButton(getString(R.string.CL_OK), () -> openDoorPasswordSetting(dialog));
            dialog.setNegativeButton(getString(R.string.CL_Cancel), dialog::dismiss);
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The icon is changed only while the setting button is visible, because onResume hides it on a
     * locked screen.
     */
    private void refreshSettingIcon() {
        // Reloads channel info and abilities from the cache, then picks the setting icon according
        // to whether newer firmware is available.
        channelInfo = DeviceChannelsInfo.load(deviceUmid);
        deviceAbility = AppPreferences.getInstance().getDeviceAbility(deviceUmid);
        if (VersionUtils.hasNewVersion(this, device, currentVersion, latestVersion)) {
            if (settingButton.getVisibility() == View.VISIBLE) {
                settingButton.setImageResource(R.drawable.main_btn_setting_new);
            }
        } else {
            if (settingButton.getVisibility() == View.VISIBLE) {
                settingButton.setImageResource(R.drawable.btn_set);
            }
        }
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED from keepScreenOn is not cleared here.
     */
    private void clearScreenFlags() {
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * The text must be stored before stopping, because onPreviewStopped reads and clears it.
     */
    private void showErrorAndStop(String errorText) {
        this.errorText = errorText;
        stopPlayback();
    }

    /**
     * With a network connection it restarts the shared client core and replays a pending play
     * request. Without one it replaces the message with the network error and just stops.
     */
    private void reconnect(String errorText) {
        this.errorText = errorText;

        if (BitmapFileUtil.isNetworkConnected(this)) {
            stopPlayback();
            PlayerManager.clientCore.restartClientCore(getApplicationContext());
            resumeIfPending();
        } else {
            this.errorText = getString(R.string.OT_Net_error);
            stopPlayback();
        }
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Only the first channel button is used; its icon shows the current channel, so channel 2 uses
     * previewIcons[1]. The second button is always hidden.
     */
    private void showChannelIcon() {
        LogUtil.i("showChannelIcon()");
        channel1Button.setVisibility(View.VISIBLE);
        channel2Button.setVisibility(View.GONE);
        horizontalChannel1Button.setVisibility(View.VISIBLE);
        horizontalChannel2Button.setVisibility(View.GONE);

        channel1Button.setBackgroundResource(ChannelConfig.previewIcons[channel - 1]);
        horizontalChannel1Button.setBackgroundResource(ChannelConfig.previewIconsHorizontal[channel - 1]);
    }

    /**
     * Marks the controls hidden so the next tap on the preview shows them again.
     */
    private void hideControls() {
        horizontalBack.setVisibility(View.GONE);
        horizontalToolbar.setVisibility(View.GONE);
        controlsHidden = true;
    }

    /**
     * Reloads the current device, starts playback and sets up the lock and talk views. The 500
     * filter drops a reload that follows too soon, for example onNewIntent followed by onResume.
     */
    private void loadData() {
        LogUtil.i("LoadingData");
        if (loadFilter.filter()) {
            LogUtil.i("filter");
            return;
        }

        initPlayer();
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(11);
        // Duplex talk is the default; only a device marked push-to-talk in preferences turns it
        // off.
        duplex = !AppPreferences.getInstance().isPushTalk(playNode.umid);
        lockNum = AppPreferences.getInstance().getLockNum(deviceUmid);
        if (lockNum < 1) lockNum = 1;

        handler.sendEmptyMessage(12);

        // Marked as requested before starting, so a client-core restart in reconnect can replay
        // the request.
        playRequested = true;
        startPlay();

        player.setAudioDecodeListener(AppPreferences.getInstance().getPlaySetting());
        // Set after startPlay. The unlock and mode popup wait on it until querySettings reports
        // back.
        loading = true;
        // Before Android N the microphone permission is requested up front. The request also sets
        // talkingPermissionBusy until it is answered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            QvPermissionUtils.recordAudioCompatible(this, new PermissionRequest(this));
        }

        // A lockNum of 1 shows the centre go button in portrait and one button in landscape; 2
        // shows the two side buttons and both landscape buttons.
        if (lockNum == 1) {
            goButton1.setVisibility(View.INVISIBLE);
            goButton2.setVisibility(View.INVISIBLE);
            goButton3.setVisibility(View.VISIBLE);
            goButton1Full.setVisibility(View.VISIBLE);
            goButton2Full.setVisibility(View.INVISIBLE);
        } else if (lockNum == 2) {
            goButton1.setVisibility(View.VISIBLE);
            goButton2.setVisibility(View.VISIBLE);
            goButton3.setVisibility(View.INVISIBLE);
            goButton1Full.setVisibility(View.VISIBLE);
            goButton2Full.setVisibility(View.VISIBLE);
        }

        if (duplex) {
            pressTalkText.setVisibility(View.INVISIBLE);    // 双向对讲不显示按住对讲
        } else {
            pressTalkText.setVisibility(View.VISIBLE);
        }
    }

    private void hideFullKeyboard() {
        fullKeyboardLayout.setVisibility(View.INVISIBLE);
        horizontalUnlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock);
    }

    /**
     * Example: portrait 1080x1920 gives a ratio of 0.5625 and a provisional height of 607, which
     * portrait then replaces with (screen height minus 50 dp) * 23 / 50. Landscape 1920x1080 gives
     * 1920 * (1080 / 1920) = 1080, the full height.
     */
    private void updateLayoutSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        displayRect.left = 0;
        displayRect.top = 0;
        displayRect.right = screenWidth;
        float dx = 2 == orientationMode ? screenWidth * 1f / screenHeight
                : 1 == orientationMode ? screenHeight * 1f / screenWidth : 0;
        displayRect.bottom = (int) (screenWidth * dx);

        if (orientationMode == 2) {
            displayRect.bottom = (ScreenUtil.getScreenHeight(this) - ScreenUtil.dip2px(this, 50)) * 23 / 50;
        }

        applyRect(displayRect);
    }

    private void refreshPassword() {
        // The code is kept to the 16 digits the keypad shows, so the compared and sent code match.
        if (pwdBuilder.length() > 16) {
            pwdBuilder.setLength(16);
        }
        // The eye toggle only changes the masking; the digits in the builder stay the same.
        if (showPwd) {
            pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        pwdText.setText(pwdBuilder);
    }

    private void refreshFullPassword() {                //更新全屏开锁输入的密码
        // Same 16-digit cap as the portrait keypad.
        if (pwdFullBuilder.length() > 16) {
            pwdFullBuilder.setLength(16);
        }
        if (showPwdFull) {
            pwdFullText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdFullText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        pwdFullText.setText(pwdFullBuilder);
    }

    /**
     * restartFlag is set so that coming back from the password screen reloads the preview in
     * onResume.
     */
    private void openDoorPasswordSetting(InputDialog dialog) {
        dialog.dismiss();

        Intent intent = new Intent(activity, DoorPasswordActivity.class);
        intent.putExtra("intent_default_password", true);
        restartFlag = true;
        startActivity(intent);
    }

    private void unlockWithPassword(ImageView showPwdButton, TextView unlockPwdTextView
            , StringBuilder pwdBuilder, int lockType) {
        // The show-password button stays unclickable until a keypad key re-enables it.
        showPwdButton.setClickable(false);
        // Raises the length cap from 16 to 100 so the longer status text set below is not cut off
        // by the keypad filter.
        unlockPwdTextView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });

        String pwd = pwdBuilder.toString();
        // The typed code is first compared with the channel device's stored password; on a
        // mismatch nothing is sent, an error is shown unmasked, and the code is cleared.
        if (!DeviceManager.currentChannelDevice.pwd.equals(pwd)) {
            unlockPwdTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            unlockPwdTextView.setText(getString(R.string.LV_LockPwd_Error));
            pwdBuilder.delete(0, pwdBuilder.length());
            return;
        }

        unlockPwdTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        unlockPwdTextView.setText(getString(R.string.DM_Unlocking));
        // The outcome is shown through messages 22 and 23 on the handler, which update both the
        // portrait and landscape code fields.
        DeviceManager.getInstance().unlockDevice(this, PlayerManager.clientCore, player.player, lockType, pwd, new SimpleCallback(this) {
            @Override
            public void onStart() {
                LogUtil.i("开始开锁");
                super.onStart();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                handler.sendEmptyMessage(22);
                LogUtil.i("开锁成功");
            }

            @Override
            public void onFailure(Object result) {
                LogUtil.i("开锁失败");
                handler.sendEmptyMessage(23);
                super.onFailure(result);
            }
        });

        // The code is cleared right after the command is sent, without waiting for the result.
        pwdBuilder.delete(0, pwdBuilder.length());
    }

    /**
     * 启动预览
     */
    private void startPlay() {
        // The mode is reset to unknown until the device reports its stream mode through
        // querySettings.
        previewMode = -1;
        player.switchPreview(true);
    }

    /**
     * Alarm message data is preferred over plain extras. -1 means no channel was given. The
     * incoming channel number is stored plus one, so 0 selects channel 1. The chosen device group
     * and channel are only saved here; initPlayer reads them later.
     */
    private void handleAlarmIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String devId;
        int channelNum;

        AlarmMessageInfo info = intent.getParcelableExtra("intent_alarm_message_info");
        if (info != null) {
            devId = info.devUmid;
            channelNum = info.devChNo;
        } else {
            devId = intent.getStringExtra("deviceUmid");
            channelNum = intent.getIntExtra("channelNum", -1);
        }

        LogUtil.d("devId = " + devId + "  channelNum = " + channelNum);
        if (devId != null) {
            DeviceManager.getInstance().selectGroupBySerial(devId);
            if (channelNum != -1) {
                AppPreferences.getInstance().setChannel(devId, channelNum + 1);
            }
        }
    }

    /**
     * Marks loading until the device answers. onFailed and onVersion clear it, while onResult only
     * reports the stream mode.
     */
    private void querySettings() {
        loading = true;
        DeviceManager.getInstance().queryDeviceSettingsWithPlayer(false
                , DeviceManager.currentDevice, player.player, new DeviceManager.DeviceSettingListener() {
                    @Override
                    public void onFailed(int errorCode) {
                        // On failure the stored abilities are still reloaded. If the camera is
                        // still live, message 15 falls back to mode 0 and shows a toast.
                        refreshSettingIcon();
                        loading = false;
                        if (player.isCameraPlaying()) {
                            handler.sendEmptyMessage(15);
                        }
                    }

                    @Override
                    public void onVersion(String version, String newVersion) {
                        currentVersion = version;
                        latestVersion = newVersion;
                        refreshSettingIcon();
                        loading = false;
                    }

                    @Override
                    public void onResult(int streamMode) {
                        // Non-positive modes are shown as 0. For example, -1 becomes 0 and 2 stays
                        // 2; the handler applies the mode on the main thread.
                        if (streamMode > 0) {
                            handler.sendMessage(handler.obtainMessage(18, streamMode));
                        } else {
                            handler.sendMessage(handler.obtainMessage(18, 0));
                        }
                    }
                });
    }

    /**
     * A mode change closes any running recording first. A value outside 0 to 2 is stored, but the
     * button icons are left as they are.
     */
    private void setPreviewMode(int modeNum) {
        if (previewMode != modeNum) {
            saveSnapVideo();
        }

        previewMode = modeNum;
        switch (previewMode) {
            case 0:
                switchModeButton.setBackgroundResource(R.drawable.btn_preview_mode_normal_selecter);
                horizontalSwitchModeButton.setBackgroundResource(R.drawable.btn_preview_mode_normal_big_selecter);
                break;
            case 1:
                switchModeButton.setBackgroundResource(R.drawable.btn_preview_mode_low_selecter);
                horizontalSwitchModeButton.setBackgroundResource(R.drawable.btn_preview_mode_lowl_big_selecter);
                break;
            case 2:
                switchModeButton.setBackgroundResource(R.drawable.btn_preview_mode_pic_selecter);
                horizontalSwitchModeButton.setBackgroundResource(R.drawable.btn_preview_mode_pic_big_selecter);
                break;
        }
    }

    /**
     * Reloads the current device, its abilities and channel info, then lets DeviceManager pick the
     * channel. If the pick differs from the saved one, it is written back. Finally the controller
     * is bound to the channel's play node and the preview view.
     */
    private void initPlayer() {
        device = DeviceManager.currentDevice;
        deviceUmid = device.getPlaynode().umid;
        deviceAbility = AppPreferences.getInstance().getDeviceAbility(deviceUmid);

        channelInfo = DeviceChannelsInfo.load(deviceUmid);
        channel = AppPreferences.getInstance().getChannel(deviceUmid);

        int channel = DeviceManager.getInstance().selectChannel(this.channel);
        if (channel != this.channel) {
            AppPreferences.getInstance().setChannel(deviceUmid, channel);
            this.channel = channel;
        }

        // Message 13 redraws the channel icon for the channel chosen just above.
        handler.sendEmptyMessage(13);
        LogUtil.i("当前播放的通道: " + channel);

        // The channel device is read after selectChannel, which is expected to have selected it.
        playNode = DeviceManager.currentChannelDevice.getPlaynode();

        player.setCallback(this);
        player.preparePreview(this, playNode, previewView);
    }

    private void showStatus(String statusText) {
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText(statusText);
    }

    /**
     * Width comes from right and height from bottom. The video container's height follows the
     * preview, and setPreviewSize then applies the same size again with zero margins.
     */
    private void applyRect(Rect rect) {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        rl.leftMargin = rect.left;
        rl.topMargin = rect.top;
        rl.width = rect.right;
        rl.height = rect.bottom;
        previewView.setLayoutParams(rl);

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
        p.height = rl.height;
        realPlayLayout.setLayoutParams(p);

        setPreviewSize(rect.right, rect.bottom);
    }

    /**
     * Playing (true) shows sound, stop and speed and hides mute and play; false does the reverse.
     * The action buttons are made unclickable while stopped.
     */
    private void setControlsVisible(boolean visible) {
        int showValue = visible ? View.VISIBLE : View.GONE;
        int hideValue = visible ? View.GONE : View.VISIBLE;

        soundButton.setVisibility(showValue);
        horizontalSoundButton.setVisibility(showValue);
        horizontalToolbar.setVisibility(showValue);
        horizontalStopButton.setVisibility(showValue);
        stopButton.setVisibility(showValue);
        speedText.setVisibility(showValue);

        muteButton.setVisibility(hideValue);
        horizontalMuteButton.setVisibility(hideValue);
        horizontalPreviewBg.setVisibility(hideValue);
        horizontalPlayButton.setVisibility(hideValue);
        playButton.setVisibility(hideValue);

        screenshotButton.setClickable(visible);        //截图
        talkButton.setClickable(visible);            //对讲
        recordButton.setClickable(visible);            //录像
        muteButton.setClickable(visible);            //声音

        unlockButton.setClickable(visible);
        switchModeButton.setClickable(visible);

        horizontalSwitchModeButton.setClickable(visible);
        horizontalRecordButton.setClickable(visible);
        horizontalScreenshotButton.setClickable(visible);
        horizontalUnlockButton.setClickable(visible);
        horizontalSoundButton.setClickable(visible);
        horizontalMuteButton.setClickable(visible);
    }

    /**
     * The snackbar is kept so applyOrientation can see whether one is still showing.
     */
    public final void showToast(int res) {
        snackbar = ToastUtil.show(rootLayout, getString(res));
    }

    /**
     * Nothing opens while settings are loading or while the mode is unknown; modeNum marks the
     * current entry in the popup.
     */
    private void showPreviewModePopup(View parent, int modeNum) {
        if (loading) return;

        if (previewMode != -1) {
            int[] ids = {
                    R.drawable.btn_preview_mode_normal_selecter,
                    R.drawable.btn_preview_mode_low_selecter,
                    R.drawable.btn_preview_mode_pic_selecter};

            popup = new ModePopup(getApplicationContext(), "", ids, modeNum);
            popup.setListener(PreviewActivity.this);
            popup.show(parent);
        }
    }

    /**
     * Turns the audio track on through setTrackEnabled(true, false), and only while the camera is
     * playing; the mute buttons and onPlayReady call it.
     */
    public void enableMute() {
        if (player.isCameraPlaying()) {
            synchronized (LOCK) {
                player.setTrackEnabled(true, false);
            }
        }
    }

    /**
     * Turns the audio track off, with no check that the camera is playing.
     */
    public void disableMute() {
        synchronized (LOCK) {
            player.setTrackEnabled(false, false);
        }
    }

    @Override
    public int getLayoutId() {
        // The content view is set in onCreate with setContentView, so no layout id is returned to
        // the base class.
        return 0;
    }

    /**
     * 选择码流回调
     *
     * @param position 0 正常 1 流畅 2 画质
     */
    @Override
    public void onPositionSelected(final int position) {
        LogUtil.i("切换码流：position: " + position);
        if (position == previewMode) return;

        // Devices without stream-mode ability get the failure toast from message 17. On success,
        // message 16 applies the new mode; a position equal to the current mode sends nothing.
        if (!deviceAbility.hasStreamMode()) {
            handler.sendMessage(handler.obtainMessage(17));
            return;
        }

        DeviceManager.getInstance().sendPlayerCommand(player.player, position, DeviceManager.currentDevice, new SimpleCallback(this) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                handler.sendMessage(handler.obtainMessage(16, position));
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                handler.sendMessage(handler.obtainMessage(17));
            }
        });
    }

    /**
     * Lock buttons are re-enabled through message 11. In landscape, auto-hide is rescheduled for
     * 5000 ms; the old message 8 is removed first so only one is pending.
     */
    @Override
    public void onPreviewStarted() {
        BitmapFileUtil.prepareBackground(realPlayLayout, getApplicationContext());
        setControlsVisible(true);

        handler.sendEmptyMessage(11);
        handler.removeMessages(8);

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            handler.sendEmptyMessageDelayed(8, 5000);
        }

        LogUtil.i("into playVideo()");
        stopButton.setImageResource(R.drawable.vertical_preview_stop_selector);

        hideFullKeyboard();
        fullUnlocking = false;

        CurrentDevice.setCurrent(deviceUmid, DeviceManager.currentChannelDevice.getDeviceId(), channel, true);
    }

    @Override
    public void onPlayStateChanged(int status) {
        switch (status) {
            // Buffering (10) marks a play as requested, so a later reconnect can replay it.
            case 10:
                showStatus(getString(R.string.DM_Connection_Buffer));
                playRequested = true;
                break;
            case 1:
                showStatus(getString(R.string.DM_Connecting));
                break;
            case -138:
                showErrorAndStop(getString(R.string.DM_Switch_Channel_fail));
                break;
            case -6179:
                showErrorAndStop(getString(R.string.DM_Switch_Channel_fail));
                break;
            case 0:// 连续 10 次后重新开始预览
                retryCount++;
                if (retryCount == 10) {
                    retryCount = 0;
                    stopPlayback();
                    startPlay();

                    if (!retried) {
                        retried = true;
                    }
                }
                break;
            case 3:
                reconnect(getString(R.string.DM_Login_ConnectServer_Error));
                break;
            // Status 4 is ignored, while any status not listed falls to default and reconnects.
            case 4:
                break;
            case -102:
                showErrorAndStop(getString(R.string.DM_Pass_Error));
                break;
            case -101:
                showErrorAndStop(getString(R.string.DM_Username_Or_Password_Is_Incorrect));
                break;
            case -112:
                showErrorAndStop(getString(R.string.DM_Preview_Devices_Off_Line));
                break;
            case -111:
                showErrorAndStop(getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS));
                break;
            default:
                reconnect(getString(R.string.DM_Login_ConnectServer_Error));
                break;
        }
    }

    /**
     * In duplex mode the talk icons animate; in push-to-talk mode they just show the pressed
     * image.
     */
    @Override
    public void onTalkStarted() {
        talkingTimeLayout.setVisibility(View.VISIBLE);
        pressTalkText.setVisibility(View.GONE);
        talkChronometer.setBase(SystemClock.elapsedRealtime());      //用系统开机至今毫秒作为基准时间
        talkChronometer.start();
        talking = true;

        if (duplex) {
            talkButton.setImageResource(R.drawable.duplex_voice_model_talking);
            horizontalTalkButton.setImageResource(R.drawable.big_duplex_voice_model_talking);
            talkAnimation.setViews(new ImageView[]{talkButton, horizontalTalkButton});
            talkAnimation.start();
        } else {
            talkButton.setImageResource(R.drawable.btn_talk_press);            //单向对讲按钮按下
            horizontalTalkButton.setImageResource(R.drawable.btn_full_screen_talk_press);
        }
    }

    @Override
    public void onRecordStarted() {
        recordButton.setBackgroundResource(R.drawable.play_video_btn_sel);
        horizontalRecordButton.setBackgroundResource(R.drawable.btn_full_screen_record_select);
        recordingTimeLayout.setVisibility(View.VISIBLE);
        recordChronometer.setBase(SystemClock.elapsedRealtime());      //用系统开机至今毫秒作为基准时间
        recordChronometer.start();
    }

    /**
     * Talking blocks auto-hide, so the 5000 ms hide is scheduled again here once talk ends.
     */
    @Override
    public void onTalkStopped() {
        talkingTimeLayout.setVisibility(View.GONE);
        if (!duplex) pressTalkText.setVisibility(View.VISIBLE);
        talkChronometer.stop();
        talkChronometer.setBase(SystemClock.elapsedRealtime());        //用系统开机至今毫秒作为基准时间
        talking = false;

        if (duplex) talkAnimation.stop();
        talkButton.setImageResource(R.drawable.btn_talk_normal);
        horizontalTalkButton.setImageResource(R.drawable.btn_full_screen_talk);

        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 5000);
    }

    @Override
    public void onTrackStarted() {
        soundButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.GONE);
        soundButton.setBackgroundResource(R.drawable.vertical_preview_sound_selector);

        horizontalMuteButton.setVisibility(View.GONE);
        horizontalSoundButton.setVisibility(View.VISIBLE);
        horizontalSoundButton.setBackgroundResource(R.drawable.play_full_sound_selector);
    }

    @Override
    public void onRecordStopped() {
        recordButton.setBackgroundResource(R.drawable.play_video_btn_dis);
        horizontalRecordButton.setBackgroundResource(R.drawable.btn_full_screen_record);
        recordingTimeLayout.setVisibility(View.GONE);
        recordChronometer.stop();
        recordChronometer.setBase(SystemClock.elapsedRealtime());        //用系统开机至今毫秒作为基准时间

        LogUtil.i("隐藏录音时间");
        this.showToast(R.string.DM_End_Record);
    }

    /**
     * Resets the talk and audio icons, switches the controls to the stopped state, shows any
     * pending error once, disables the lock buttons through message 9, and marks the current
     * device as not playing.
     */
    @Override
    public void onPreviewStopped() {
        LogUtil.i("changeChannel into stopVideo");

        onTrackStopped();
        onTalkStopped();
        if (audioTypeAnimation != null) {
            audioTypeAnimation.stop();
            otherIcon.setVisibility(View.GONE);
        }

        setControlsVisible(false);
        if (errorText != null && !errorText.equals("")) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(errorText);
            errorText = null;
        } else {
            statusText.setVisibility(View.GONE);
        }

        handler.sendEmptyMessage(9);
        playButton.setImageResource(R.drawable.vertical_preview_play_selector);

        hideFullKeyboard();
        BitmapFileUtil.releaseBackground(realPlayLayout);

        CurrentDevice.setCurrent(playNode.umid, DeviceManager.currentChannelDevice.getDeviceId(), channel, false);
    }

    /**
     * If the result has no lockNum extra, the current value is kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            lockNum = data.getIntExtra("lockNum", lockNum);
            LogUtil.i("onActivityResult: " + this.lockNum);
        }
    }

    /**
     * In landscape, back first returns to portrait instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fullscreen_btn:
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showControls();
                    handler.removeMessages(8);
                    handler.sendEmptyMessageDelayed(8, 5000);
                }
                break;
            // The centre and first go buttons send lock type 0 and the second sends lock type 1;
            // the _full variants do the same with the landscape keypad.
            case R.id.bt_go_1:
            case R.id.bt_go_3:
                verifyUnlock(showPwdButton, pwdText, pwdBuilder, 0);
                break;
            case R.id.bt_go_2:
                verifyUnlock(showPwdButton, pwdText, pwdBuilder, 1);
                break;
            case R.id.bt_go_1_full:
                verifyUnlock(showPwdFullButton, pwdFullText, pwdFullBuilder, 0);
                break;
            case R.id.bt_go_2_full:
                verifyUnlock(showPwdFullButton, pwdFullText, pwdFullBuilder, 1);
                break;
            case R.id.iv_back:
                // When this screen is the only one in the task, the main tab screen is started so
                // back does not leave the app.
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.iv_device_setting:
                // restartFlag makes onResume reload the preview after the settings screen closes.
                restartFlag = true;
                startActivityForResult(new Intent(this, ConfigActivity.class), 0);
                break;
            case R.id.ibt_switch_preview_mode:
                showPreviewModePopup(switchModeButton, previewMode);
                break;
            case R.id.imagebtn_screenshot:
                requestScreenshot();
                break;
            case R.id.imagebtn_video_recording:
                toggleRecord();
                break;
            case R.id.imagebtn_Stop:
                LogUtil.i("停止播放");
                stopPlayback();
                break;
            case R.id.imagebtn_Play:
                LogUtil.i("开始播放");
                startPlay();
                break;
            case R.id.imagebtn_sound:
                disableMute();
                break;
            case R.id.imagebtn_mute:
                enableMute();
                break;
            case R.id.imagebtn_channel1:
            case R.id.imagebtn_channel2:
                switchNextChannel();
                break;
            // Opens the portrait keypad with an empty code.
            case R.id.iv_unlock:        //单向对讲时开锁按钮
                pwdBuilder.delete(0, pwdBuilder.length());
                pwdText.setText(pwdBuilder);
                customKeyboard.slideToNext();
                break;
            // Closing the keypad clears the code and re-enables the eye button that
            // unlockWithPassword disables.
            case R.id.iv_scroll_to_right:        //密码输入界面退出按钮
                customKeyboard.slideToPrevious();
                pwdBuilder.delete(0, pwdBuilder.length());
                pwdText.setText("");
                showPwdButton.setClickable(true);
                break;

            case R.id.iv_show_pwd_full:            //全屏界面是否显示密码
                if (!showPwdFull) {
                    pwdFullText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdFullButton.setImageResource(R.drawable.btn_show_password_pre);
                    showPwdFull = true;
                } else {
                    pwdFullText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdFullButton.setImageResource(R.drawable.btn_show_password);
                    showPwdFull = false;
                }
                break;
            case R.id.iv_show_pwd:            //是否显示密码
                if (!showPwd) {
                    pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdButton.setImageResource(R.drawable.btn_show_password_pre);
                    showPwd = true;
                } else {
                    pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdButton.setImageResource(R.drawable.btn_show_password);
                    showPwd = false;
                }
                break;
            // Removes the last digit, so 123 becomes 12; long press on the same button clears the
            // whole code.
            case R.id.iv_clear_pwd:
                if (pwdBuilder.length() > 0) {
                    if (pwdBuilder.length() > 16) {
                        String str = pwdBuilder.substring(0, 15);
                        pwdBuilder = new StringBuilder(str);
                        pwdText.setText(str);
                    } else {
                        pwdBuilder.delete(pwdBuilder.length() - 1, pwdBuilder.length());
                        pwdText.setText(pwdBuilder);
                    }
                }

                break;
            case R.id.iv_clear_full:
                if (pwdFullBuilder.length() > 0) {
                    if (pwdFullBuilder.length() > 16) {
                        String str = pwdFullBuilder.substring(0, 15);
                        pwdFullBuilder = new StringBuilder(str);
                        pwdFullText.setText(str);
                    } else {
                        pwdFullBuilder.delete(pwdFullBuilder.length() - 1, pwdFullBuilder.length());
                        pwdFullText.setText(pwdFullBuilder);
                    }
                }

                break;
            // Each digit key sets the 16-character display filter, re-enables the eye button and
            // appends its digit; refreshPassword then caps the code at 16 and redraws it.
            case R.id.iv_key1:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(1);
                refreshPassword();
                break;
            case R.id.iv_key2:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(2);
                refreshPassword();
                break;
            case R.id.iv_key3:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(3);
                refreshPassword();
                break;
            case R.id.iv_key4:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(4);
                refreshPassword();
                break;
            case R.id.iv_key5:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(5);
                refreshPassword();
                break;
            case R.id.iv_key6:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(6);
                refreshPassword();
                break;
            case R.id.iv_key7:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(7);
                refreshPassword();
                break;
            case R.id.iv_key8:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(8);
                refreshPassword();
                break;
            case R.id.iv_key9:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(9);
                refreshPassword();
                break;
            case R.id.iv_key0:
                pwdText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                showPwdButton.setClickable(true);
                pwdBuilder.append(0);
                refreshPassword();
                break;

            case R.id.key1_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(1);
                refreshFullPassword();
                break;
            case R.id.key2_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(2);
                refreshFullPassword();
                break;
            case R.id.key3_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(3);
                refreshFullPassword();
                break;
            case R.id.key4_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(4);
                refreshFullPassword();
                break;
            case R.id.key5_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(5);
                refreshFullPassword();
                break;
            case R.id.key6_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(6);
                refreshFullPassword();
                break;
            case R.id.key7_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(7);
                refreshFullPassword();
                break;
            case R.id.key8_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(8);
                refreshFullPassword();
                break;
            case R.id.key9_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(9);
                refreshFullPassword();
                break;
            case R.id.key0_full:
                showPwdFullButton.setClickable(true);
                pwdFullText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(16)
                });
                pwdFullBuilder.append(0);
                refreshFullPassword();
                break;

            // Tapping the video toggles the landscape controls. When they come back while the
            // landscape keypad was open, it is shown again and auto-hide restarts.
            case R.id.lv_preview:
                if (controlsHidden) {
                    showControls();

                    if (fullUnlocking) {
                        fullKeyboardLayout.setVisibility(View.VISIBLE);
                        horizontalUnlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    }

                    handler.removeMessages(8);
                    handler.sendEmptyMessageDelayed(8, 5000);
                    controlsHidden = false;
                } else {
                    hideControls();
                }
                break;
            case R.id.horizontal_btn_switch_preview_mode:
                // An open landscape keypad is closed first by simulating a tap on its toggle
                // button.
                if (fullUnlocking) horizontalUnlockButton.performClick();
                showPreviewModePopup(horizontalSwitchModeButton, previewMode);
                break;
            case R.id.horizontal_iv_video_bg_when_stop:
                startPlay();
                break;
            case R.id.horizontal_play_btn:
                startPlay();
                break;
            case R.id.horizontal_stop_btn:
                stopPlayback();
                break;
            case R.id.horizontal_sound_btn:
                disableMute();
                break;
            case R.id.horizontal_mute_btn:
                enableMute();
                break;
            case R.id.horizontal_screenshot_btn:
                requestScreenshot();
                break;
            // Toggles the landscape keypad. Opening it clears the code and blocks auto-hide;
            // closing it schedules auto-hide again.
            case R.id.horizontal_unlock_btn:
                if (!fullUnlocking) {
                    fullKeyboardLayout.setVisibility(View.VISIBLE);
                    horizontalUnlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    fullUnlocking = true;
                    unlocking = true;
                    pwdFullBuilder.delete(0, pwdFullBuilder.length());
                    pwdFullText.setText(pwdFullBuilder);
                } else {
                    hideFullKeyboard();
                    fullUnlocking = false;
                    unlocking = false;
                    handler.removeMessages(8);
                    handler.sendEmptyMessageDelayed(8, 5000);
                }
                break;
            case R.id.horizontal_record_btn:
                toggleRecord();
                break;
            case R.id.btn_horizontal_back:
                showControls();
                onBackPressed();
                break;
            case R.id.horizontal_channel1_btn:
            case R.id.horizontal_channel2_btn:
                switchNextChannel();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    /**
     * Binds every view and listener, applies the current orientation, then handles any alarm
     * intent before loadData so the alarm's channel is saved before initPlayer reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersiveEnabled(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        keepScreenOn();

        setContentView(R.layout.activity_preview);
        talkAnimation = new FrameAnimationController(this);
        playbackHelper = new BooleanListener();
        playbackHelper.onChanged(false);

        otherIcon = findViewById(R.id.iv_other_icon);
        recordingTimeLayout = findViewById(R.id.recording_time_show);
        talkingTimeLayout = findViewById(R.id.talking_time_show);
        pressTalkText = findViewById(R.id.tv_press_talk);
        talkChronometer = findViewById(R.id.talk_chronometer);
        recordChronometer = findViewById(R.id.record_chronometer);
        fullKeyboardLayout = findViewById(R.id.keyboard_preview_full_screen);

        fullKey1Button = findViewById(R.id.key1_full);
        fullKey2Button = findViewById(R.id.key2_full);
        fullKey3Button = findViewById(R.id.key3_full);
        fullKey4Button = findViewById(R.id.key4_full);
        fullKey5Button = findViewById(R.id.key5_full);
        fullKey6Button = findViewById(R.id.key6_full);
        fullKey7Button = findViewById(R.id.key7_full);
        fullKey8Button = findViewById(R.id.key8_full);
        fullKey9Button = findViewById(R.id.key9_full);
        fullKey0Button = findViewById(R.id.key0_full);

        goButton1Full = findViewById(R.id.bt_go_1_full);
        goButton2Full = findViewById(R.id.bt_go_2_full);
        clearFullButton = findViewById(R.id.iv_clear_full);
        previewView = findViewById(R.id.lv_preview);
        previewView.setOnClickListener(this);
        this.player = PreviewController.getInstance();

        clearFullButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        pwdFullBuilder.delete(0, pwdFullBuilder.length());
                        pwdFullText.setText(pwdFullBuilder);
                        return false;
                    }
                }
        );

        fullKey1Button.setOnClickListener(this);
        fullKey2Button.setOnClickListener(this);
        fullKey3Button.setOnClickListener(this);
        fullKey4Button.setOnClickListener(this);
        fullKey5Button.setOnClickListener(this);
        fullKey6Button.setOnClickListener(this);
        fullKey7Button.setOnClickListener(this);
        fullKey8Button.setOnClickListener(this);
        fullKey9Button.setOnClickListener(this);
        fullKey0Button.setOnClickListener(this);

        goButton1Full.setOnClickListener(this);
        goButton2Full.setOnClickListener(this);
        clearFullButton.setOnClickListener(this);

        // Landscape keypad width is a third of the screen height and the code field 22 percent;
        // for a height of 1080 these are 360 and 237 pixels.
        ViewGroup.LayoutParams param = fullKeyboardLayout.getLayoutParams();
        int screenHeight = ScreenUtil.getScreenHeight(this);
        param.width = screenHeight / 3;
        fullKeyboardLayout.setLayoutParams(param);

        pwdFullText = findViewById(R.id.tv_show_pwd_full);
        ViewGroup.LayoutParams param2 = pwdFullText.getLayoutParams();
        param2.width = screenHeight * 22 / 100;
        pwdFullText.setLayoutParams(param2);

        horizontalLayout = findViewById(R.id.horizontal_operate_layout);
        horizontalBack = findViewById(R.id.btn_horizontal_back);
        horizontalToolbar = findViewById(R.id.horizontal_toolbar);
        horizontalStopButton = findViewById(R.id.horizontal_stop_btn);
        horizontalPlayButton = findViewById(R.id.horizontal_play_btn);
        horizontalSoundButton = findViewById(R.id.horizontal_sound_btn);
        horizontalMuteButton = findViewById(R.id.horizontal_mute_btn);
        horizontalScreenshotButton = findViewById(R.id.horizontal_screenshot_btn);
        horizontalChannel1Button = findViewById(R.id.horizontal_channel1_btn);
        horizontalChannel2Button = findViewById(R.id.horizontal_channel2_btn);
        horizontalSwitchModeButton = findViewById(R.id.horizontal_btn_switch_preview_mode);
        horizontalTalkButton = findViewById(R.id.horizontal_talk_btn);
        horizontalRecordButton = findViewById(R.id.horizontal_record_btn);
        horizontalUnlockButton = findViewById(R.id.horizontal_unlock_btn);
        horizontalPreviewBg = findViewById(R.id.horizontal_iv_video_bg_when_stop);
        horizontalPreviewBg.setOnClickListener(this);

        horizontalBack.setOnClickListener(this);
        horizontalStopButton.setOnClickListener(this);
        horizontalPlayButton.setOnClickListener(this);

        horizontalSoundButton.setOnClickListener(this);
        horizontalMuteButton.setOnClickListener(this);
        horizontalScreenshotButton.setOnClickListener(this);
        horizontalChannel1Button.setOnClickListener(this);
        horizontalChannel2Button.setOnClickListener(this);

        horizontalSwitchModeButton.setOnClickListener(this);
        horizontalTalkButton.setOnTouchListener(this);
        horizontalTalkButton.setOnTouchListener(this);
        horizontalRecordButton.setOnClickListener(this);
        horizontalUnlockButton.setOnClickListener(this);

        // Any touch on the landscape overlay hides the keypad. Returning false lets the touch
        // continue to the views below.
        horizontalLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fullKeyboardLayout.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        // The keypad consumes its own touches, so they do not reach the overlay listener that
        // would hide it.
        fullKeyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        customKeyboard = findViewById(R.id.custom_layout);
        //vertical
        rootLayout = findViewById(R.id.rl_layout);
        titleText = findViewById(R.id.tv_app_title_text);
        backButton = findViewById(R.id.iv_back);
        settingButton = findViewById(R.id.iv_device_setting);
        playButton = findViewById(R.id.imagebtn_Play);
        playButton.setVisibility(View.GONE);
        stopButton = findViewById(R.id.imagebtn_Stop);
        soundButton = findViewById(R.id.imagebtn_sound);
        muteButton = findViewById(R.id.imagebtn_mute);
        channel1Button = findViewById(R.id.imagebtn_channel1);
        channel2Button = findViewById(R.id.imagebtn_channel2);
        switchModeButton = findViewById(R.id.ibt_switch_preview_mode);
        channelDivider = findViewById(R.id.line_between_channel_and_fullscreen);
        screenshotButton = findViewById(R.id.imagebtn_screenshot);
        recordButton = findViewById(R.id.imagebtn_video_recording);
        talkButton = findViewById(R.id.realplay_talk_btn);
        fullscreenButton = findViewById(R.id.fullscreen_btn);
        unlockButton = findViewById(R.id.iv_unlock);        //解锁按钮点击后弹出输入框
        keyboardLayout = findViewById(R.id.keyboard_preview);
        talkButton.setOnTouchListener(this);
        // The portrait keypad consumes all touches that reach its container.
        keyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return true;
            }
        });

        realPlayLayout = findViewById(R.id.realPlay_layout);

        clearPwdButton = findViewById(R.id.iv_clear_pwd);        //密码输入框的回退按钮
        clearPwdButton.setOnClickListener(this);
        clearPwdButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        pwdBuilder.delete(0, pwdBuilder.length());
                        pwdText.setText(pwdBuilder);
                        return false;
                    }
                }

        );

        unlockInput1 = findViewById(R.id.et_unlock1);            //解锁输入框
        unlockInput2 = findViewById(R.id.et_unlock2);
        unlockInput3 = findViewById(R.id.et_unlock3);
        // Long press makes the field focusable by touch; onPause turns focus off again.
        unlockInput1.setOnLongClickListener(new View.OnLongClickListener() {        //长摁解锁输入框
            @Override
            public boolean onLongClick(View v) {
                unlockInput1.setFocusableInTouchMode(true);
                return false;
            }
        });
        unlockInput2.setOnLongClickListener(new View.OnLongClickListener() {        //长摁解锁输入框
            @Override
            public boolean onLongClick(View v) {
                unlockInput2.setFocusableInTouchMode(true);
                return false;
            }
        });
        unlockInput3.setOnLongClickListener(new View.OnLongClickListener() {        //长摁解锁输入框
            @Override
            public boolean onLongClick(View v) {
                unlockInput3.setFocusableInTouchMode(true);
                return false;
            }
        });

        showPwdButton = findViewById(R.id.iv_show_pwd);                    //查看密码的眼睛
        showPwdButton.setOnClickListener(this);

        showPwdFullButton = findViewById(R.id.iv_show_pwd_full);            //查看密码的眼睛
        showPwdFullButton.setOnClickListener(this);

        pwdText = findViewById(R.id.tv_show_pwd);                        //密码显示框

        key1Button = findViewById(R.id.iv_key1);                    //密码数字
        key2Button = findViewById(R.id.iv_key2);
        key3Button = findViewById(R.id.iv_key3);
        key4Button = findViewById(R.id.iv_key4);
        key5Button = findViewById(R.id.iv_key5);
        key6Button = findViewById(R.id.iv_key6);
        key7Button = findViewById(R.id.iv_key7);
        key8Button = findViewById(R.id.iv_key8);
        key9Button = findViewById(R.id.iv_key9);
        key0Button = findViewById(R.id.iv_key0);

        scrollRightButton = findViewById(R.id.iv_scroll_to_right);
        scrollRightButton.setOnClickListener(this);
        goButton3 = findViewById(R.id.bt_go_3);
        goButton1 = findViewById(R.id.bt_go_1);
        goButton2 = findViewById(R.id.bt_go_2);
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        channel1Button.setOnClickListener(this);
        channel2Button.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        key4Button.setOnClickListener(this);
        key5Button.setOnClickListener(this);
        key6Button.setOnClickListener(this);
        key7Button.setOnClickListener(this);
        key8Button.setOnClickListener(this);
        key9Button.setOnClickListener(this);
        key0Button.setOnClickListener(this);
        goButton3.setOnClickListener(this);
        goButton1.setOnClickListener(this);
        goButton2.setOnClickListener(this);

        // Needs rootLayout, realPlayLayout, previewView and the channel buttons bound above;
        // message 1 sent from here runs after onCreate returns.
        applyOrientation(getResources().getConfiguration());
        speedText = findViewById(R.id.tvSpeed);
        statusText = findViewById(R.id.tv_statue);
        BitmapFileUtil.prepareBackground(realPlayLayout, getApplicationContext());

        handleAlarmIntent(getIntent());

        // Read before loadData so the preview timeout uses the stored seconds.
        previewTime = AppPreferences.getInstance().getPreviewTime();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("onDestroy()");
        // A timeout or auto-hide still queued must not reach the shared player after this screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("-------------onKeyDown");
        // In portrait at the root of the task, back opens the main tab screen instead of closing
        // the app.
        if (keyCode == KeyEvent.KEYCODE_BACK && 2 == orientationMode) {
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest alarm or device launch.
        setIntent(intent);
        keepScreenOn();

        handleAlarmIntent(intent);
        // Forces the onResume that follows to reload, unless the load filter drops it as a repeat.
        restartFlag = true;
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i("onPause");

        // A second onPause within the filter's window is skipped.
        if (pauseFilter.filter()) {
            LogUtil.i("filter");
            return;
        }

        if (talkingPermissionBusy) return;            // 正在请求权限时不停止预览
        clearScreenFlags();

        // Only decided when no screen set it beforehand: true when the preview request status
        // equals 10, which lets the next resume reload.
        if (restartFlag == null) {
            restartFlag = PlayerStatus.getPreviewRequest() == 10;
        }
        stopPlayback();
        // Takes focus away from the unlock fields that long press made focusable.
        unlockInput1.setFocusable(false);
        unlockInput2.setFocusable(false);
        unlockInput3.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume");
        if (resumeFilter.filter()) {
            LogUtil.i("filter");
            return;
        }

        // On a locked screen the preview does not start by itself and the settings button is
        // hidden; pauseFilter is also called here.
        if (CacheKeyUtil.isScreenLocked()) {
            settingButton.setVisibility(View.GONE);
            pauseFilter.filter();
            LogUtil.i("锁屏情况下不允许自动预览");
            return;
        }

        settingButton.setVisibility(View.VISIBLE);

        // A false restartFlag skips this one reload and is then reset to null.
        if (restartFlag != null && !restartFlag) {
            restartFlag = null;
            return;
        }

        restartFlag = null;
        loadData();
    }

    /**
     * Returns true for every view, so the talk buttons get the whole down, move and up sequence.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.horizontal_talk_btn:
            case R.id.realplay_talk_btn:
                LogUtil.i("打开对讲");
                handleTalk(event);
                break;
        }
        return true;
    }

    @Override
    public void onFrameRate(int kb) {
        // The reported value is divided by 8 with integer division, so 800 shows 100KB/s and 7
        // shows 0KB/s.
        speedText.setText((kb / 8) + "KB/s");
    }

    @Override
    public void onAudioTypeChanged(int type) {
        // The animation is created on first use and bound to the audio-type icon; onPreviewStopped
        // stops it and hides the icon.
        if (audioTypeAnimation == null) {
            audioTypeAnimation = new FrameAnimationController(this);
            audioTypeAnimation.setViews(new ImageView[]{otherIcon});
        }

        otherIcon.setVisibility(View.VISIBLE);
        audioTypeAnimation.start();
    }

    /**
     * The preset-password check comes first. If it fails, playback stops before the timeout, audio
     * and settings query are started.
     */
    @Override
    public void onPlayReady() {
        LogUtil.i("预览成功");
        statusText.setVisibility(View.GONE);
        BitmapFileUtil.releaseBackground(realPlayLayout);
        boolean isChecked = checkDefaultPassword();
        if (!isChecked) {
            stopPlayback();
            return;
        }

        scheduleTimeout();
        enableMute();
        querySettings();
    }

    @Override
    public void onP2pData(int functionCode) {
        // Code 0 and code 1 stop with an error, code 2 moves to the next enabled channel, and any
        // other code is ignored.
        switch (functionCode) {
            case 0:
                showErrorAndStop(getString(R.string.DM_Device_Stop_Connection));
                break;
            case 1:
                showErrorAndStop(getString(R.string.DM_Switch_Channel_fail));
                break;
            case 2:
                switchNextChannel();
                break;
        }
    }

    /**
     * Base for every permission request made here: building one sets talkingPermissionBusy, and
     * each of the three outcomes clears it. Subclasses call super first, so the flag is cleared
     * before their action runs.
     */
    class PermissionRequest extends QvPermissionUtils.SimpleRequestPermission {
        PermissionRequest(Context context) {
            super(context);
            talkingPermissionBusy = true;
        }

        @Override
        public void onRequestPermissionSuccess() {
            talkingPermissionBusy = false;
        }

        @Override
        public void onRequestPermissionFailure(List<String> permissions) {
            super.onRequestPermissionFailure(permissions);
            talkingPermissionBusy = false;
        }

        @Override
        public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
            super.onRequestPermissionFailureWithNeverAskAgain(permissions);
            talkingPermissionBusy = false;
        }
    }

    /**
     * Shows the mute buttons in place of the sound buttons in both orientations.
     */
    @Override
    public void onTrackStopped() {
        soundButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.VISIBLE);
        muteButton.setBackgroundResource(R.drawable.vertical_preview_mute_selector);

        horizontalSoundButton.setVisibility(View.GONE);
        horizontalMuteButton.setVisibility(View.VISIBLE);
        horizontalMuteButton.setBackgroundResource(R.drawable.play_full_mute_selector);
    }

    @Override
    public void restoreState(Bundle saveInfo) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    /**
     * Created without an explicit looper, so it uses the looper of the thread building the
     * activity; all numbered messages are handled on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:// 刷新通道按钮和标题
                    // Single-channel devices hide all channel buttons and the divider; otherwise
                    // message 13 redraws the channel icon. The title is refreshed in both cases.
                    boolean support = channelInfo.getTotalDeviceChannels() > 1;
                    if (!support) {
                        LogUtil.i("DBChannel = 1");
                        horizontalChannel1Button.setVisibility(View.GONE);
                        horizontalChannel2Button.setVisibility(View.GONE);
                        channel1Button.setVisibility(View.GONE);
                        channel2Button.setVisibility(View.GONE);
                        channelDivider.setVisibility(View.GONE);
                    } else {
                        horizontalChannel1Button.setVisibility(View.VISIBLE);
                        horizontalChannel2Button.setVisibility(View.GONE);
                        channel1Button.setVisibility(View.VISIBLE);
                        channel2Button.setVisibility(View.GONE);
                        channelDivider.setVisibility(View.VISIBLE);

                        handler.sendEmptyMessage(13);
                    }
                    titleText.setText("" + DeviceManager.currentDevice.getDevicename());

                    break;
                case 8:// 自动隐藏控制栏
                    // Auto-hide is skipped while the landscape keypad is open or talk is active;
                    // those paths schedule it again when they end.
                    if (!unlocking && !talking) {
                        hideControls();
                        hideFullKeyboard();
                        dismissPopup();
                    }
                    break;
                case 9:// 禁用开锁按钮
                    goButton1.setClickable(false);
                    goButton2.setClickable(false);
                    goButton3.setClickable(false);
                    goButton1Full.setClickable(false);
                    goButton2Full.setClickable(false);
                    break;
                case 10:
                    // Message 10 removes a queued talk failure toast, message 14.
                    removeMessages(14);
                    break;
                case 11:// 启用开锁按钮
                    goButton1.setClickable(true);
                    goButton2.setClickable(true);
                    goButton3.setClickable(true);
                    goButton1Full.setClickable(true);
                    goButton2Full.setClickable(true);
                    break;
                case 13:
                    showChannelIcon();
                    break;
                case 14:
                    showShortToastRes(R.string.DM_Open_the_intercom_failure);
                    break;
                case 15:
                    setPreviewMode(0);
                    showShortToastRes(R.string.DM_Preview_Get_Failed);
                    break;
                case 16:
                    setPreviewMode((Integer) message.obj);
                    break;
                case 17:
                    showToast(R.string.DM_EditPwd_Fail);
                    break;
                case 18:
                    setPreviewMode((Integer) message.obj);
                    break;
                case 19:// 预览超时
                    // The timeout text ends with the configured seconds, for example (90s).
                    showErrorAndStop(getString(R.string.DM_Preview_Timeout) + "(" + previewTime + "s)");
                    break;
                case 22:
                    pwdText.setText(R.string.LV_Lock_Success);
                    pwdFullText.setText(R.string.LV_Lock_Success);
                    break;
                case 23:
                    pwdText.setText(R.string.LV_Lock_Fail);
                    pwdFullText.setText(R.string.LV_Lock_Fail);
                    break;
            }
        }
    };
}
