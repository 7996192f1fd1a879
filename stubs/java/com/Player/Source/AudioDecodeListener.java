/*
 * Stand-in for the camera vendor's SDK interface com.Player.Source.AudioDecodeListener: set on a
 * PlayerCore, it makes the app decode the stream itself; Play() calls all three when the
 * doorbell's stream starts.
 */
package com.Player.Source;

import com.Player.Core.PlayerCore;
import com.video.h264.DecodeDisplay;

public interface AudioDecodeListener {
    void StartAudioDecode(PlayerCore cameraPlayer, DecodeDisplay decodedisplay);

    void StartTalk(PlayerCore cameraPlayer);

    void startVideoDecode(DecodeDisplay decodedisplay);
}
