/*
 * Plays one recorded video from a remote device through PlayerCore, with a seek bar, pause and
 * resume, mute, snapshot and a layout that changes with screen orientation. restoreState reads the
 * file and device from the launching intent, and startPlayback needs both. initData starts a
 * polling thread, then startPlayback, which builds a PlayerCore, starts it and posts the total
 * length in seconds. All view updates go through PlayHandler by message code: 0 sizes the seek
 * bar, 1 moves it, 3 and 4 show playing or paused, 5 and 6 set the sound icon. The PlaybackState
 * flags are shared by the UI thread and the polling thread, and a stopped player is released and
 * only rebuilt on resume.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.Device;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.ScreenUtil;
import com.tantos.easyvdp.R;

import java.lang.ref.WeakReference;

import util.TimeFormat;

public class PlayVideoRemoteActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    private Intent intent;
    /**
     * Recording to play, from the "file" extra; its start and end day, hour, minute and second
     * fields give the duration.
     */
    TVideoFile file;
    /**
     * Supplies the connection parameters passed to the player and the device name shown as the
     * title.
     */
    private Device device;

    @BindView(R.id.rl_play) RelativeLayout rlPlay;
    @BindView(R.id.iv_play) ImageView ivPlay;
    /**
     * Each startPlayback assigns a new instance and stopPlayback stops and releases it; once the
     * stopped flag is set, resumePlayback builds a fresh one instead of resuming this one.
     */
    private PlayerCore player;

    @BindView(R.id.tv_indicator) TextView tvIndicator;
    @BindView(R.id.iv_back) ImageView ivBack;

    @BindView(R.id.rl_title) RelativeLayout rlTitle;
    @BindView(R.id.iv_menu_capture) ImageView ivMenuCapture;
    @BindView(R.id.iv_menu_pause) ImageView ivMenuPause;
    @BindView(R.id.iv_menu_voice) ImageView ivMenuVoice;

    @BindView(R.id.ll_bottom) LinearLayout llBottom;
    @BindView(R.id.tv_status_in_title) TextView tvStatusInTitle;
    @BindView(R.id.sb_play_controller_in_title) SeekBar sbPlayControllerInTitle;
    @BindView(R.id.tv_total_in_title) TextView tvTotalInTitle;
    @BindView(R.id.ll_seekbar_in_title) LinearLayout llSeekbarInTitle;
    @BindView(R.id.iv_video_bg) ImageView ivVideoBg;

    /**
     * One shared set of flags, read by the polling thread and changed on the UI thread.
     */
    private PlaybackState playbackState = new PlaybackState();
    /**拖动后的进度*/
    private int seekProgress;
    /**回放总时长*/
    int duration;
    /**当前进度*/
    int currentTime;
    /**竖屏时播放窗口的高度*/
    int playerHeight;

    private String title;

    /**
     * running ends the polling loop, playing gates both polling and resume on seek release, and
     * stopped tells resumePlayback to rebuild the player rather than resume it.
     */
    static class PlaybackState {
        /**
         * Cleared only in onDestroy, and the polling thread notices it within one sleep of up to a
         * second.
         */
        public boolean running = true;
        /**true时触摸切换菜单显示（横屏）*/
        public boolean controlsAutoHide = false;
        /**
         * Flipped only by toggleControls, which sets the title bar, bottom bar and seek bar row
         * from it together.
         */
        public boolean controlsVisible = true;
        /**
         * Set by every progress change, including setProgress calls from polling updates, and
         * cleared only after a seek is sent.
         */
        public boolean seeking = false;
        private boolean playing = false;
        private boolean audioOn = true;
        private boolean stopped = false;
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive, and
     * messages that arrive after it is collected are dropped. It is built with the no-argument
     * constructor while the activity is constructed, so it uses that thread's looper and its view
     * updates run there.
     */
    private static class PlayHandler extends Handler {
        private final WeakReference<PlayVideoRemoteActivity> activityRef;
        private PlayHandler(PlayVideoRemoteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayVideoRemoteActivity activity = activityRef.get();
            if(activity != null) {
                switch (msg.what) {
                    case 0://初始化状态栏总时间和SeekBar
                        // startPlayback puts the duration in arg2 with arg1 as 0.
                        int total = msg.arg2;
                        activity.sbPlayControllerInTitle.setMax(total);
                        activity.tvTotalInTitle.setText(TimeFormat.formatSeconds(total));
                        break;
                    case 1://更新播放进度
                        int curPositionTime = msg.arg1;
                        activity.tvStatusInTitle.setText(TimeFormat.formatSeconds(curPositionTime));
                        activity.sbPlayControllerInTitle.setProgress(curPositionTime);
                        // Checks the currentTime field written by the polling thread, not
                        // msg.arg1. When the polled second equals the computed duration, such as
                        // 90 of 90, the player is stopped and released.
                        if(activity.currentTime == activity.duration){
                            activity.stopPlayback();
                        }
                        break;
                    case 3://播放
                        activity.ivVideoBg.setVisibility(View.GONE);
                        activity.ivMenuPause.setImageResource(R.drawable.vertical_preview_stop_selector);
                        break;
                    case 4://暂停或停止
                        activity.ivVideoBg.setVisibility(View.VISIBLE);
                        activity.ivMenuPause.setImageResource(R.drawable.vertical_preview_play_selector);
                        break;
                    case 5://开启声音
                        activity.ivMenuVoice.setImageResource(R.drawable.vertical_preview_sound_selector);
                        break;
                    case 6://静音
                        activity.ivMenuVoice.setImageResource(R.drawable.vertical_preview_mute_selector);
                        break;
                }
            }
        }
    }

    PlayHandler handler = new PlayHandler(this);

    /**
     * Polls the player position once a second while playing and posts it as message 1 with the
     * seconds in arg1. It only writes currentTime and never touches views itself.
     */
    Thread progressThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (playbackState.running) {
                if (player != null && playbackState.playing) {
                    currentTime = player.GetCurrentPlayTime_Int();
                    // Integer division by 1000 puts the player's value in the same seconds as
                    // duration and the seek bar maximum, so 65400 becomes 65.
                    currentTime = currentTime / 1000;
                    LogUtil.i("curPositionTime: " + currentTime);
                    handler.sendMessage(handler.obtainMessage(1, currentTime, 0));
                }
                // The sleep runs even while paused, so the loop rechecks running and playing once
                // a second. An interrupt is only logged and the loop goes on.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * 设置触摸和进度条监听
     */
    @Override
    public void initViews() {
        // Touches on the player area toggle the controls only while controlsAutoHide is set, which
        // happens in landscape.
        rlPlay.setOnTouchListener(this);
        sbPlayControllerInTitle.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * 设置当前屏幕模式
     * @param orientation 竖屏或横屏
     */
    public void applyOrientation(int orientation) {
        LogUtil.i("屏幕方向：" + orientation);
        RelativeLayout.LayoutParams rlp;
            // Fresh MATCH_PARENT parameters each time; landscape uses them as they are and
            // portrait narrows them.
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE://横
                    LogUtil.i("ORIENTATION_LANDSCAPE横向");
                    // Keeps the portrait height before ivPlay is stretched, so the portrait branch
                    // can restore it.
                    playerHeight = ivPlay.getHeight();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    playbackState.controlsAutoHide = true;
                    ivPlay.setLayoutParams(rlp);
                    ivPlay.setScaleType(ImageView.ScaleType.FIT_XY);
                    // After 2000 ms the controls are hidden, but only if they are still shown and
                    // the screen is still landscape. This stops a late run from hiding bars the
                    // user has already toggled, or hiding them after a rotation back to portrait.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playbackState.controlsVisible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                toggleControls();
                            }
                        }
                    }, 2000);
                    break;
                case Configuration.ORIENTATION_PORTRAIT://竖
                    LogUtil.i("ORIENTATION_PORTRAIT纵向");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    playbackState.controlsAutoHide = false;
                    // Portrait always shows the title and bottom bars and the seek bar row, so
                    // controls hidden in landscape are toggled back on.
                    if(!playbackState.controlsVisible){
                        toggleControls();
                    }
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // playerHeight is the portrait height kept when the screen turned landscape; a
                    // screen opened in landscape has none and keeps the full height.
                    if (playerHeight > 0) {
                        rlp.height = playerHeight;
                    }
                    // The player is as wide as the screen and centred in its parent.
                    rlp.width = ScreenUtil.getScreenWidth(this);
                    ivPlay.setLayoutParams(rlp);
                    ivPlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
            }
    }

    /**记录拖动的进度值*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also fires for the polling thread's setProgress, so seekProgress follows the
        // playback position and seeking stays true between drags.
        seekProgress = progress;
        playbackState.seeking = true;
    }

    /**
     * 拖动进度条暂停播放
     * @param seekBar 进度条
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.i("开始拖动进度条");
        // Pauses the player without clearing playing, so onStopTrackingTouch can tell whether to
        // resume it.
        player.Pause();
    }

    /**
     * 停止拖动进度条开始播放
     * @param seekBar 进度条
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.i("停止拖动进度条");
        // Only a playing player resumes; a paused one stays paused and a stopped one is released.
        if (playbackState.playing) {
            player.Resume();
        }
        // For example, at currentTime 40, letting go at 25 seeks backward and at 60 seeks forward.
        // At exactly 40 no seek is sent and seeking stays set.
        if(playbackState.seeking) {
            if(seekProgress < currentTime){
                seekBackward(seekProgress);
            } else if(seekProgress > currentTime){
                seekForward(seekProgress);
            }
        }
    }

    /**向后seek*/
    public void seekBackward(int seek) {
        // Negative targets clamp to 0, and the second SeekFilePos argument is 0 here and 1 in
        // seekForward.
        int pos = seek < 0 ? 0 : seek;
        player.SeekFilePos(pos, 0);
        LogUtil.i("seek=" + seek);
        // Both seek fields are reset, so the next release sends a seek only after a new change.
        playbackState.seeking = false;
        seekProgress = 0;
    }

    /**向前seek*/
    public void seekForward(int seek) {
        // Targets past the duration clamp to it, so 120 with a duration of 90 seeks to 90.
        int pos = seek <= this.duration ? seek : this.duration;
        LogUtil.i("seek=" + seek);
        player.SeekFilePos(pos, 1);
        playbackState.seeking = false;
        seekProgress = 0;
    }

    @OnClick({R.id.iv_back, R.id.iv_menu_capture, R.id.iv_menu_pause, R.id.iv_menu_voice, R.id.iv_video_bg})
    public void onClick(View v) {
        // The video background is shown only while paused or stopped, and tapping it acts as play.
        switch (v.getId()) {
            case R.id.iv_video_bg:
                resumePlayback();
                break;
            case R.id.iv_menu_capture://截图
                snapPicture();
                break;
            case R.id.iv_menu_pause:
                // The pause button picks its action from the playing flag, matching the icon set
                // by messages 3 and 4.
                if(playbackState.playing) {
                    pausePlayback();
                }else {
                    resumePlayback();
                }
                break;
            case R.id.iv_menu_voice:
                this.toggleAudio();
                break;
                case R.id.iv_back:
                    finish();
                    break;
        }
    }


    /**
     * 关闭和开启音频的操作
     */
    private void toggleAudio() {
        // The audio flag starts true and startPlayback closes the audio only when it is false, so
        // flag, icon and player agree.
        if(playbackState.audioOn) {
            playbackState.audioOn = false;
            handler.sendEmptyMessage(6);
            player.CloseAudio();
        } else {
            playbackState.audioOn = true;
            handler.sendEmptyMessage(5);
            player.OpenAudio();
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Clearing playing first stops the polling thread from reading the position of a paused
        // player.
        playbackState.playing = false;
        player.Pause();
        handler.sendEmptyMessage(4);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Each call builds a new PlayerCore, so the album path, video path and saved audio flag
        // are applied again to the new instance.
        playbackState.stopped = false;
        playbackState.playing = true;
        player = new PlayerCore(this);
        player.SetAlbumPath(BellApplication.getImagePath());
        player.SetVideoPath(BellApplication.getVideoPath());
        player.SetPlayModel(0);
        if (!playbackState.audioOn) {
            player.CloseAudio();
        }
        LogUtil.i("connecParams: " + device.getPlaynode().connecParams);
        player.InitParam(device.getPlaynode().connecParams, 1, ivPlay);
        player.Play(file);
        // The duration comes from the file's time fields, not from the player, and is sent as arg2
        // of message 0 to size the seek bar.
        duration = computeDuration(file);
        handler.sendMessage(handler.obtainMessage(0, 0, duration));
        handler.sendEmptyMessage(3);
    }

    /**
     * 恢复播放
     */
    private void resumePlayback(){
        playbackState.playing = true;
        // After stopPlayback has released the player, resuming means building a new one through
        // startPlayback.
        if(playbackState.stopped){
            startPlayback();
            return;
        }
        player.Resume();
        handler.sendEmptyMessage(3);
    }

    /**
     * 设置截图
     */
    private void snapPicture(){
        // Only requests a snapshot on the current player, the instance that received the album
        // path in startPlayback.
        player.SetSnapPicture(true);
    }

    /**
     * 销毁播放对象
     */
    private void stopPlayback() {
        // Marks stopped before releasing, so the next resume goes through startPlayback and sends
        // message 4 to show the paused look.
        playbackState.stopped = true;
        playbackState.playing = false;
        player.Stop();
        player.Realse();
        handler.sendEmptyMessage(4);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // ACTION_CANCEL toggles as well, and returning false leaves the view's own touch handling
        // to run.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            if(playbackState.controlsAutoHide) {
                toggleControls();
            }
        }
        return false;
    }

    /**
     * 隐藏或显示菜单
     */
    public void toggleControls() {
        // All three control rows follow the one flag, so they are always shown or hidden together.
        playbackState.controlsVisible = !playbackState.controlsVisible;
        rlTitle.setVisibility(playbackState.controlsVisible ? View.VISIBLE : View.GONE);
        llBottom.setVisibility(playbackState.controlsVisible ? View.VISIBLE : View.GONE);
        llSeekbarInTitle.setVisibility(playbackState.controlsVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        // The polling thread can be started only once. Calling initData again would throw
        // IllegalThreadStateException.
        progressThread.start();
        // The thread starts before any player exists, and its null check on player covers that
        // gap.
        startPlayback();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Keeps the screen on during playback; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        intent = getIntent();
        if(intent != null) {
            // Both objects come from Serializable extras. device is used right away for the title
            // and later by startPlayback.
            file = (TVideoFile) intent.getSerializableExtra("file");
            device = (Device) intent.getSerializableExtra("device");
            title = device.getDevicename();
            tvIndicator.setText(title);
        }else {
            // Without a launching intent there is nothing to play, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.i("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Ends the polling loop within one sleep, then stops and releases the player.
        playbackState.running = false;
        stopPlayback();
    }

    /**
     * 计算一条录像视频的时长
     * @param video 录像文件
     * @return 视频时长（秒）
     */
    public int computeDuration(TVideoFile video) {
        // Adds the signed difference of each field in seconds, so negative minute or second parts
        // are absorbed by larger ones. Start 10:58:30 and end 11:00:15 on the same day give 3600 -
        // 3480 - 15 = 105 seconds. Only the day, hour, minute and second fields count.
        return (video.eday - video.sday) * 24 * 3600 + (video.ehour - video.shour) * 3600 + (video.eminute - video.sminute) * 60 + (video.esecond - video.ssecond);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remote_video_play;
    }
}
