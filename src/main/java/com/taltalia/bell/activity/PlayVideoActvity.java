/*
 * Plays one video file, named by the "path" intent extra, through a PlayerCore that renders into
 * ivPlay, with pause/resume, mute and drag-to-seek controls. A background thread polls the player
 * once a second while playing and posts message 1 to PlayHandler. PlayHandler updates the time
 * label and seek bar on the main thread, and stops and closes the screen when the current second
 * reaches the total. All flags live in one PlayState; startPlay creates a fresh PlayerCore,
 * stopPlay stops and releases it, and resumePlay after a stop builds a new one. Orientation
 * switches between a full-screen stretched landscape view, whose controls hide after two seconds,
 * and a centred portrait view sized by the "height" extra.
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
import com.Player.Source.TMp4FileInfo;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.ScreenUtil;
import com.tantos.easyvdp.R;

import java.lang.ref.WeakReference;

import util.TimeFormat;

public class PlayVideoActvity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,View.OnTouchListener{
	
	
	@BindView(R.id.iv_play)
	ImageView ivPlay;
	@BindView(R.id.rl_play)
	RelativeLayout rlPlay;

	@BindView(R.id.iv_back)
	ImageView ivBack;

	@BindView(R.id.rl_title)
	RelativeLayout rlTitle;
	
	@BindView(R.id.iv_menu_pause) //暂停按钮
	ImageView ivMenuPause;
	
	@BindView(R.id.iv_menu_voice)
	ImageView ivMenuVoice;

	@BindView(R.id.ll_bottom)
	LinearLayout llBottom;
	
	
	@BindView(R.id.tv_status_in_title)
	TextView tvStatusInTitle;
	
	@BindView(R.id.sb_play_controller_in_title)
	SeekBar sbPlayControllerInTitle;
	
	@BindView(R.id.tv_total_in_title)
	TextView tvTotalInTitle;
	
	@BindView(R.id.ll_seekbar_in_title)
	LinearLayout llSeekbarInTitle;	
	
	@BindView(R.id.iv_video_bg)
	ImageView ivVideoBg;




	@BindView(R.id.rl)
	RelativeLayout rl;

	@BindView(R.id.tv_indicator)
	TextView tvIndicator;


	private TMp4FileInfo fileInfo;
    private PlayerCore player;
    private Intent intent;

    private String path;
    /**
     * Seek bar position in seconds picked by a user drag; each seek resets it to 0.
     */
    private int seekPos;
    private String videoNum;

	
	/**
	 * Shared between the UI thread and progressThread: UI callbacks write the flags and the
	 * polling loop reads them.
	 */
	private PlayState state = new PlayState();
	/**
	 * Duration in whole seconds from the file info, left at 0 when no info is returned; it is the
	 * seek bar max and the upper clamp for forward seeks.
	 */
	int totalSeconds;
	/**
	 * Last polled position in whole seconds, written by progressThread and compared with the drag
	 * target and with totalSeconds.
	 */
	int currentSecond;
	/**
	 * Portrait height of the video view in pixels, from the "height" extra, 0 when absent.
	 */
	int videoHeight;
	
	PlayHandler handler  = new PlayHandler(this);
	/**
	 * Loops until onDestroy clears state.running. The player's millisecond time is divided down,
	 * so 65400 becomes 65, and is sent as arg1 of message 1. It still sleeps a second per pass
	 * while paused; pausing only stops the messages.
	 */
	Thread progressThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			while (state.running) {
				if (player!=null) {

					if (state.playing) {
						currentSecond = player.GetCurrentPlayTime_Int();
						currentSecond=currentSecond/1000;
						handler.sendMessage(handler.obtainMessage(1, currentSecond,0));
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});


	/**
	 * Flips the audio flag and posts message 6 (mute icon) or 5 (sound icon) before telling the
	 * player. The flag also outlives restarts, because startPlay closes audio on a new player when
	 * it is off.
	 */
	private void toggleAudio() {
		if (state.audioOn) {
			state.audioOn = false;
			handler.sendEmptyMessage(6);
			player.CloseAudio();
		} else {
			state.audioOn = true;
			handler.sendEmptyMessage(5);
			player.OpenAudio();
		}
	}


	/**
	 * Message 4 shows the background overlay and swaps the pause button to the play icon.
	 */
	private void pausePlay() {
		state.playing = false;
		player.Pause();
		handler.sendEmptyMessage(4);
	}

	/**
	 * Builds a new PlayerCore on ivPlay for the current path, so path must be set first. This is
	 * also the restart route after stopPlay has released the previous player.
	 */
	private void startPlay(){
		state.stopped = false;
		player = new PlayerCore(this,100);
		String albumPath = BellApplication.getImagePath();
		LogUtil.i("path: " + path);
		player.SetAlbumPath(albumPath);
		player.InitParam(path, 0, ivPlay);
		if (!state.audioOn) {
			player.CloseAudio();
		}
		player.Play();

		// Duration comes from the file's MP4 info in milliseconds; 90500 ms gives 90 s, since
		// integer division drops the remainder.
		fileInfo = player.GetMp4FileInfo(path);
		if (fileInfo!=null) {
			totalSeconds = fileInfo.totaltime;
			///播放的总毫秒值
			totalSeconds = totalSeconds/1000;
			
		}
		state.playing = true;
		// Message 0 carries the total in arg2 to set the seek bar max and the total label; message
		// 3 hides the overlay and shows the pause icon.
		handler.sendMessage(handler.obtainMessage(0,0, totalSeconds ));
		handler.sendEmptyMessage(3);

	}

	/**
	 * After stopPlay the old player is released, so resuming goes through startPlay instead of
	 * Resume.
	 */
	private void resumePlay() {
		state.playing = true;
		if (state.stopped) {
			startPlay();
		} else {
			player.Resume();
			handler.sendEmptyMessage(3);
		}
		
	}
	
	

	/**
	 * Sets stopped before releasing, so onDestroy skips a second stop and resumePlay rebuilds the
	 * player.
	 */
	private void stopPlay() {
		state.stopped = true;
		state.playing = false;
		player.Stop();
		player.Realse();
		handler.sendEmptyMessage(4);

	}

	@Override
	public void initData() {
		// The polling thread starts before the player exists; it checks player for null on every
		// pass.
		progressThread.start();
		startPlay();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_video_play;
	}

	@Override public void initViews() {
		rlPlay.setOnTouchListener(this);
		sbPlayControllerInTitle.setOnSeekBarChangeListener(this);
	}
	/**
	 * Negative targets clamp to 0, then the pending seek is cleared. SeekFilePos gets 0 here and 1
	 * in seekForward as its second argument.
	 */
	public void seekBackward(int seek){  //向后退
		int pos = seek < 0 ? 0 : seek;
		player.SeekFilePos(pos, 0);
		LogUtil.i("seek="+seek);
		state.seeking = false;
		seekPos = 0;
	}
	/**
	 * Targets past the duration clamp to totalSeconds: 130 with a 120 s file seeks to 120.
	 */
	public void seekForward(int seek) { //向前进
		int pos = seek > totalSeconds ? totalSeconds : seek;
		LogUtil.i("seek="+seek);
		player.SeekFilePos(pos, 1);
		state.seeking = false;
		seekPos = 0;
	}


	@Override
	public void restoreState(Bundle savedInstanceState) {
		// Reads the path, num and height extras. A missing intent or path finishes the activity;
		// otherwise the num text fills the indicator.
		setImmersiveEnabled(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //背光修改机制
		intent = getIntent();
		if (intent!=null) {
			path = intent.getStringExtra("path");
			videoNum= intent.getStringExtra("num");
			videoHeight = intent.getIntExtra("height", 0);
			if (path==null) {
				finish();
			}else {
				tvIndicator.setText(videoNum);
			}
			
		}else {
			finish();
		}
	
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The player is stopped and released after the superclass handles back.
		stopPlay();
		
	}

	@OnClick({R.id.iv_back,R.id.iv_menu_voice,R.id.iv_video_bg,R.id.iv_menu_pause})
	public void onClick(View view) {
		// The background overlay only resumes, the pause button toggles on state.playing, and back
		// stops the player before finishing.
		switch (view.getId()) {
			case R.id.iv_menu_pause://播放或暂停
				if (state.playing) {
					pausePlay();
				} else {
					resumePlay();
				}
				break;

			case R.id.iv_video_bg://继续播放
				resumePlay();
				break;
			
			case R.id.iv_menu_voice://切换声音
			      toggleAudio();
				break;
				
			case R.id.iv_back:
				stopPlay();
				finish();
				break;

			default:
				break;
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.i("onConfigurationChanged");
		applyOrientation(newConfig.orientation);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //背光修改机制
		state.running = false;
		// Skips stopPlay when back, the back button or the end of the video already released the
		// player.
		if (!state.stopped) {
			stopPlay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// Only user drags record a target; progress set by message 1 arrives with fromUser false
		// and is ignored.
		if (fromUser) {
			seekPos = progress;
			state.seeking = true;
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
		// Applies the current orientation on each resume, so the layout matches it without waiting
		// for a configuration change.
		applyOrientation(getResources().getConfiguration().orientation);
	

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.i("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		LogUtil.i("开始拖动进度条");
		// Pauses the player during the drag without clearing state.playing, so the drag's end can
		// tell whether to resume.
		player.Pause();
	}

	/**
	 * Seeks only when the drag moved away from the current second; an equal position does nothing,
	 * and the pending seek is then left set. Only a playing player resumes after the drag.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
       LogUtil.i("停止拖动进度条");
		if (state.playing) {
			player.Resume();
		}
		if (state.seeking) {
			// A drag to 40 while at 55 seeks backward to 40; a drag to 70 seeks forward.
			if (seekPos<currentSecond) {
				seekBackward(seekPos);
			}else if (seekPos>currentSecond) {
				seekForward(seekPos);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action  = event.getAction();
		// Touches on the video area toggle the controls only in landscape; returning false leaves
		// the event to other handlers.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
			if (state.landscape) {
				toggleControls();
			}
		}
		return false;
	}

	public void applyOrientation(int orientation) {
		LogUtil.i("屏幕方向："+orientation);
		// Both dimensions start as MATCH_PARENT, which landscape keeps and portrait overrides.
		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		int height = RelativeLayout.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height);


		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:// 横屏
				LogUtil.i("ORIENTATION_LANDSCAPE横向");
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				state.landscape = true;
				ivPlay.setLayoutParams(layoutParams);

				ivPlay.setScaleType(ImageView.ScaleType.FIT_XY);
				// Hides the controls two seconds later only if they are still shown and the device
				// is still landscape, so a rotation back or a manual hide in between is not
				// undone.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (state.controlsVisible
								&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							toggleControls();
						}
					}
				}, 2000);
				break;

			case Configuration.ORIENTATION_PORTRAIT:// 竖屏
				LogUtil.i("ORIENTATION_PORTRAIT纵向");
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				state.landscape = false;
				// Portrait always shows the title and bottom bars and the seek bar row, so
				// controls hidden in landscape are toggled back on.
				if (!state.controlsVisible) {
					toggleControls();
				}
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				layoutParams.height = videoHeight;
				layoutParams.width = ScreenUtil.getScreenWidth(this);
				ivPlay.setLayoutParams(layoutParams);
				ivPlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
		}
	}

	/**
	 * Shows or hides the title bar, bottom bar and seek row together; GONE also frees their layout
	 * space.
	 */
	public void toggleControls() {
		state.controlsVisible = !state.controlsVisible;
		int visibility = state.controlsVisible ? View.VISIBLE : View.GONE;
		if (rlTitle==null) {
			LogUtil.e("rlTitle is null");
			return;
		}
		rlTitle.setVisibility(visibility);
		llBottom.setVisibility(visibility);
		llSeekbarInTitle.setVisibility(visibility);
	}
	/**
	 * running ends the polling loop, stopped means the player was released, playing follows the
	 * user's play/pause choice, and seeking marks a pending drag target in seekPos.
	 */
	static class PlayState{
		public boolean running = true;
		public boolean landscape = false;
		public boolean controlsVisible = true;
		public boolean seeking = false;

		private boolean playing = false;
		private boolean audioOn = true;
		private boolean stopped = false;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed activity. A message is
	 * dropped once the activity is gone or its views are unbound, which leaves tvTotalInTitle
	 * null.
	 */
	private static class PlayHandler extends  Handler {
		private final WeakReference<PlayVideoActvity> activityRef;
		private PlayHandler(PlayVideoActvity activity) {
			activityRef = new WeakReference<PlayVideoActvity>(activity);
		}
		@Override
		public void handleMessage( Message msg) {
			super.handleMessage(msg);

			PlayVideoActvity activity = activityRef.get();
			if ( activity==null || activity.tvTotalInTitle==null) {
				return;
			}

			switch (msg.what) {
				case 1: // 更新进度
					int current = msg.arg1;
					activity.tvStatusInTitle.setText(TimeFormat.formatSeconds(current));
					activity.sbPlayControllerInTitle.setProgress(current);
					// Reaching the total second ends playback. With totalSeconds at 0 from missing
					// file info, a first poll reading 0 also matches.
					if (activity.currentSecond == activity.totalSeconds) {
						activity.stopPlay();
						activity.finish();
					}
					break;

				case 3://隐藏播放视图
					activity.ivVideoBg.setVisibility(View.GONE);
					activity.ivMenuPause.setImageResource(R.drawable.vertical_preview_stop_selector);
					break;

				case 4: //更换暂停按钮图标
					activity.ivVideoBg.setVisibility(View.VISIBLE);
					activity.ivMenuPause.setImageResource(R.drawable.vertical_preview_play_selector);
					break;

				case 5://打开声音
					activity.ivMenuVoice.setImageResource(R.drawable.vertical_preview_sound_selector);
					break;

				case 6://关闭声音
					activity.ivMenuVoice.setImageResource(R.drawable.vertical_preview_mute_selector);
					break;

				case 0:
					int total = msg.arg2;
					activity.sbPlayControllerInTitle.setMax(total);
					activity.tvTotalInTitle.setText(TimeFormat.formatSeconds(total));
					break;
			}
		}
	}
}
