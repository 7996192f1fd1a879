/*
 * Stand-in for the camera vendor's SDK interface com.Player.Source.OnP2PDataListener: data the
 * doorbell pushes over the P2P session (PlayerCore.setP2pPortDataCallback).
 */
package com.Player.Source;

public interface OnP2PDataListener {
    /** data[0] is the kind: 0 function code in data[1], 1 audio codec in data[1], 2 audio type in data[1]. */
    void callBackDataEx(long len, int type, byte[] data, int psrsID);

    void callBackData(long arg0, int arg1, long arg2, int arg3);
}
