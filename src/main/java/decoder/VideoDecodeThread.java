package decoder;

import com.Player.Core.PlayerCore;
import com.taltalia.qvlib.util.LogUtil;
import com.video.h264.DecodeDisplay;

import app.devicemanager.PreviewController;

/**
 * Hands the doorbell's frames from the display's player to the display, until the stream stops
 * or the shared state's track state is set (non-zero).
 */
public class VideoDecodeThread extends Thread {

    private final DecodeDisplay decodeDisplay;
    private final PreviewController.SharedState sharedState;

    public VideoDecodeThread(DecodeDisplay decodeDisplay, PreviewController.SharedState sharedState) {
        super("VideoDecodeThread");
        this.decodeDisplay = decodeDisplay;
        this.sharedState = sharedState;
    }

    @Override
    public void run() {
        LogUtil.i("video decode start");
        // The frames come from the display's own player.
        PlayerCore player = decodeDisplay.getPlayerCore();
        // The track state is checked once per frame; a null frame means the stream stopped.
        while (sharedState.getTrackState() == 0) {
            PlayerCore.VideoFrame frame = player.getNextFrame();
            if (frame == null) {
                break;
            }
            decodeDisplay.showFrame(frame.data, frame.width, frame.height);
        }
        LogUtil.i("video decode end");
    }
}
