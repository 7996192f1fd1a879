/*
 * Drives one PlayerCore for a play node from a single shared controller: preparePreview builds the
 * player once and binds it to a view, switchPreview starts or stops playback on an executor, and
 * talk and track have their own switches. Each switch records the latest request in PlayerStatus
 * with a requested flag and a started flag, rejects changes that are repeated or overlap a change
 * still running, and replays the opposite change afterwards if the recorded request flipped
 * meanwhile. While previewing, a poll loop reads frame rate and play state every 500 ms. Every
 * result reaches the PreviewCallback as a numbered PreviewHandler message, on the handler's
 * thread.
 */
package app.devicemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.AudioDecodeListener;
import com.Player.Source.OnP2PDataListener;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.bell.utils.TaskExecutors;
import com.taltalia.qvlib.util.LogUtil;
import com.video.h264.DecodeDisplay;

import app.config.PlayerStatus;

import decoder.AudioDecodeThread;
import decoder.TalkThread;
import decoder.VideoDecodeThread;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class PreviewController {

    /**
     * Created eagerly, so the handler below is bound to the looper of the thread that first loads
     * this class.
     */
    private static PreviewController instance = new PreviewController();
    private PlayNode playNode;
    /**
     * Created by the first preparePreview and reused afterwards; most methods dereference it, so
     * preparePreview must run before them.
     */
    public PlayerCore player;
    private PreviewHandler handler = new PreviewHandler(this);
    /**
     * Set again on each start and cleared by the poll loop, so message 8 is posted once per start.
     */
    private boolean waitingFirstFrame = true;
    /**
     * Written by stopPolling without the lock and read under it in keepPolling, hence volatile.
     */
    private volatile boolean running = false;
    /**
     * Whether a poll loop runs; a stop and a restart within its sleep keep it. Guarded by the
     * controller.
     */
    private boolean polling = false;
    private PreviewCallback callback;

    /**
     * Submitted to the executor as a Runnable rather than started as a thread, so the same object
     * can run again for each new loop.
     */
    private Thread pollThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Polls every 500 ms until stopPolling clears running or the player is null. A start
            // within the loop's sleep keeps this loop instead of starting another.
            while (keepPolling()) {
                if (null == player) {
                    // keepPolling sees the player gone and ends the loop, clearing its flag.
                    continue;
                }

                int frameRate = player.GetFrameBitRate();
                int playState = player.PlayCoreGetCameraPlayerState();
                // Only changes are logged; lastPlayState starts at -1, so the first reading is
                // logged unless it is -1.
                if (lastPlayState != playState) {
                    LogUtil.i("play state = " + playState);
                }
                lastPlayState = playState;

                // Message 8 is delayed 500 ms and checks the state again on the handler thread
                // before it reports ready.
                if (isCameraPlaying() && waitingFirstFrame) {
                    waitingFirstFrame = false;
                    // play ready, then snapshot of the channel image
                    handler.sendEmptyMessageDelayed(8, 500);
                }

                // 2 is the playing state
                if (playState != 2) {
                    // The state goes in arg1 and is sent on every tick while it is not 2, not only
                    // when it changes.
                    handler.sendMessage(handler.obtainMessage(5, playState, 0));
                }

                handler.sendMessage(handler.obtainMessage(4, frameRate, 0));

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    private PreviewController() {
    }

    public static PreviewController getInstance() {
        return instance;
    }

    /**
     * Only queued messages with these codes are dropped; 13 is the snapshot that message 8
     * schedules.
     */
    public void stopPolling() {
        // Only the poll loop's messages are dropped; the talk and track results still reach the
        // callback.
        for (int what : new int[]{4, 5, 8, 13}) {
            handler.removeMessages(what);
        }
        running = false;
    }

    /**
     * Storing the result in polling lets startPolling tell whether a loop is still alive.
     */
    private synchronized boolean keepPolling() {
        polling = running && null != player;
        return polling;
    }

    /**
     * Trace of a stop then a start within one sleep: running goes false then true, polling is
     * still true, nothing new is submitted, and the loop's next check sees running true and
     * carries on.
     */
    private synchronized void startPolling() {
        running = true;
        if (!polling) {
            polling = true;
            TaskExecutors.getInstance().getExecutor().execute(pollThread);
        }
    }

    /**
     * Runs the talk switch on the executor.
     */
    public void setTalkEnabled(boolean enabled) {
        switchTalk(enabled, false);

    }

    public void setTrackEnabled(boolean enabled, boolean twoway) {
        switchTrack(enabled, twoway, false);

    }

    /**
     * Reads the player's state on each call, so it needs preparePreview first.
     */
    public boolean isCameraPlaying() {
        return player.PlayCoreGetCameraPlayerState() == 2;
    }

    /**
     * Chooses the direction from the requested talk flag, not the started one.
     */
    public void toggleTalkMode(boolean ppt) {
        player.SetPPtMode(ppt);
        if (PlayerStatus.getTalking()) {
            setTalkEnabled(false);

        } else {
            setTalkEnabled(true);
        }
    }

    /**
     * Later calls keep the existing player and its P2P listener but re-initialise it with the new
     * parameters and view, and reset PPT mode to off.
     */
    public void preparePreview(Context context, PlayNode playNode, ImageView portView) {
        this.playNode = playNode;

        if (null == player) {

            player = new PlayerCore(context);
            // The listener is registered on PlayerCore as a whole and refers to this controller's
            // player and handler.
            PlayerCore.setP2pPortDataCallback(new OnP2PDataListener() {

                @Override
                public void callBackDataEx(long len, int type, byte[] data, int psrsID) {
                    if (null == data || data.length < 1) {
                        LogUtil.i("callBackData is Null " + len);
                        return;
                    }

                    LogUtil.i("callBackData:" + Arrays.toString(data) + ",length: " + len + " : " + type + " " + psrsID);

                    // The first byte picks the kind: 0 posts message 9 with the second byte (0 if
                    // absent), 1 sets player.audiotype (1 gives 5, 2 gives 2, other values leave
                    // it), and 2 posts message 12 with the second byte; other first bytes are
                    // ignored.
                    byte firstByte = data[0];
                    switch (firstByte) {
                        case 0:
                        {
                            int videoQuality = data.length > 1 ? data[1] : 0;
                            // data[1] is a signed byte, so values above 127 reach arg1 as
                            // negatives.
                            handler.sendMessage(handler.obtainMessage(9, videoQuality, 0));
                        }

                        break;
                        case 1:
                        {
                            if (data.length >= 2) {
                                switch (data[1]) {
                                    case 1:
                                        // The audio type is changed on the callback's thread, with
                                        // no message.
                                        player.audiotype = 5;
                                        break;
                                    case 2:
                                        player.audiotype = 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                        case 2:
                        {
                            if (data.length >= 2) {
                                handler.sendMessage(handler.obtainMessage(12, data[1], 0));
                            }
                        }
                        break;
                    }
                }

                @Override
                public void callBackData(long arg0, int arg1, long arg2, int arg3) {
                }
            });

        }

        LogUtil.i("preparePreview: " + playNode.connecParams);
        player.InitParam(playNode.connecParams, 1, portView);
        player.SetPPtMode(false);
    }

    private int lastPlayState = -1; // 上一次的状态

    public void switchPreview(boolean open) {
        LogUtil.i("preview switch: " + open);
        // The request is recorded before the check, so a stop already running can see it later and
        // replay the start.
        PlayerStatus.setPreviewRequest(open ? 10 : 11);
        // Example: open with previewing and started both false passes; a second open while the
        // first is still running sees previewing true and started false, and is rejected.
        boolean ok = !isRejected(open, PlayerStatus.getPreviewing(), PlayerStatus.getPreviewStarted());
        if (ok) {
            // The requested flag changes now and the started flag only when the background work
            // ends; while the two disagree, every other preview switch is rejected.
            PlayerStatus.setPreviewing(open);
            if (!open) {
                // closing preview
                setTalkEnabled(false);
                // twoway true makes doTrack skip CloseAudio and only report the stop.
                setTrackEnabled(false, true);
            }

            TaskExecutors.getInstance().getExecutor().execute(new Runnable() {

                @Override
                public void run() {

                    // Locks the controller, so a start accepted while a stop is finishing runs
                    // after it, and the stop's message 1 comes before the start's message 0.
                    synchronized (PreviewController.this) {
                        if (open) {
                            LogUtil.i("start preview start");
                            startPolling();
                            // Reset for every start so the first state 2 reading posts message 8
                            // again.
                            waitingFirstFrame = true;
                            player.Play();
                            handler.sendEmptyMessage(0);
                            PlayerStatus.setPreviewStarted(true);
                            LogUtil.i("start preview end");
                        } else {
                            LogUtil.i("stop preview start");
                            player.Stop();
                            player.Realse();
                            stopPolling();
                            PlayerStatus.setPreviewStarted(false);
                            handler.sendEmptyMessage(1);
                            LogUtil.i("stop preview end");
                            // a start was requested meanwhile: start the preview again
                            if (PlayerStatus.getPreviewRequest() == 10) {
                                LogUtil.i("replay...");
                                // Message 20 calls switchPreview(true) on the handler thread.
                                // Example: an open made during this stop saw previewing false and
                                // started true and was rejected but left request 10; now both
                                // flags are false and the replay passes.
                                handler.sendEmptyMessage(20);
                            }
                        }
                    }


                }
            });

        }
    }

    /**
     * toggle talk state, in background unless nonSync is set.
     */
    private void switchTalk(boolean open, boolean nonSync) {
        LogUtil.i("talkSwitch: " + open);
        // 12 and 13 are the talk request codes that doTalk checks when it finishes.
        PlayerStatus.setTalkRequest(open ? 12 : 13);
        boolean ok = !isRejected(open, PlayerStatus.getTalking(), PlayerStatus.getTalkStarted());
        if (ok) {
            PlayerStatus.setTalking(open);

            // nonSync is true only for the replay from doTalk, which is already on a background
            // thread.
            if (nonSync) {
                doTalk(open);
            } else {
                TaskExecutors.getInstance().getExecutor().execute(() -> {
                    talkInBackground(open);
                });
            }
        }
    }

    /**
     * Example: a close made while StartPPTAudioEx runs sees talking true and started false and is
     * rejected but records 13; once started is set true, the replay with both flags true passes
     * and closes at once.
     */
    private void doTalk(boolean open) {
        if (open) {
            LogUtil.i("open talk start");
            LogUtil.i("audio type = " + player.audiotype);
            player.StartPPTAudioEx();
            handler.sendEmptyMessage(6);

            LogUtil.i("open talk end");
            // The started flag is set after message 6 is posted.
            PlayerStatus.setTalkStarted(true);

            if (PlayerStatus.getTalkRequest() == 13) {
                switchTalk(false, true);
            }
        } else {
            player.StopPPTAudio();
            handler.sendEmptyMessage(7);
            LogUtil.i("close talk end");
            PlayerStatus.setTalkStarted(false);

            if (PlayerStatus.getTalkRequest() == 12) {
                switchTalk(true, true);
            }
        }
    }

    /**
     * toggle track state, in background unless nonSync is set.
     *
     * @param twoway when closing, leave the audio of the player open.
     */
    private void switchTrack(boolean open, boolean twoway, boolean nonSync) {
        LogUtil.i("track switch: " + open + " " + twoway);
        // 14 and 15 are the track request codes that doTrack checks when it finishes.
        PlayerStatus.setTrackRequest(open ? 14 : 15);
        boolean ok = !isRejected(open, PlayerStatus.getTracking(), PlayerStatus.getTrackStarted());
        if (ok) {
            PlayerStatus.setTracking(open);
            // nonSync is true only for the replay from doTrack, which is already on a background
            // thread.
            if (nonSync) {
                doTrack(open, twoway);
            } else {
                TaskExecutors.getInstance().getExecutor().execute(() -> {
                    trackInBackground(open, twoway);
                });

            }
        }
    }

    /**
     * Same replay pattern as doTalk, with codes 14 and 15 and messages 2 and 3.
     */
    private void doTrack(boolean open, boolean twoway) {
        if (open) {
            // opening track
            LogUtil.i("open track start");

            PlayerStatus.setTracking(true);
            player.OpenAudio();
            handler.sendEmptyMessage(2);
            PlayerStatus.setTrackStarted(true);

            LogUtil.i("open track end");

            // The replayed close passes twoway false, so CloseAudio runs.
            if (PlayerStatus.getTrackRequest() == 15) {
                // switch should be mapped to close.
                switchTrack(false, false, true);
            }
        } else {
            // Whatever twoway is, the stop is still reported and the started flag cleared.
            if (!twoway) {
                player.CloseAudio();
            }
            handler.sendEmptyMessage(3);
            PlayerStatus.setTrackStarted(false);

            LogUtil.i("close track end");

            if (PlayerStatus.getTrackRequest() == 14) {
                // switch should be mapped to open.
                switchTrack(true, false, true);
            }
        }
    }

    /**
     * Reject any repeated or state conflict triggered operation, only allows start from stop, or stop from start.
     */
    private boolean isRejected(boolean targetState, boolean requested, boolean started) {
        // Rejected if the two flags disagree, or if the target already equals requested; for
        // example target true with both false is allowed, and true with true is not.
        boolean rejected = (requested ^ started);
        // For a false target: both flags true passes, both false is rejected.
        if (targetState && requested || !targetState && !requested) {
            rejected = true;
        }

        if (rejected) {
            LogUtil.i("process deny: target = " + targetState + " param1 = " + requested + " param2 = " + started);
        }
        return rejected;
    }

    /**
     * Runs on an executor thread from switchTalk.
     */
    private void talkInBackground(boolean open) {
        doTalk(open);
    }

    /**
     * Runs on an executor thread from switchTrack.
     */
    private void trackInBackground(boolean open, boolean twoway) {
        doTrack(open, twoway);
    }

    /**
     * Chooses start or stop from the player's own recording flag; a start sets the path before it
     * turns recording on.
     */
    public void toggleSnapVideo(String videoPath) {
        if (player.GetIsSnapVideo()) {
            player.SetSnapVideo(false);
            handler.sendEmptyMessage(11);
        } else {
            player.SetVideoPath(videoPath);
            player.SetSnapVideo(true);
            player.SetVideorecordtime(0x4b0, true);
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Sets the album path, then asks for a snapshot; no message is posted.
     */
    public void snapPicture(String path) {
        player.SetAlbumPath(path);
        player.SetSnapPicture(true);
    }

    /**
     * Each listener has one SharedState, shared by the audio and video decode threads it starts;
     * every callback starts a new thread, and freq goes only to TalkThread.
     */
    public void setAudioDecodeListener(int freq) {
        player.setAudioDecodeListener(new AudioDecodeListener() {
            SharedState sharedState = new SharedState();
            @Override
            public void StartAudioDecode(PlayerCore cameraPlayer, DecodeDisplay decodedisplay) {
                new AudioDecodeThread(cameraPlayer, decodedisplay, this.sharedState).start();
            }

            @Override
            public void StartTalk(PlayerCore cameraPlayer) {
                new TalkThread(cameraPlayer,freq).start();

            }

            @Override
            public void startVideoDecode(DecodeDisplay decodedisplay) {
                new VideoDecodeThread(decodedisplay, this.sharedState).start();
            }

        });
	}

	public void setPPtMode(boolean ppt) {
		player.SetPPtMode(ppt);
	}

    /**
     * An inner class, so each instance holds its controller; the fields are also visible to the
     * package and can be written without the accessors.
     */
    public class SharedState {
        volatile int talkState = 0;

        volatile int trackState = 0;

        synchronized public int getTalkState() {
            return talkState;
        }

        synchronized public int getTrackState() {
            return trackState;
        }

        synchronized public void setTalkState(int state) {
            talkState = state;
        }

        synchronized public void setTrackState(int state) {
            trackState = state;
        }
    }

    /**
     * Holds the controller weakly, so queued messages do not keep it alive on their own.
     */
    private static class PreviewHandler extends Handler {

        private final WeakReference<PreviewController> ownerReference;

        private PreviewHandler(PreviewController owner) {
            ownerReference = new WeakReference<PreviewController>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PreviewController owner = ownerReference.get();
            if (null == owner) {
                return;
            }

            // callback is used without a null check, so setCallback must run before any of these
            // codes arrive.
            switch (msg.what) {
                case 0:
                    owner.callback.onPreviewStarted();
                    break;
                case 20:
                    owner.switchPreview(true);
                    break;
                case 1:
                    owner.callback.onPreviewStopped();
                    break;
                case 2:
                    owner.callback.onTrackStarted();
                    break;
                case 3:
                    owner.callback.onTrackStopped();
                    break;
                case 4:
                    owner.callback.onFrameRate(msg.arg1);
                    break;
                case 5:
                    owner.callback.onPlayStateChanged(msg.arg1);
                    break;
                case 6:
                    owner.callback.onTalkStarted();
                    break;
                case 7:
                    owner.callback.onTalkStopped();
                    break;
                case 8:
                    // If the camera has left state 2 by now, nothing is reported and no snapshot
                    // is scheduled.
                    if (owner.isCameraPlaying()) {
                        owner.callback.onPlayReady();
                        owner.handler.sendEmptyMessageDelayed(13, 1000);
                    }
                    break;

                case 13:
                    // snapshot of the channel image
                    if (owner.isCameraPlaying()) {
                        // The folder is thumbnailPath, then the node's umid, then a slash.
                        String channelImgDir = BellApplication.thumbnailPath + owner.playNode.umid + "/";
                        LogUtil.i("imageDirForChannelImg: " + channelImgDir);
                        owner.player.SetAlbumPath(channelImgDir);
                        owner.player.SetSnapPicture(true);
                    }
                    break;
                case 9:
                    owner.callback.onP2pData(msg.arg1);
                    break;
                case 10:
                    owner.callback.onRecordStarted();
                    break;
                case 11:
                    owner.callback.onRecordStopped();
                    break;
                case 12:
                    owner.callback.onAudioTypeChanged(msg.arg1);
                    break;
            }
        }
    }

    /**
     * The callback set last receives every later message.
     */
    public void setCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    /**
     * Every method is called from PreviewHandler, on its looper's thread.
     */
    public interface PreviewCallback {

        void onAudioTypeChanged(int type);

        void onPlayReady();

        void onP2pData(int arg);

        void onTrackStopped();

        void onPreviewStopped();

        void onPreviewStarted();

        void onPlayStateChanged(int playState);

        void onFrameRate(int frameRate);

        void onTrackStarted();

        void onTalkStopped();

        void onTalkStarted();

        void onRecordStarted();

        void onRecordStopped();
    }
}
