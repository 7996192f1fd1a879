/*
 * Stand-in for the camera vendor's SDK class com.Player.Core.PlayerCore: the player of one
 * doorbell's live stream (mode 1), of one of its SD-card records (Play(TVideoFile)), or of a clip
 * recorded on the phone (mode 0). No network and no codec: a session runs on its own thread and
 * makes a solid frame of the doorbell's width x height every FRAME_INTERVAL_MS, with silent audio.
 * Frames go to the DecodeDisplay (which paints them through com.video.h264.DisplayHandler), or,
 * with an AudioDecodeListener set, to the app's decode threads through getNextFrame() and
 * getAudioData(); the app's talk thread hands its audio in through waitTalk(), isTalking() and
 * putTalkAudio(). Media time (play position, record length) runs on SystemClock.elapsedRealtime().
 *
 * States (PlayCoreGetCameraPlayerState): 0 idle or stopped, 1 connecting, 2 playing,
 * 3 connection lost (the doorbell went offline while playing), -112 doorbell offline or unknown,
 * -102 wrong password.
 *
 * A recorded clip is the stand-in's own container: "SDBC", then width, height, ARGB colour and
 * length in ms as big-endian ints.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.AudioDecodeListener;
import com.Player.Source.LogOut;
import com.Player.Source.OnP2PDataListener;
import com.Player.Source.StandInDoorbells;
import com.Player.Source.StandInDoorbells.Doorbell;
import com.Player.Source.StandInDoorbells.Record;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TVideoFile;
import com.video.h264.DecodeDisplay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class PlayerCore {

    /** audiotype of a stream whose audio is AAC (set by PreviewController from the P2P data). */
    public static final int AUDIO_TYPE_AAC = 5;
    /** Sample rate of the doorbell's audio (mono, 16 bit). */
    public static final int AUDIO_SAMPLE_RATE = 8000;

    private static final String TAG = "PlayerCore";
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_CONNECTION_LOST = 3;
    private static final int FRAME_INTERVAL_MS = 40;
    private static final int CONNECT_MS = 500;
    private static final int AUDIO_PACKET_BYTES = AUDIO_SAMPLE_RATE * 2 * FRAME_INTERVAL_MS / 1000;
    /** The stand-in doorbell's picture. */
    private static final int FRAME_COLOR = 0xFF5A7D9A;
    private static final int QUEUE_SIZE = 5;
    private static final long POLL_MS = 100;
    /** P2P data the doorbell sends when the session starts: its audio is AAC (kind 1, codec 1). */
    private static final byte[] P2P_AUDIO_AAC = {1, 1};
    private static final String CLIP_MAGIC = "SDBC";
    private static final String SNAPSHOT_NAME = "yyyyMMdd_HHmmssSSS";
    private static final int JPEG_QUALITY = 90;

    private static OnP2PDataListener p2pDataListener;

    public int audiotype;
    public boolean bCleanLastView = true;
    public int DisplayMode = 0;
    /** 1 = RGB_565 frames, else ARGB_8888; the frames here are ARGB_8888 (RGBA bytes). */
    public int FMT_RGB = 0;
    /** Frames are shown only while set (a session is playing). */
    public volatile boolean ThreadisTrue = false;

    private final Context context;
    private int mode;
    private String source;
    private DecodeDisplay decodeDisplay;
    private AudioDecodeListener audioDecodeListener;
    private volatile Session session;
    private volatile int state = STATE_IDLE;
    private int playModel;

    /** true: the phone's talk and the doorbell's audio at once; false: push-to-talk mutes the doorbell. */
    private volatile boolean duplex = false;
    private volatile boolean audioOpen = true;
    private volatile boolean talking = false;

    private String albumPath;
    private volatile boolean snapPicture = false;

    private String videoPath;
    private volatile boolean recording = false;
    private String recordPath;
    private long recordStart;
    private int recordWidth;
    private int recordHeight;
    private int recordColor;
    private int recordLimitSeconds;
    private boolean recordLimitOn;

    public PlayerCore(Context context) {
        this.context = context;
    }

    /** The second argument (PlayVideoActvity passes 100) sizes nothing in the stand-in. */
    public PlayerCore(Context context, int bufferCount) {
        this(context);
    }

    public static void setP2pPortDataCallback(OnP2PDataListener listener) {
        p2pDataListener = listener;
    }

    /**
     * Sets what to play: connecParams of a node (mode 1) or the path of a recorded clip (mode 0),
     * and the view the frames are painted into. Call on the main thread.
     */
    public void InitParam(String connecParamsOrPath, int mode, ImageView view) {
        this.source = connecParamsOrPath;
        this.mode = mode;
        this.decodeDisplay = new DecodeDisplay(this, view);
    }

    public void setAudioDecodeListener(AudioDecodeListener listener) {
        this.audioDecodeListener = listener;
    }

    public void Play() {
        start(null);
    }

    /** Plays one record of the node's doorbell (mode 1). */
    public void Play(TVideoFile file) {
        start(file);
    }

    private synchronized void start(TVideoFile file) {
        stopSession();
        Session s = new Session(file);
        session = s;
        state = mode == 0 ? STATE_IDLE : STATE_CONNECTING;
        new Thread(s, TAG).start();
    }

    public void Pause() {
        Session s = session;
        if (s != null) {
            s.pause();
        }
    }

    public void Resume() {
        Session s = session;
        if (s != null) {
            s.resume();
        }
    }

    public void Stop() {
        synchronized (this) {
            stopSession();
            state = STATE_IDLE;
            ThreadisTrue = false;
        }
        if (recording) {
            finishRecording();
        }
        talking = false;
        if (decodeDisplay != null) {
            decodeDisplay.clear();
        }
    }

    /** Stops and drops a snapshot still asked for; Play() may follow without a new InitParam. */
    public void Realse() {
        Stop();
        snapPicture = false;
    }

    private void stopSession() {
        if (session != null) {
            session.running = false;
            session = null;
        }
    }

    public int PlayCoreGetCameraPlayerState() {
        return state;
    }

    /** kbit/s while frames flow, else 0. */
    public int GetFrameBitRate() {
        Session s = session;
        return s != null && state == STATE_PLAYING && s.flowing() ? s.bitRate : 0;
    }

    public int GetCurrentPlayTime_Int() {
        Session s = session;
        return s != null && state == STATE_PLAYING ? (int) s.position() : 0;
    }

    /** Moves the play position to sec seconds (clamped to the clip); dir is the drag direction. */
    public void SeekFilePos(int sec, int dir) {
        Session s = session;
        if (s != null) {
            s.seek(sec * 1000L);
        }
    }

    /** The stand-in plays every clip once, whatever the model. */
    public void SetPlayModel(int model) {
        this.playModel = model;
    }

    public TMp4FileInfo GetMp4FileInfo(String path) {
        int[] clip = readClip(path);
        if (clip == null) {
            return null;
        }
        TMp4FileInfo info = new TMp4FileInfo();
        info.totaltime = clip[3];
        return info;
    }

    public void OpenAudio() {
        audioOpen = true;
    }

    public void CloseAudio() {
        audioOpen = false;
    }

    public void SetPPtMode(boolean duplex) {
        this.duplex = duplex;
    }

    /** Opens the talk to the doorbell of a live session. */
    public void StartPPTAudioEx() {
        Session s = session;
        if (s != null && s.doorbell != null && state == STATE_PLAYING) {
            talking = true;
        }
    }

    public void StopPPTAudio() {
        talking = false;
    }

    public void SetAlbumPath(String path) {
        this.albumPath = path;
    }

    /** true: the next frame is saved as a JPEG into the album path (a directory). */
    public void SetSnapPicture(boolean snap) {
        this.snapPicture = snap;
    }

    public void SetVideoPath(String path) {
        this.videoPath = path;
    }

    /** Longest recording in seconds, applied when enabled. */
    public void SetVideorecordtime(int seconds, boolean enabled) {
        this.recordLimitSeconds = seconds;
        this.recordLimitOn = enabled;
    }

    public boolean GetIsSnapVideo() {
        return recording;
    }

    /** true starts writing a clip at the video path, or in it when it is a folder (from a playing session), false ends it. */
    public void SetSnapVideo(boolean record) {
        if (!record) {
            if (recording) {
                finishRecording();
            }
            return;
        }
        Session s = session;
        if (recording || s == null || state != STATE_PLAYING || videoPath == null) {
            return;
        }
        synchronized (this) {
            // A folder gets a new clip named like the snapshots.
            recordPath = new File(videoPath).isDirectory()
                    ? new File(videoPath, new SimpleDateFormat(SNAPSHOT_NAME, Locale.US).format(new Date()) + ".mp4").getPath()
                    : videoPath;
            recordWidth = s.width;
            recordHeight = s.height;
            recordColor = s.color;
            recordStart = SystemClock.elapsedRealtime();
            writeClip(0);
            recording = true;
        }
    }

    private synchronized void finishRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        writeClip(SystemClock.elapsedRealtime() - recordStart);
    }

    private void writeClip(long lengthMs) {
        File file = new File(recordPath);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes(CLIP_MAGIC);
            out.writeInt(recordWidth);
            out.writeInt(recordHeight);
            out.writeInt(recordColor);
            out.writeInt((int) lengthMs);
        } catch (IOException e) {
            LogOut.e(TAG, "record " + recordPath + ": " + e);
        }
    }

    /** width, height, colour, length ms of a recorded clip; null when it is not one. */
    private static int[] readClip(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[CLIP_MAGIC.length()];
            in.readFully(magic);
            if (!CLIP_MAGIC.equals(new String(magic, "US-ASCII"))) {
                return null;
            }
            return new int[]{in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        } catch (IOException e) {
            LogOut.e(TAG, "clip " + path + ": " + e);
            return null;
        }
    }

    /** Sends one command (protocol.CommandFactory) over the live session; null when refused or not connected. */
    public byte[] CallCustomFunc(int cmd, byte[] in) {
        Session s = session;
        if (s == null || s.doorbell == null || state != STATE_PLAYING
                || StandInDoorbell.login(s.doorbell, s.password) != StandInDoorbell.OK) {
            return null;
        }
        return StandInDoorbell.answer(s.doorbell, cmd, in);
    }

    /** One decoded picture: RGBA bytes of width x height. */
    public static final class VideoFrame {
        public final byte[] data;
        public final int width;
        public final int height;

        VideoFrame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /** Next frame for the app's video decode thread; blocks; null once the stream has stopped. */
    public VideoFrame getNextFrame() {
        while (true) {
            Session s = session;
            if (s == null || !s.running) {
                return null;
            }
            try {
                VideoFrame frame = s.frames.poll(POLL_MS, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    return frame;
                }
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /**
     * Next audio packet (AAC when audiotype is AUDIO_TYPE_AAC, else 16-bit PCM) for the app's
     * audio decode thread; only while the audio is open, and in push-to-talk mode not while
     * talking. Blocks; null once the stream has stopped.
     */
    public byte[] getAudioData() {
        while (true) {
            Session s = session;
            if (s == null || !s.running) {
                return null;
            }
            try {
                byte[] packet = s.audio.poll(POLL_MS, TimeUnit.MILLISECONDS);
                if (packet != null) {
                    return packet;
                }
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /** For the app's talk thread: blocks until the talk opens (true) or the stream stops (false). */
    public boolean waitTalk() {
        while (true) {
            Session s = session;
            if (s == null || !s.running) {
                return false;
            }
            if (talking) {
                return true;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public boolean isTalking() {
        Session s = session;
        return talking && s != null && s.running;
    }

    /** The app's talk audio (AAC) for the doorbell. */
    public void putTalkAudio(byte[] data) {
        Session s = session;
        if (talking && s != null && s.doorbell != null) {
            s.doorbell.talkBytesReceived += data.length;
        }
    }

    /** One Play(): connects, then makes frames and audio until stopped. */
    private class Session implements Runnable {
        final TVideoFile file;
        final BlockingQueue<VideoFrame> frames = new ArrayBlockingQueue<>(QUEUE_SIZE);
        final BlockingQueue<byte[]> audio = new ArrayBlockingQueue<>(QUEUE_SIZE);
        volatile boolean running = true;
        Doorbell doorbell;
        String password;
        int width;
        int height;
        int color;
        int bitRate;
        /** Length of the clip in ms; -1 for a live stream. */
        long length = -1;
        private long position = 0;
        private long resumedAt = -1;
        private boolean paused = false;

        Session(TVideoFile file) {
            this.file = file;
        }

        @Override
        public void run() {
            if (!open()) {
                return;
            }
            VideoFrame frame = new VideoFrame(solidFrame(width, height, color), width, height);
            synchronized (PlayerCore.this) {
                if (!running) {
                    return;
                }
                resumedAt = SystemClock.elapsedRealtime();
                ThreadisTrue = true;
                state = STATE_PLAYING;
            }
            LogOut.i(TAG, "playing " + width + "x" + height);
            if (mode == 1 && file == null && p2pDataListener != null) {
                p2pDataListener.callBackDataEx(P2P_AUDIO_AAC.length, 0, P2P_AUDIO_AAC, 0);
            }
            AudioDecodeListener listener = audioDecodeListener;
            if (listener != null) {
                listener.StartAudioDecode(PlayerCore.this, decodeDisplay);
                listener.startVideoDecode(decodeDisplay);
                listener.StartTalk(PlayerCore.this);
            }
            while (running) {
                if (doorbell != null && !StandInDoorbell.reachable(doorbell)) {
                    synchronized (PlayerCore.this) {
                        if (running) {
                            LogOut.e(TAG, "connection lost " + doorbell.serial);
                            running = false;
                            ThreadisTrue = false;
                            state = STATE_CONNECTION_LOST;
                        }
                    }
                    return;
                }
                if (flowing()) {
                    if (listener != null) {
                        frames.offer(frame);
                        if (audioOpen && (duplex || !talking)) {
                            audio.offer(new byte[AUDIO_PACKET_BYTES]);
                        }
                    } else {
                        decodeDisplay.showFrame(frame.data, width, height);
                    }
                }
                if (snapPicture) {
                    snapPicture = false;
                    writeSnapshot(width, height, color);
                }
                if (recording && recordLimitOn
                        && SystemClock.elapsedRealtime() - recordStart >= recordLimitSeconds * 1000L) {
                    finishRecording();
                }
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Reads the clip, or logs in to the doorbell and finds the record; sets the error state when it cannot. */
        private boolean open() {
            if (mode == 0) {
                int[] clip = readClip(source);
                if (clip == null) {
                    return false;
                }
                width = clip[0];
                height = clip[1];
                color = clip[2];
                length = clip[3];
                return true;
            }
            TDevNodeInfor node = TDevNodeInfor.changeToTDevNodeInfor(source, 0);
            Doorbell d = node == null ? null : StandInDoorbells.find(node.pDevId);
            password = node == null ? null : node.pDevPwd;
            int login = StandInDoorbell.login(d, password);
            try {
                Thread.sleep(CONNECT_MS);
            } catch (InterruptedException e) {
                return false;
            }
            synchronized (PlayerCore.this) {
                if (!running) {
                    return false;
                }
                if (login != StandInDoorbell.OK) {
                    LogOut.e(TAG, "connect " + (node == null ? null : node.pDevId) + ": " + login);
                    state = login;
                    return false;
                }
            }
            if (file != null) {
                Record record = StandInDoorbell.findRecord(d, file.FileName);
                if (record == null) {
                    LogOut.e(TAG, "no record " + file.FileName);
                    state = STATE_IDLE;
                    return false;
                }
                length = StandInDoorbell.recordLengthMillis(record);
            }
            doorbell = d;
            width = d.width;
            height = d.height;
            color = FRAME_COLOR;
            bitRate = d.bitRate;
            return true;
        }

        /** Playing and not at the end of a clip. */
        synchronized boolean flowing() {
            return !paused && (length < 0 || position() < length);
        }

        synchronized long position() {
            long p = position;
            if (!paused && resumedAt >= 0) {
                p += SystemClock.elapsedRealtime() - resumedAt;
            }
            return length < 0 ? p : Math.min(p, length);
        }

        synchronized void pause() {
            position = position();
            paused = true;
        }

        synchronized void resume() {
            if (paused) {
                resumedAt = SystemClock.elapsedRealtime();
                paused = false;
            }
        }

        synchronized void seek(long ms) {
            position = length < 0 ? Math.max(0, ms) : Math.max(0, Math.min(ms, length));
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    private static byte[] solidFrame(int width, int height, int color) {
        byte[] data = new byte[width * height * 4];
        for (int i = 0; i < data.length; i += 4) {
            data[i] = (byte) (color >> 16);
            data[i + 1] = (byte) (color >> 8);
            data[i + 2] = (byte) color;
            data[i + 3] = (byte) (color >>> 24);
        }
        return data;
    }

    /** Saves the current frame as yyyyMMdd_HHmmssSSS.jpg in the album directory. */
    private void writeSnapshot(int width, int height, int color) {
        if (albumPath == null) {
            return;
        }
        File dir = new File(albumPath);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat(SNAPSHOT_NAME, Locale.US).format(new Date()) + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            LogOut.i(TAG, "snapshot " + file);
        } catch (IOException e) {
            LogOut.e(TAG, "snapshot " + file + ": " + e);
        } finally {
            bitmap.recycle();
        }
    }
}
