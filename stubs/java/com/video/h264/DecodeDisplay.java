/*
 * Stand-in for the camera vendor's SDK class com.video.h264.DecodeDisplay: the display end of one
 * PlayerCore. It owns the DisplayHandler (the app's copy) that paints the frame buffer pRGBBuffer
 * into the player's ImageView: a message with what 1, arg1 width and arg2 height shows the
 * buffer, what 0 clears the view. Create it on the main thread.
 */
package com.video.h264;

import android.widget.ImageView;

import com.Player.Core.PlayerCore;

import java.nio.ByteBuffer;

public class DecodeDisplay {

    private static final int MSG_CLEAR = 0;
    private static final int MSG_FRAME = 1;

    private final PlayerCore playerCore;
    private final DisplayHandler displayHandler;

    public DecodeDisplay(PlayerCore playerCore, ImageView view) {
        this.playerCore = playerCore;
        this.displayHandler = new DisplayHandler(playerCore, view);
    }

    /** The player whose stream this display shows. */
    public PlayerCore getPlayerCore() {
        return playerCore;
    }

    /**
     * Copies a decoded frame (pixels in the player's FMT_RGB format) into the display buffer and
     * asks for it to be painted, unless a paint is still pending: that one shows this frame.
     */
    public void showFrame(byte[] pixels, int width, int height) {
        ByteBuffer buffer = displayHandler.pRGBBuffer;
        if (buffer == null || buffer.capacity() != pixels.length) {
            buffer = ByteBuffer.allocate(pixels.length);
            displayHandler.pRGBBuffer = buffer;
        }
        synchronized (buffer) {
            buffer.clear();
            buffer.put(pixels);
        }
        if (!displayHandler.hasMessages(MSG_FRAME)) {
            displayHandler.sendMessage(displayHandler.obtainMessage(MSG_FRAME, width, height));
        }
    }

    /** Clears the view (when the player's bCleanLastView is set). */
    public void clear() {
        displayHandler.removeMessages(MSG_FRAME);
        displayHandler.sendEmptyMessage(MSG_CLEAR);
    }
}
