package decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.Player.Core.PlayerCore;
import com.dalravik.AacEncode;
import com.quavito.WebrtcAudio;
import com.taltalia.bell.utils.DelayConfig;
import com.taltalia.qvlib.util.LogUtil;

import java.io.IOException;

/**
 * The phone's side of the talk: each time the player's talk opens, records the microphone (mono
 * 16-bit PCM at the given rate), runs every frame through WebrtcAudio (echo cancellation with the
 * delay AecmDelayManager picked, gain control, noise suppression), encodes it with AacEncode and
 * hands it to the player, until the talk closes. Ends when the stream stops.
 */
public class TalkThread extends Thread {

    /** Samples per frame of WebrtcAudio's echo canceller. */
    private static final int FRAME_SAMPLES = 160;
    private static final int AAC_BIT_RATE = 16000;
    private static final long WAIT_MS = 100;

    private final PlayerCore player;
    private final int freq;

    public TalkThread(PlayerCore player, int freq) {
        super("TalkThread");
        this.player = player;
        this.freq = freq;
    }

    @Override
    public void run() {
        LogUtil.i("talk thread start");
        // waitTalk returning false ends the thread.
        while (player.waitTalk()) {
            talk();
            // A microphone that failed ends this talk early; wait for the next one.
            while (player.isTalking()) {
                try {
                    Thread.sleep(WAIT_MS);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread at once.
                    return;
                }
            }
        }
        LogUtil.i("talk thread end");
    }

    private void talk() {
        int minBuffer = AudioRecord.getMinBufferSize(freq, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, freq, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME_SAMPLES * 2));
        // The delay is set before the modules are initialised; all of it is set up again for each
        // talk and released in finally.
        WebrtcAudio.setAecmDelay((short) DelayConfig.getInstance().getAecmDelay());
        WebrtcAudio.setEnabled(true, true, true);
        WebrtcAudio.initModules();
        AacEncode.Init(1, freq, AAC_BIT_RATE);
        short[] frame = new short[FRAME_SAMPLES];
        byte[] pcm = new byte[FRAME_SAMPLES * 2];
        try {
            record.startRecording();
            while (player.isTalking()) {
                int read = record.read(frame, 0, frame.length);
                // A short or failed read ends this talk.
                if (read < frame.length) {
                    LogUtil.e("talk: microphone read " + read);
                    break;
                }
                WebrtcAudio.processAudio(frame);
                for (int i = 0; i < frame.length; i++) {
                    // Little-endian, as the player takes it: the sample 0x1234 becomes 0x34, 0x12.
                    pcm[2 * i] = (byte) frame[i];
                    pcm[2 * i + 1] = (byte) (frame[i] >> 8);
                }
                byte[] aac = AacEncode.Encode(pcm);
                // A null result is not sent.
                if (aac != null) {
                    player.putTalkAudio(aac);
                }
            }
        } catch (IOException | IllegalStateException e) {
            LogUtil.e("talk: " + e);
        } finally {
            // stop only if recording started; startRecording itself may have thrown.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
            record.release();
            // Released on every way out, including a failed read or an exception.
            AacEncode.Releases();
            WebrtcAudio.release();
        }
    }
}
