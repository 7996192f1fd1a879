package decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.Player.Core.PlayerCore;
import com.dalravik.AacDecode;
import com.quavito.WebrtcAudio;
import com.taltalia.qvlib.util.LogUtil;
import com.video.h264.DecodeDisplay;

import java.util.Arrays;

import app.devicemanager.PreviewController;

/**
 * Plays the doorbell's audio (mono 16-bit PCM at PlayerCore.AUDIO_SAMPLE_RATE) on an AudioTrack,
 * decoding it through AacDecode when the stream's audio type is AAC. While the phone talks, the
 * played audio is also handed to the echo canceller as the far end. Runs until the stream stops or
 * the shared state's track state is set (non-zero). The display is not needed for the audio.
 */
public class AudioDecodeThread extends Thread {

    private static final int PCM_BUFFER_BYTES = 4096;
    /** Samples per far-end frame of WebrtcAudio's echo canceller. */
    private static final int FAREND_FRAME_SAMPLES = 160;

    private final PlayerCore player;
    private final PreviewController.SharedState sharedState;

    public AudioDecodeThread(PlayerCore player, DecodeDisplay decodeDisplay, PreviewController.SharedState sharedState) {
        super("AudioDecodeThread");
        this.player = player;
        this.sharedState = sharedState;
    }

    @Override
    public void run() {
        LogUtil.i("audio decode start");
        int minBuffer = AudioTrack.getMinBufferSize(PlayerCore.AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, PlayerCore.AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBuffer, PCM_BUFFER_BYTES), AudioTrack.MODE_STREAM);
        track.play();
        byte[] pcm = new byte[PCM_BUFFER_BYTES];
        // The decoder is released only if this run used it.
        boolean aacUsed = false;
        while (sharedState.getTrackState() == 0) {
            byte[] packet = player.getAudioData();
            // A null packet means the stream stopped.
            if (packet == null) {
                break;
            }
            byte[] out;
            int length;
            if (player.audiotype == PlayerCore.AUDIO_TYPE_AAC) {
                aacUsed = true;
                length = AacDecode.DecodeData(packet, pcm);
                out = pcm;
            } else {
                length = packet.length;
                out = packet;
            }
            // Nothing was decoded or received, so there is nothing to play.
            if (length <= 0) {
                continue;
            }
            track.write(out, 0, length);
            if (player.isTalking()) {
                // The far end is fed only while talking, when the echo canceller is running.
                pushFarend(out, length);
            }
        }
        // Reached both when the stream stops and when the track state is set.
        track.stop();
        track.release();
        if (aacUsed) {
            AacDecode.Releases();
        }
        LogUtil.i("audio decode end");
    }

    /** Little-endian PCM bytes to the echo canceller, one frame at a time. */
    private static void pushFarend(byte[] pcm, int length) {
        short[] samples = new short[length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked so its sign is not extended, and the high byte carries the
            // sign. Bytes 0xFF, 0xFF give -1.
            samples[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        }
        // Only whole frames are pushed. 4096 bytes give 2048 samples, which is 12 frames of 160
        // with 128 samples dropped.
        for (int start = 0; start + FAREND_FRAME_SAMPLES <= samples.length; start += FAREND_FRAME_SAMPLES) {
            WebrtcAudio.pushFarend(Arrays.copyOfRange(samples, start, start + FAREND_FRAME_SAMPLES));
        }
    }
}
